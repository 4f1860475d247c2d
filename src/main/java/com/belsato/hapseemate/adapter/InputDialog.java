package com.belsato.hapseemate.adapter;

import android.content.Context;
import android.view.View;

import com.belsato.hapseemate.ui.dialog.old.DialogInputSomethingMesg;

/**
 * The older screens' name for the one-line input dialog DialogInputSomethingMesg.
 */
public class InputDialog extends DialogInputSomethingMesg {

    public void show(Context context, String title, String left, String right,
                     View.OnClickListener leftListener, View.OnClickListener rightListener) {
        showDialog(context, title, left, right, leftListener, rightListener);
    }

    /** With a third listener the dialog has the eye that shows or hides the text. */
    public void show(Context context, String title, String left, String right,
                     View.OnClickListener leftListener, View.OnClickListener rightListener,
                     View.OnClickListener eyeListener) {
        showDialog2(context, title, left, right, leftListener, rightListener, eyeListener);
    }

    /** The eye's action: shows or hides the typed text. */
    public void show(Context context) {
        hidepwd(context);
    }

    public String getInput() {
        return getInputVal();
    }

    public String getInputText() {
        return getInputVal();
    }

    public void dismiss() {
        dismissDialog();
    }
}
