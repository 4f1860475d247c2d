/*
 * Each method only forwards to DialogchangPWMesg and adds no checks, so comparing the new password
 * with its confirmation is left to the caller.
 */
package com.belsato.hapseemate.adapter;

import android.content.Context;
import android.view.View;

import com.belsato.hapseemate.ui.dialog.old.DialogchangPWMesg;

/**
 * The older screens' name for the password change dialog DialogchangPWMesg.
 */
public class PasswordChangeDialog extends DialogchangPWMesg {

    public void show(Context context, View.OnClickListener cancelListener, View.OnClickListener okListener) {
        showDialog(context, cancelListener, okListener);
    }

    public String getOldPassword() {
        return getOldPw();
    }

    public String getNewPassword() {
        return getNewPW();
    }

    /**
     * The confirmation is the dialog's second new-password field.
     */
    public String getConfirmPassword() {
        return getNewPW2();
    }

    public void dismiss() {
        dismissDialog();
    }
}
