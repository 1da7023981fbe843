/*
 * Shows six audio stream volumes and lets the user change them with seek bars, two sound and mute
 * rows, three stored presets and the hardware volume keys. init reads each stream's current level
 * and its min and max from AudioManager into int fields. It then sizes the bars and draws
 * percentage labels. The listeners write new levels back to AudioManager and update those same
 * fields, so the fields are the shared cache that the presets save, that the sound row tests and
 * that the key handler steps. onCreate must build the permission dialog before the first init,
 * because every init ends in permissionNoti, which shows that dialog.
 */
package com.brisatec.volume;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.ContentObserver;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MainActivity extends AppCompatActivity {
    /**
     * Every read and write of stream levels goes through this AudioManager; onCreate assigns it
     * before init or any listener can run.
     */
    AudioManager volumeControl;

    private AdView mAdView;

    SeekBar sbAlarm;
    SeekBar sbMedia;
    SeekBar sbBell;
    SeekBar sbNoti;
    SeekBar sbSystem;
    SeekBar sbCall;
    SeekBar sbBluetoohs;

    TextView txvAlarmVolume;
    TextView txvMediaVolume;
    TextView txvBellVolume;
    TextView txvNotiVolume;
    TextView txvSystemVolume;
    TextView txvCallVolume;
    TextView txvBtVolume;

    Button btnPreset1;
    Button btnPreset2;
    Button btnPreset3;

    LinearLayout llSoundMode;
    LinearLayout llMuteMode;

    Vibrator vibrator;

    /**
     * Built and configured in onCreate before the first init call; permissionNoti shows it from
     * init and from every catch around a volume write.
     */
    PermissionDialog permissionDialog;

    /**
     * Cached level of each stream in the stream's own steps, from its min up to its max rather
     * than as a percentage. init and reloadValue refresh these from AudioManager, while the
     * listeners, presets, mode rows and key handler assign them directly.
     */
    int alarmVolume;
    int mediaVolume;
    int bellVolume;
    int notiVolume;
    int systemVolume;
    int callVolume;
    int bluetoothVolume;

    /**
     * Filled by init from getStreamMaxVolume; used both as each seek bar's max and as the divisor
     * in every percentage label.
     */
    int alarmMax;
    int mediaMax;
    int bellMax;
    int notiMax;
    int systemMax;
    int callMax;
    int btMax;

    /**
     * Lowest level each bar may be set to: the stream's reported minimum on Android P and later,
     * otherwise 0; the seek bar listeners clamp drags below it.
     */
    int alarmMin;
    int mediaMin;
    int bellMin;
    int notiMin;
    int systemMin;
    int callMin;
    int btMin;

    /**
     * Registered in onCreate for changes under the system settings URI; it only logs, so the bars
     * and fields are not refreshed from here.
     */
    public class SettingsContentObserver extends ContentObserver {
        public SettingsContentObserver(Handler handler) {
            super(handler);
        }

        @Override
        public boolean deliverSelfNotifications() {
            return super.deliverSelfNotifications();
        }

        /**
         * Only logs; the cached levels and bars catch up with outside changes when onResume calls
         * init.
         */
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);

            Log.i("volctl", "Settings change detected");
        }
    }

    /**
     * Re-reads all levels and ranges each time the activity returns to the foreground, for example
     * after the settings screen opened by the permission dialog, and so also rechecks notification
     * policy access through init's final permissionNoti call.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Log.i("volctl", "onResume()");

        init();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Locks the screen to portrait, whatever the device orientation.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        volumeControl = (AudioManager) getSystemService(AUDIO_SERVICE);
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        // The Handler is created on the main thread in onCreate, so onChange runs there; passing
        // true also reports changes to every URI beneath the system settings URI.
        getContentResolver().registerContentObserver(Settings.System.CONTENT_URI, true, new SettingsContentObserver(new Handler()));

        sbAlarm = findViewById(R.id.sb_alarm);
        sbMedia = findViewById(R.id.sb_media);
        sbBell = findViewById(R.id.sb_bell);
        sbNoti = findViewById(R.id.sb_noti);
        sbSystem = findViewById(R.id.sb_system);
        sbCall = findViewById(R.id.sb_call);
        sbBluetoohs = findViewById(R.id.sb_bluetooth);

        txvAlarmVolume = findViewById(R.id.txv_alarm_value);
        txvMediaVolume = findViewById(R.id.txv_media_value);
        txvBellVolume = findViewById(R.id.txv_bell_value);
        txvNotiVolume = findViewById(R.id.txv_noti_value);
        txvSystemVolume = findViewById(R.id.txv_system_value);
        txvCallVolume = findViewById(R.id.txv_call_value);
        txvBtVolume = findViewById(R.id.txv_bluetooth_value);

        btnPreset1 = findViewById(R.id.btn_preset_1);
        btnPreset2 = findViewById(R.id.btn_preset_2);
        btnPreset3 = findViewById(R.id.btn_preset_3);

        llSoundMode = findViewById(R.id.ll_basic_mode);
        llMuteMode = findViewById(R.id.ll_mute_mode);


        // The completion callback is empty and the ad request below is issued right away without
        // waiting for it.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        // Configured once here and reused by every permissionNoti call; touches outside it do not
        // dismiss it.
        permissionDialog = new PermissionDialog(this);
        permissionDialog.setCanceledOnTouchOutside(false);
        permissionDialog.setContent(getString(R.string.permission));
        // A transparent window background lets only the dialog layout's own drawing show.
        permissionDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // init must come after the views and the dialog are assigned, since it sets the bars and
        // may show the dialog. Its setProgress calls run before any listener is attached.
        init();
        seekbarListener();
        buttonListener();
    }

    /**
     * Re-reads the six stream levels from AudioManager and redraws bars and labels. It does not
     * touch the min and max fields, so it depends on init having filled them first.
     */
    public void reloadValue() {
        alarmVolume = volumeControl.getStreamVolume(AudioManager.STREAM_ALARM);
        mediaVolume = volumeControl.getStreamVolume(AudioManager.STREAM_MUSIC);
        bellVolume = volumeControl.getStreamVolume(AudioManager.STREAM_RING);
        notiVolume = volumeControl.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
        systemVolume = volumeControl.getStreamVolume(AudioManager.STREAM_SYSTEM);
        callVolume = volumeControl.getStreamVolume(AudioManager.STREAM_VOICE_CALL);

        sbAlarm.setProgress(alarmVolume);
        sbMedia.setProgress(mediaVolume);
        sbBell.setProgress(bellVolume);
        sbNoti.setProgress(notiVolume);
        sbSystem.setProgress(systemVolume);
        sbCall.setProgress(callVolume);

        // Percentage is the level scaled to 0 to 100 and truncated by the int cast: with max 15
        // and level 7, 100 / 15.0 is about 6.667, times 7 gives about 46.67, shown as "46%".
        txvAlarmVolume.setText(String.valueOf((int) (100 / (double) alarmMax * alarmVolume)) + "%");
        txvMediaVolume.setText(String.valueOf((int) (100 / (double) mediaMax * mediaVolume)) + "%");
        txvBellVolume.setText(String.valueOf((int) (100 / (double) bellMax * bellVolume)) + "%");
        txvNotiVolume.setText(String.valueOf((int) (100 / (double) notiMax * notiVolume)) + "%");
        txvSystemVolume.setText(String.valueOf((int) (100 / (double) systemMax * systemVolume)) + "%");
        txvCallVolume.setText(String.valueOf((int) (100 / (double) callMax * callVolume)) + "%");
    }

    // Preset format: "alarm,media,bell,noti,system,call"
    public void presetDataLoad(String presetData) {
        // The six fields are read by position, so the string must hold at least six
        // comma-separated integers, as the long-press handlers write. These parses sit outside the
        // try below.
        String[] presetArray = presetData.split(",");

        alarmVolume = Integer.parseInt(presetArray[0]);
        mediaVolume = Integer.parseInt(presetArray[1]);
        bellVolume = Integer.parseInt(presetArray[2]);
        notiVolume = Integer.parseInt(presetArray[3]);
        systemVolume = Integer.parseInt(presetArray[4]);
        callVolume = Integer.parseInt(presetArray[5]);

        // Programmatic setProgress reaches the listeners with fromUser false, so the levels are
        // written to the streams here.
        sbAlarm.setProgress(alarmVolume);
        sbMedia.setProgress(mediaVolume);
        sbBell.setProgress(bellVolume);
        sbNoti.setProgress(notiVolume);
        sbSystem.setProgress(systemVolume);
        sbCall.setProgress(callVolume);

        // One try wraps all six writes, so the first write that throws skips every later one: if
        // the ring write fails, the notification, system and call streams keep their old levels
        // and permissionNoti runs.
        try {
            volumeControl.setStreamVolume(AudioManager.STREAM_ALARM, alarmVolume, AudioManager.FLAG_PLAY_SOUND);
            volumeControl.setStreamVolume(AudioManager.STREAM_MUSIC, mediaVolume, AudioManager.FLAG_PLAY_SOUND);
            volumeControl.setStreamVolume(AudioManager.STREAM_RING, bellVolume, AudioManager.FLAG_PLAY_SOUND);
            volumeControl.setStreamVolume(AudioManager.STREAM_NOTIFICATION, notiVolume, AudioManager.FLAG_PLAY_SOUND);
            volumeControl.setStreamVolume(AudioManager.STREAM_SYSTEM, systemVolume, AudioManager.FLAG_PLAY_SOUND);
            volumeControl.setStreamVolume(AudioManager.STREAM_VOICE_CALL, callVolume, AudioManager.FLAG_PLAY_SOUND);
        } catch (Exception e) {
            permissionNoti();
        }

        // Labels are computed from the preset values just parsed, not re-read from AudioManager.
        txvAlarmVolume.setText(String.valueOf((int) (100 / (double) alarmMax * alarmVolume)) + "%");
        txvMediaVolume.setText(String.valueOf((int) (100 / (double) mediaMax * mediaVolume)) + "%");
        txvBellVolume.setText(String.valueOf((int) (100 / (double) bellMax * bellVolume)) + "%");
        txvNotiVolume.setText(String.valueOf((int) (100 / (double) notiMax * notiVolume)) + "%");
        txvSystemVolume.setText(String.valueOf((int) (100 / (double) systemMax * systemVolume)) + "%");
        txvCallVolume.setText(String.valueOf((int) (100 / (double) callMax * callVolume)) + "%");
    }

    /**
     * Loads current levels, then minimums, then maximums, and applies them to the bars and labels.
     * It runs from both onCreate and onResume, so on first launch it runs twice.
     */
    public void init() {
        alarmVolume = volumeControl.getStreamVolume(AudioManager.STREAM_ALARM);
        mediaVolume = volumeControl.getStreamVolume(AudioManager.STREAM_MUSIC);
        bellVolume = volumeControl.getStreamVolume(AudioManager.STREAM_RING);
        notiVolume = volumeControl.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
        systemVolume = volumeControl.getStreamVolume(AudioManager.STREAM_SYSTEM);
        callVolume = volumeControl.getStreamVolume(AudioManager.STREAM_VOICE_CALL);

        try {
            // getStreamMinVolume exists only from Android P, so older versions take 0 as every
            // stream's minimum.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                alarmMin = volumeControl.getStreamMinVolume(AudioManager.STREAM_ALARM);
                mediaMin = volumeControl.getStreamMinVolume(AudioManager.STREAM_MUSIC);
                bellMin = volumeControl.getStreamMinVolume(AudioManager.STREAM_RING);
                notiMin = volumeControl.getStreamMinVolume(AudioManager.STREAM_NOTIFICATION);
                systemMin = volumeControl.getStreamMinVolume(AudioManager.STREAM_SYSTEM);
                callMin = volumeControl.getStreamMinVolume(AudioManager.STREAM_VOICE_CALL);
            } else {
                alarmMin = 0;
                mediaMin = 0;
                bellMin = 0;
                notiMin = 0;
                systemMin = 0;
                callMin = 0;
            }
        } catch (Exception e) {
            alarmMin = 0;
            mediaMin = 0;
            bellMin = 0;
            notiMin = 0;
            systemMin = 0;
            callMin = 0;
        }

        alarmMax = volumeControl.getStreamMaxVolume(AudioManager.STREAM_ALARM);
        mediaMax = volumeControl.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        bellMax = volumeControl.getStreamMaxVolume(AudioManager.STREAM_RING);
        notiMax = volumeControl.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION);
        systemMax = volumeControl.getStreamMaxVolume(AudioManager.STREAM_SYSTEM);
        callMax = volumeControl.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);

        // Logs each stream's maximum step count for debugging; the values are queried again rather
        // than taken from the fields.
        Log.i("volctl", "알람 볼륨 = " + volumeControl.getStreamMaxVolume(AudioManager.STREAM_ALARM));
        Log.i("volctl", "미디어 볼륨 = " + volumeControl.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        Log.i("volctl", "벨소리 볼륨 = " + volumeControl.getStreamMaxVolume(AudioManager.STREAM_RING));
        Log.i("volctl", "노티 볼륨 = " + volumeControl.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION));
        Log.i("volctl", "시스템 볼륨 = " + volumeControl.getStreamMaxVolume(AudioManager.STREAM_SYSTEM));
        Log.i("volctl", "전화 볼륨 = " + volumeControl.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL));

        // setMax comes before setProgress because SeekBar clamps progress to its current max.
        // Setting progress first against a smaller max would cut the level down.
        sbAlarm.setMax(alarmMax);
        sbMedia.setMax(mediaMax);
        sbBell.setMax(bellMax);
        sbNoti.setMax(notiMax);
        sbSystem.setMax(systemMax);
        sbCall.setMax(callMax);

        sbAlarm.setProgress(alarmVolume);
        sbMedia.setProgress(mediaVolume);
        sbBell.setProgress(bellVolume);
        sbNoti.setProgress(notiVolume);
        sbSystem.setProgress(systemVolume);
        sbCall.setProgress(callVolume);

        txvAlarmVolume.setText(String.valueOf((int) (100 / (double) alarmMax * alarmVolume)) + "%");
        txvMediaVolume.setText(String.valueOf((int) (100 / (double) mediaMax * mediaVolume)) + "%");
        txvBellVolume.setText(String.valueOf((int) (100 / (double) bellMax * bellVolume)) + "%");
        txvNotiVolume.setText(String.valueOf((int) (100 / (double) notiMax * notiVolume)) + "%");
        txvSystemVolume.setText(String.valueOf((int) (100 / (double) systemMax * systemVolume)) + "%");
        txvCallVolume.setText(String.valueOf((int) (100 / (double) callMax * callVolume)) + "%");

        // Each init ends with the access check, so the dialog can reappear every time the activity
        // resumes until access is granted.
        permissionNoti();
    }


    /**
     * Below Android N the check is skipped entirely. From N on, the dialog is shown whenever
     * notification policy access is missing. Each call attaches fresh click listeners, replacing
     * those set by earlier calls.
     */
    public void permissionNoti() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (!notificationManager.isNotificationPolicyAccessGranted()) {
                permissionDialog.show();
                Button yesBtn = permissionDialog.findViewById(R.id.btn_yes);
                Button noBtn = permissionDialog.findViewById(R.id.btn_no);

                yesBtn.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // Opens the system screen where notification policy access is granted;
                        // when the user comes back, onResume runs init and this check again.
                        Intent intent = new Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
                        startActivity(intent);
                        permissionDialog.dismiss();
                    }
                });

                noBtn.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // Declining only dismisses; the dialog returns on the next init or the
                        // next failed volume write.
                        permissionDialog.dismiss();
                        Log.i("volctl", "11");
                    }
                });
            }
        }
    }

    /**
     * Wires the sound and mute rows and the three preset buttons. Each preset button loads its
     * slot on a click and saves the cached levels into that slot on a long press.
     */
    public void buttonListener() {
        llSoundMode.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // 50 ms vibration as touch feedback, used by every button here.
                vibrator.vibrate(50);

                // Ring, notification and system levels are restored to half their max only when
                // ring sits at its minimum; otherwise the current cached levels are just
                // re-applied. With a max of 7, 7 / 2 in int math gives 3.
                if (bellVolume == bellMin) {
                    bellVolume = bellMax / 2;
                    notiVolume = notiMax / 2;
                    systemVolume = systemMax / 2;
                }

                // These programmatic setProgress calls reach the listeners with fromUser false, so
                // the actual writes happen in the try below.
                sbBell.setProgress(bellVolume);
                sbNoti.setProgress(notiVolume);
                sbSystem.setProgress(systemVolume);

                // A failure on the ring write skips the notification and system writes, because
                // all three share one try.
                try {
                    volumeControl.setStreamVolume(AudioManager.STREAM_RING, bellVolume, AudioManager.FLAG_PLAY_SOUND);
                    volumeControl.setStreamVolume(AudioManager.STREAM_NOTIFICATION, notiVolume, AudioManager.FLAG_PLAY_SOUND);
                    volumeControl.setStreamVolume(AudioManager.STREAM_SYSTEM, systemVolume, AudioManager.FLAG_PLAY_SOUND);
                } catch (Exception e) {
                    permissionNoti();
                }

                txvBellVolume.setText(String.valueOf((int) (100 / (double) bellMax * bellVolume)) + "%");
                txvNotiVolume.setText(String.valueOf((int) (100 / (double) notiMax * notiVolume)) + "%");
                txvSystemVolume.setText(String.valueOf((int) (100 / (double) systemMax * systemVolume)) + "%");
            }
        });

        // Drops ring, notification and system to their minimums and caches those minimums; alarm,
        // media and call are left untouched.
        llMuteMode.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                vibrator.vibrate(50);

                sbBell.setProgress(bellMin);
                sbNoti.setProgress(notiMin);
                sbSystem.setProgress(systemMin);

                bellVolume = bellMin;
                notiVolume = notiMin;
                systemVolume = systemMin;

                try {
                    volumeControl.setStreamVolume(AudioManager.STREAM_RING, bellMin, AudioManager.FLAG_PLAY_SOUND);
                    volumeControl.setStreamVolume(AudioManager.STREAM_NOTIFICATION, notiMin, AudioManager.FLAG_PLAY_SOUND);
                    volumeControl.setStreamVolume(AudioManager.STREAM_SYSTEM, systemMin, AudioManager.FLAG_PLAY_SOUND);
                } catch (Exception e) {
                    permissionNoti();
                }
                txvBellVolume.setText("0%");
                txvNotiVolume.setText("0%");
                txvSystemVolume.setText("0%");
            }
        });

        // Presets live in the private "volctl_volume" preferences under keys preset1 to preset3.
        // The empty-string default marks a slot never saved, which gets a toast instead of a load.
        btnPreset1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Log.i("volctl", "Button1 click");
                vibrator.vibrate(50);
                SharedPreferences pref = getSharedPreferences("volctl_volume", MODE_PRIVATE);
                String presetString = pref.getString("preset1", "");

                if (presetString.equals("")) {
                    Toast.makeText(getApplicationContext(), getString(R.string.preset_empty), Toast.LENGTH_SHORT).show();
                } else {
                    Log.i("volctl", "저장되어 있던 = " + presetString);
                    presetDataLoad(presetString);
                    Toast.makeText(getApplicationContext(), getString(R.string.preset1_load), Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Saves the cached fields as they stand, without re-reading AudioManager. commit writes
        // synchronously before the toast. Returning true consumes the long press, so the click
        // handler does not also load the slot.
        btnPreset1.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                Log.i("volctl", "Button1 Long click");
                vibrator.vibrate(50);
                SharedPreferences pref = getSharedPreferences("volctl_volume", MODE_PRIVATE);
                SharedPreferences.Editor editor = pref.edit();
                // Joins six levels in the order presetDataLoad reads them, for example
                // "3,8,5,5,5,4" for alarm 3, media 8 and ring, notification and system 5, call 4.
                String presetString = String.valueOf(alarmVolume) + ',' + String.valueOf(mediaVolume) + ',' + String.valueOf(bellVolume) + ','
                        + String.valueOf(notiVolume) + ',' + String.valueOf(systemVolume) + ',' + String.valueOf(callVolume);

                editor.putString("preset1", presetString);
                editor.commit();
                Log.i("volctl", "저장 = " + presetString);

                Toast.makeText(getApplicationContext(), getString(R.string.preset1_save), Toast.LENGTH_SHORT).show();
                return true;
            }
        });

        // Same load path as the first button, but reading key "preset2".
        btnPreset2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Log.i("volctl", "Button1 click");
                vibrator.vibrate(50);
                SharedPreferences pref = getSharedPreferences("volctl_volume", MODE_PRIVATE);
                String presetString = pref.getString("preset2", "");

                if (presetString.equals("")) {
                    Toast.makeText(getApplicationContext(), getString(R.string.preset_empty), Toast.LENGTH_SHORT).show();
                } else {
                    Log.i("volctl", "저장되어 있던 = " + presetString);
                    presetDataLoad(presetString);
                    Toast.makeText(getApplicationContext(), getString(R.string.preset2_load), Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Same save path as the first button, writing key "preset2".
        btnPreset2.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                Log.i("volctl", "Button1 Long click");
                vibrator.vibrate(50);
                SharedPreferences pref = getSharedPreferences("volctl_volume", MODE_PRIVATE);
                SharedPreferences.Editor editor = pref.edit();
                String presetString = String.valueOf(alarmVolume) + ',' + String.valueOf(mediaVolume) + ',' + String.valueOf(bellVolume) + ','
                        + String.valueOf(notiVolume) + ',' + String.valueOf(systemVolume) + ',' + String.valueOf(callVolume);

                editor.putString("preset2", presetString);
                editor.commit();
                Log.i("volctl", "저장 = " + presetString);

                Toast.makeText(getApplicationContext(), getString(R.string.preset2_save), Toast.LENGTH_SHORT).show();

                return true;
            }
        });

        // Same load path as the first button, reading key "preset3".
        btnPreset3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Log.i("volctl", "Button1 click");
                vibrator.vibrate(50);
                SharedPreferences pref = getSharedPreferences("volctl_volume", MODE_PRIVATE);
                String presetString = pref.getString("preset3", "");

                if (presetString.equals("")) {
                    Toast.makeText(getApplicationContext(), getString(R.string.preset_empty), Toast.LENGTH_SHORT).show();
                } else {
                    Log.i("volctl", "저장되어 있던 = " + presetString);
                    presetDataLoad(presetString);
                    Toast.makeText(getApplicationContext(), getString(R.string.preset3_load), Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Same save path as the first button, writing key "preset3".
        btnPreset3.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                Log.i("volctl", "Button1 Long click");
                vibrator.vibrate(50);
                SharedPreferences pref = getSharedPreferences("volctl_volume", MODE_PRIVATE);
                SharedPreferences.Editor editor = pref.edit();
                String presetString = String.valueOf(alarmVolume) + ',' + String.valueOf(mediaVolume) + ',' + String.valueOf(bellVolume) + ','
                        + String.valueOf(notiVolume) + ',' + String.valueOf(systemVolume) + ',' + String.valueOf(callVolume);

                editor.putString("preset3", presetString);
                editor.commit();
                Log.i("volctl", "저장 = " + presetString);

                Toast.makeText(getApplicationContext(), getString(R.string.preset3_save), Toast.LENGTH_SHORT).show();

                return true;
            }
        });
    }

    /**
     * Attaches one listener per stream bar. Alarm, media and call update their own label and field
     * directly, while ring, notification and system call reloadValue after writing.
     */
    public void seekbarListener() {
        sbAlarm.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar v, int currentValue, boolean fromUser) {
                Log.i("volctl", "onProgressChanged = " + currentValue);
                // Only drags by the user write to AudioManager; the setProgress calls in init,
                // reloadValue, presetDataLoad and the mode rows arrive with fromUser false and are
                // ignored.
                if (fromUser) {
                    // Clamps drags below the stream minimum: with alarmMin 1, dragging to 0 writes
                    // 1, and setProgress(1) re-enters this method with fromUser false, so it is
                    // not written twice.
                    if (currentValue < alarmMin) {
                        currentValue = alarmMin;
                        sbAlarm.setProgress(alarmMin);
                    }

                    try {
                        volumeControl.setStreamVolume(AudioManager.STREAM_ALARM, currentValue, AudioManager.FLAG_PLAY_SOUND);
                    } catch (Exception e) {
                        permissionNoti();
                    }
                    txvAlarmVolume.setText(String.valueOf((int) (100 / (double) alarmMax * currentValue)) + "%");

                    // The field is updated even when the write above threw, so it holds the
                    // requested level.
                    alarmVolume = currentValue;
                }
            }

            public void onStartTrackingTouch(SeekBar v) {
            }

            public void onStopTrackingTouch(SeekBar v) {
            }
        });

        // Same clamp, write and label steps as the alarm bar, for the media stream.
        sbMedia.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar v, int currentValue, boolean fromUser) {
                Log.i("volctl", "onProgressChanged = " + currentValue);
                if (fromUser) {
                    if (currentValue < mediaMin) {
                        currentValue = mediaMin;
                        sbMedia.setProgress(mediaMin);
                    }

                    try {
                        volumeControl.setStreamVolume(AudioManager.STREAM_MUSIC, currentValue, AudioManager.FLAG_PLAY_SOUND);
                    } catch (Exception e) {
                        permissionNoti();
                    }
                    txvMediaVolume.setText(String.valueOf((int) (100 / (double) mediaMax * currentValue)) + "%");

                    mediaVolume = currentValue;
                }
            }

            public void onStartTrackingTouch(SeekBar v) {
            }

            public void onStopTrackingTouch(SeekBar v) {
            }
        });

        // Same clamp and write as the alarm bar, but the label and field come from reloadValue.
        sbBell.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar v, int currentValue, boolean fromUser) {
                Log.i("volctl", "onProgressChanged = " + currentValue);
                if (fromUser) {
                    if (currentValue < bellMin) {
                        currentValue = bellMin;
                        sbBell.setProgress(bellMin);
                    }

                    try {
                        volumeControl.setStreamVolume(AudioManager.STREAM_RING, currentValue, AudioManager.FLAG_PLAY_SOUND);
                    } catch (Exception e) {
                        permissionNoti();
                    }

                    // Re-reads all six streams, so every field, bar and label shows what
                    // AudioManager reports after the write rather than the requested value.
                    reloadValue();
                }
            }

            public void onStartTrackingTouch(SeekBar v) {
            }

            public void onStopTrackingTouch(SeekBar v) {
            }
        });

        // Same pattern as the ring bar, for the notification stream, refreshing everything through
        // reloadValue.
        sbNoti.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar v, int currentValue, boolean fromUser) {
                Log.i("volctl", "onProgressChanged = " + currentValue);
                if (fromUser) {
                    if (currentValue < notiMin) {
                        currentValue = notiMin;
                        sbNoti.setProgress(notiMin);
                    }

                    try {
                        volumeControl.setStreamVolume(AudioManager.STREAM_NOTIFICATION, currentValue, AudioManager.FLAG_PLAY_SOUND);
                    } catch (Exception e) {
                        permissionNoti();
                    }

                    reloadValue();
                }
            }

            public void onStartTrackingTouch(SeekBar v) {
            }

            public void onStopTrackingTouch(SeekBar v) {
            }
        });

        // Same pattern as the ring bar, for the system stream, refreshing everything through
        // reloadValue.
        sbSystem.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar v, int currentValue, boolean fromUser) {
                Log.i("volctl", "onProgressChanged = " + currentValue);
                if (fromUser) {
                    if (currentValue < systemMin) {
                        currentValue = systemMin;
                        sbSystem.setProgress(systemMin);
                    }

                    try {
                        volumeControl.setStreamVolume(AudioManager.STREAM_SYSTEM, currentValue, AudioManager.FLAG_PLAY_SOUND);
                    } catch (Exception e) {
                        permissionNoti();
                    }

                    reloadValue();
                }
            }

            public void onStartTrackingTouch(SeekBar v) {
            }

            public void onStopTrackingTouch(SeekBar v) {
            }
        });

        // Same direct label and field update as the alarm bar, for the voice call stream.
        sbCall.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar v, int currentValue, boolean fromUser) {
                Log.i("volctl", "onProgressChanged = " + currentValue);
                if (fromUser) {
                    if (currentValue < callMin) {
                        currentValue = callMin;
                        sbCall.setProgress(callMin);
                    }

                    try {
                        volumeControl.setStreamVolume(AudioManager.STREAM_VOICE_CALL, currentValue, AudioManager.FLAG_PLAY_SOUND);
                    } catch (Exception e) {
                        permissionNoti();
                    }
                    txvCallVolume.setText(String.valueOf((int) (100 / (double) callMax * currentValue)) + "%");

                    callVolume = currentValue;
                }
            }

            public void onStartTrackingTouch(SeekBar v) {
            }

            public void onStopTrackingTouch(SeekBar v) {
            }
        });
    }

    // Hardware volume keys adjust the media stream and are consumed here.
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Both down and up events of the volume keys return true, so neither reaches super. Only
        // ACTION_DOWN changes the level, and a held key sends repeated ACTION_DOWN events that
        // each step once.
        int keyAction = event.getAction();
        int keyCode = event.getKeyCode();
        boolean action;

        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                if (keyAction == KeyEvent.ACTION_DOWN) {
                    Log.i("volctl", "볼륨 업");
                    // Steps up from the cached field, not a fresh read; with mediaMax 15 and
                    // mediaVolume 15 the key does nothing.
                    if (mediaVolume < mediaMax) {
                        mediaVolume++;
                        sbMedia.setProgress(mediaVolume);
                        try {
                            volumeControl.setStreamVolume(AudioManager.STREAM_MUSIC, mediaVolume, AudioManager.FLAG_PLAY_SOUND);
                        } catch (Exception e) {
                            permissionNoti();
                        }
                        txvMediaVolume.setText(String.valueOf((int) (100 / (double) mediaMax * mediaVolume)) + "%");
                    }
                }
                action = true;
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if (keyAction == KeyEvent.ACTION_DOWN) {
                    Log.i("volctl", "볼륨 다운");
                    // Lower bound is mediaMin, so on Android P and later the key never steps below
                    // the stream's reported minimum.
                    if (mediaVolume > mediaMin) {
                        mediaVolume--;
                        sbMedia.setProgress(mediaVolume);
                        try {
                            volumeControl.setStreamVolume(AudioManager.STREAM_MUSIC, mediaVolume, AudioManager.FLAG_PLAY_SOUND);
                        } catch (Exception e) {
                            permissionNoti();
                        }
                        txvMediaVolume.setText(String.valueOf((int) (100 / (double) mediaMax * mediaVolume)) + "%");
                    }

                }
                action = true;
                break;
            default:
                // Every other key gets the activity's default handling.
                action = super.dispatchKeyEvent(event);
        }
        return action;
    }
}
