/*
 * Gives one shared instance through getInstance and forwards show and dismiss unchanged to
 * DialogSingleButtonMesg's showDialog and dismissDialog.
 */
package com.belsato.hapseemate.adapter;

import android.app.Activity;
import android.view.View;

import com.belsato.hapseemate.ui.dialog.old.DialogSingleButtonMesg;

/**
 * The older screens' name for the one-button message DialogSingleButtonMesg.
 */
public class HintDialog extends DialogSingleButtonMesg {

    /**
     * Created on the first getInstance call and then shared by every caller of it; new
     * HintDialog() still makes a separate one.
     */
    private static HintDialog instance;

    public static HintDialog getInstance() {
        if (instance == null) {
            instance = new HintDialog();
        }
        return instance;
    }

    public void show(Activity context, String title, String message, String ok, View.OnClickListener okListener) {
        showDialog(context, title, message, ok, okListener);
    }

    public void dismiss() {
        dismissDialog();
    }
}
