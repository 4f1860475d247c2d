/*
 * Shows a non-cancelable wait dialog with the dl_running layout, centered on a transparent
 * background with no dimming behind it. Its show and dismiss overrides catch exceptions and fall
 * back to hide, so failures from either are not passed on to callers.
 */
package com.belsato.hapseemate.ui.dialog;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;

import com.belsato.hapseemate.R;

/*
 * action: 等待 弹窗
 */
public final class RunningDialog extends AlertDialog {



    public RunningDialog(Context context) {
        super(context);
        // Requested in the constructor, before onCreate sets the content, because window features
        // must be requested before content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        final Window window = getWindow();
        if (window != null) {
            window.getDecorView().setBackgroundColor(Color.TRANSPARENT);

            final WindowManager.LayoutParams attributes = window.getAttributes();
            // A dim amount of 0 leaves the screen behind unshaded.
            attributes.dimAmount = 0.0f;
            window.setAttributes(attributes);
            window.setGravity(Gravity.CENTER);
        }

        setCancelable(false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dl_running);
    }

    @Override
    public void show() {
        try {
            super.show();
        } catch (Exception e) {
            try {
                super.hide();
            } catch (Exception inner) {
                // Ignore
            }
        }
    }

    @Override
    public void dismiss() {
        try {
            super.dismiss();
        } catch (Exception e) {
            try {
                super.hide();
            } catch (Exception inner) {
                // Ignore
            }
        }
    }


}
