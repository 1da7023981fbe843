package com.brisatec.volume;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

/**
 * Asks for notification policy access. MainActivity sets the text and wires the yes and no buttons
 * once the dialog is shown.
 */
public class PermissionDialog extends Dialog {
    public PermissionDialog(Context context) {
        super(context);
        // The layout's root draws the whole visible shape.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_permission);
    }

    public void setContent(String content) {
        ((TextView) findViewById(R.id.txv_content)).setText(content);
    }
}
