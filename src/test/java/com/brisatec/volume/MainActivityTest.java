/*
 * Robolectric tests that drive MainActivity through its sliders, mode toggles, preset buttons,
 * volume keys and permission dialog, then check the resulting stream levels, percent labels,
 * toasts and started intents. Each test seeds the application's AudioManager with setLevels before
 * the activity is built. It then acts on the views and reads the stream levels back with levels().
 * Percent labels are the level over the stream maximum, truncated: with a music maximum of 15,
 * level 7 shows "46%" and level 10 shows "66%".
 */
package com.brisatec.volume;

import static android.media.AudioManager.STREAM_ALARM;
import static android.media.AudioManager.STREAM_MUSIC;
import static android.media.AudioManager.STREAM_NOTIFICATION;
import static android.media.AudioManager.STREAM_RING;
import static android.media.AudioManager.STREAM_SYSTEM;
import static android.media.AudioManager.STREAM_VOICE_CALL;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Fixed stream order shared by setLevels, levels() and the stored preset strings, so
     * "3,7,5,5,5,4" means alarm 3, music 7, ring, notification and system 5, and voice call 4.
     */
    private static final int[] STREAMS = {STREAM_ALARM, STREAM_MUSIC, STREAM_RING, STREAM_NOTIFICATION, STREAM_SYSTEM, STREAM_VOICE_CALL};

    private AudioManager audio;

    @Before
    public void setUp() {
        // This is the same shadowed service the activity reads, so levels seeded here are what it
        // shows on creation.
        audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * Needs at least six values in STREAMS order; fewer throws ArrayIndexOutOfBoundsException.
     * Flags 0 keeps the system from showing any volume UI.
     */
    private void setLevels(int... levels) {
        for (int i = 0; i < STREAMS.length; i++) {
            audio.setStreamVolume(STREAMS[i], levels[i], 0);
        }
    }

    /**
     * Comma-joins the current levels in STREAMS order, the same format the activity stores for a
     * preset.
     */
    private String levels() {
        StringBuilder text = new StringBuilder();
        for (int stream : STREAMS) {
            text.append(text.length() == 0 ? "" : ",").append(audio.getStreamVolume(stream));
        }
        return text.toString();
    }

    private static String label(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void drag(MainActivity activity, int id, int level) {
        SeekBar bar = activity.findViewById(id);
        bar.setProgress(level);
        // setProgress alone reports fromUser as false, so the listener is called directly with
        // true to act like a user drag.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, level, true);
    }

    private static boolean key(MainActivity activity, int action, int code) {
        // Returns whether the activity consumed the event, which the key tests assert on.
        return activity.dispatchKeyEvent(new KeyEvent(action, code));
    }

    @Test
    public void opensWithTheLevelsAndRereadsThemOnResume() {
        setLevels(3, 7, 5, 5, 5, 4);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        SeekBar media = activity.findViewById(R.id.sb_media);
        // The slider's range comes from the stream's own maximum, so 7 of 15 shows as 46%.
        assertEquals(audio.getStreamMaxVolume(STREAM_MUSIC), media.getMax());
        assertEquals(7, media.getProgress());
        assertEquals("46%", label(activity, R.id.txv_media_value));
        assertEquals(4, ((SeekBar) activity.findViewById(R.id.sb_call)).getProgress());

        audio.setStreamVolume(STREAM_MUSIC, 15, 0);
        // Music is changed behind the activity's back, so "100%" can appear only if onResume
        // rereads the level.
        controller.pause().resume();
        assertEquals("100%", label(activity, R.id.txv_media_value));
    }

    @Test
    public void dragWritesTheStream() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        drag(activity, R.id.sb_media, 10);
        assertEquals(10, audio.getStreamVolume(STREAM_MUSIC));
        assertEquals("66%", label(activity, R.id.txv_media_value));
    }

    @Test
    public void dragBelowTheMinimumIsPulledBackToIt() {
        // The minimum applies to every stream, so a drag to 0 on the call slider ends at 2 in both
        // the stream and the slider.
        shadowOf(audio).setStreamMinVolume(2);
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        drag(activity, R.id.sb_call, 0);
        assertEquals(2, audio.getStreamVolume(STREAM_VOICE_CALL));
        assertEquals(2, ((SeekBar) activity.findViewById(R.id.sb_call)).getProgress());
    }

    @Test
    public void ringNotificationAndSystemRereadAllWhileTheOthersUpdateOnlyTheirOwn() {
        setLevels(0, 0, 0, 0, 0, 0);
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // Alarm changes without the activity noticing; its label only changes when some handler
        // rereads all streams.
        audio.setStreamVolume(STREAM_ALARM, 7, 0);
        drag(activity, R.id.sb_call, 1);
        // A call drag refreshes only its own row, so the alarm label still shows the stale 0%.
        assertEquals("0%", label(activity, R.id.txv_alarm_value));
        drag(activity, R.id.sb_noti, 3);
        // A notification drag rereads every stream, so the alarm label now shows 7 of 7.
        assertEquals("100%", label(activity, R.id.txv_alarm_value));
        assertEquals(3, audio.getStreamVolume(STREAM_NOTIFICATION));
    }

    @Test
    public void soundToggleRaisesFromTheMinimumToHalf() {
        setLevels(1, 1, 0, 0, 0, 1);
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        activity.findViewById(R.id.ll_basic_mode).performClick();
        assertEquals(50, shadowOf(activity.vibrator).getMilliseconds());
        // Ring, notification and system have a maximum of 7 here.
        assertEquals("1,1,3,3,3,1", levels());
        // 3 of 7 is 42.8, truncated to 42%.
        assertEquals("42%", label(activity, R.id.txv_noti_value));
    }

    @Test
    public void soundToggleKeepsARingAboveTheMinimum() {
        setLevels(1, 1, 1, 6, 6, 1);
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        activity.findViewById(R.id.ll_basic_mode).performClick();
        // Ring at 1 is above the minimum, so the toggle leaves every stream as it was, including
        // notification and system at 6.
        assertEquals("1,1,1,6,6,1", levels());
    }

    @Test
    public void muteToggleSilencesRingNotificationAndSystemOnly() {
        setLevels(3, 7, 5, 5, 5, 4);
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        activity.findViewById(R.id.ll_mute_mode).performClick();
        assertEquals(50, shadowOf(activity.vibrator).getMilliseconds());
        // Mute sets ring, notification and system to 0 and leaves alarm, music and call alone.
        assertEquals("3,7,0,0,0,4", levels());
        assertEquals("0%", label(activity, R.id.txv_bell_value));
    }

    @Test
    public void longPressSavesThePresetWithoutLoadingIt() {
        setLevels(3, 7, 5, 5, 5, 4);
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // performLongClick returns true only when a long-click listener consumed it.
        assertTrue(activity.findViewById(R.id.btn_preset_2).performLongClick());
        assertEquals(50, shadowOf(activity.vibrator).getMilliseconds());
        // Each preset is stored in the "volctl_volume" preferences under "preset" plus its number.
        assertEquals("3,7,5,5,5,4", activity.getSharedPreferences("volctl_volume", Context.MODE_PRIVATE).getString("preset2", null));
        assertEquals(activity.getString(R.string.preset2_save), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tapLoadsTheSavedPresetIntoTheStreams() {
        setLevels(3, 7, 5, 5, 5, 4);
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // Saves the seeded levels first; the two drags then move music and ring away, so the tap
        // must restore them.
        activity.findViewById(R.id.btn_preset_3).performLongClick();
        drag(activity, R.id.sb_media, 1);
        drag(activity, R.id.sb_bell, 1);
        activity.findViewById(R.id.btn_preset_3).performClick();
        assertEquals("3,7,5,5,5,4", levels());
        // The label is refreshed on load as well, back to 7 of 15.
        assertEquals("46%", label(activity, R.id.txv_media_value));
        assertEquals(activity.getString(R.string.preset3_load), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tapOnAnEmptyPresetChangesNothing() {
        setLevels(3, 7, 5, 5, 5, 4);
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // Preset 1 was never saved in this test, so the tap finds no stored string.
        activity.findViewById(R.id.btn_preset_1).performClick();
        assertEquals(activity.getString(R.string.preset_empty), ShadowToast.getTextOfLatestToast());
        assertEquals("3,7,5,5,5,4", levels());
    }

    @Test
    public void volumeKeysStepTheMediaLevel() {
        setLevels(0, 7, 0, 0, 0, 0);
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // One press steps music by one, from 7 to 8, and moves the slider and label with it (8 of
        // 15 is 53%).
        assertTrue(key(activity, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertEquals(8, audio.getStreamVolume(STREAM_MUSIC));
        assertEquals(8, ((SeekBar) activity.findViewById(R.id.sb_media)).getProgress());
        assertEquals("53%", label(activity, R.id.txv_media_value));
        assertTrue(key(activity, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        assertEquals(7, audio.getStreamVolume(STREAM_MUSIC));
    }

    @Test
    public void volumeKeysStopAtTheEndsAndAreAlwaysConsumed() {
        setLevels(0, 15, 0, 0, 0, 0);
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // Already at the maximum of 15, the press is still consumed but the level stays.
        assertTrue(key(activity, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        // A key release is consumed too but changes nothing; only ACTION_DOWN steps the level.
        assertTrue(key(activity, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_DOWN));
        assertEquals(15, audio.getStreamVolume(STREAM_MUSIC));
        drag(activity, R.id.sb_media, 0);
        assertTrue(key(activity, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        assertEquals(0, audio.getStreamVolume(STREAM_MUSIC));
        assertEquals("0%", label(activity, R.id.txv_media_value));
        // Keys other than the two volume keys are passed on, so dispatch returns false.
        assertFalse(key(activity, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
    }

    @Test
    public void permissionDialogAsksUntilAccessIsGranted() {
        // Notification policy access is not granted by default here, so setup shows the dialog.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(shadowOf(dialog).isCancelableOnTouchOutside());
        assertEquals(controller.get().getString(R.string.permission), ((TextView) dialog.findViewById(R.id.txv_content)).getText().toString());
        dialog.findViewById(R.id.btn_yes).performClick();
        assertFalse(dialog.isShowing());
        // Yes dismisses the dialog and opens the system screen for granting notification policy
        // access.
        assertEquals(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS, shadowOf(controller.get()).getNextStartedActivity().getAction());

        // Access is still not granted, so resuming shows the same dialog instance again.
        controller.pause().resume();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.btn_no).performClick();
        assertFalse(dialog.isShowing());
        // No only dismisses; no activity is started.
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }

    @Test
    public void permissionDialogStaysHiddenOnceAccessIsGranted() {
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // With access granted before setup, no dialog is shown at all.
        shadowOf(notifications).setNotificationPolicyAccessGranted(true);
        Robolectric.setupActivity(MainActivity.class);
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
    }

    @Test
    public void settingsChangesAreLogged() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // The ring volume setting URI is one the activity watches for changes.
        activity.getContentResolver().notifyChange(Settings.System.getUriFor("volume_ring"), null);
        // The observer's callback is posted to the main looper, so the looper is idled before the
        // log is checked.
        shadowOf(activity.getMainLooper()).idle();
        assertTrue(ShadowLog.getLogsForTag("volctl").stream().anyMatch(log -> log.msg.equals("Settings change detected")));
    }

    @Test
    public void adBannerHoldsItsPlace() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        AdView banner = activity.findViewById(R.id.adView);
        assertEquals(View.VISIBLE, banner.getVisibility());
        // The banner keeps its place on screen with a plain color background.
        assertTrue(banner.getBackground() instanceof ColorDrawable);
    }
}
