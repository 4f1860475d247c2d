/*
 * Passes its arguments unchanged to ProgressDialogMesg's matching constructor and adds nothing of
 * its own.
 */
package com.belsato.hapseemate.adapter;

import android.content.Context;

import com.belsato.hapseemate.ui.dialog.old.ProgressDialogMesg;

/**
 * The older screens' name for the waiting dialog ProgressDialogMesg.
 */
public class LoadingDialog extends ProgressDialogMesg {

    public LoadingDialog(Context context, String message, boolean flg) {
        super(context, message, flg);
    }

    /**
     * The four-argument form also forwards loadingTime as given.
     */
    public LoadingDialog(Context context, String message, boolean flg, int loadingTime) {
        super(context, message, flg, loadingTime);
    }
}
