/*
 * Forwards show and dismiss unchanged to DialogMesg's showDialog and dismissDialog, passing the
 * title, the message, both button labels and a click listener for each button.
 */
package com.belsato.hapseemate.adapter;

import android.content.Context;
import android.view.View;

import com.belsato.hapseemate.ui.dialog.old.DialogMesg;

/**
 * The older screens' name for the two-button question dialog DialogMesg.
 */
public class ConfirmDialog extends DialogMesg {

    public void show(Context context, String title, String content, String left, String right,
                     View.OnClickListener leftListener, View.OnClickListener rightListener) {
        showDialog(context, title, content, left, right, leftListener, rightListener);
    }

    public void dismiss() {
        dismissDialog();
    }
}
