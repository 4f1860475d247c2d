/*
 * Shows message dialogs with one button or none through a single app-wide instance from
 * createDialogConfig, and keeps only the latest dialog for dismissDialog. Each show method shows
 * the dialog only when the activity is not null and not finishing; otherwise the dialog is built
 * but never shown. The caller's listener decides what the OK tap does, including whether it calls
 * dismissDialog.
 */
package com.belsato.hapseemate.ui.dialog.old;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.belsato.hapseemate.R;

/**
 * 公用dialog
 */
public class DialogSingleButtonMesg {
    /**
     * Static, so all callers share this instance and its most recent dialog.
     */
    private static DialogSingleButtonMesg dialogComm;
    private Dialog dialog;

    public static DialogSingleButtonMesg createDialogConfig() {
        if (dialogComm == null)
            dialogComm = new DialogSingleButtonMesg();
        return dialogComm;
    }

    /**
     * Cancelling is off and no listener is attached here, so this dialog closes only through
     * dismissDialog.
     */
    public void showSimpleDialog(Activity context, String content) {
        dialog = new Dialog(context, R.style.ThemeDialogCustom1);
        dialog.setContentView(R.layout.dialog_mesg_single_button2);
        TextView tv_mesg = (TextView) dialog.findViewById(R.id.tv_mesg);
        tv_mesg.setText(content);
        dialog.setCancelable(false);
        if (context != null && !context.isFinishing())
            dialog.show();
    }

    public void showDialog(Activity context, String title, String mesg, String str_ok,
                           View.OnClickListener okListener) {
        dialog = new Dialog(context, R.style.ThemeDialogCustom1);
        dialog.setContentView(R.layout.dialog_mesg_single_button);
        TextView tv_title = (TextView) dialog.findViewById(R.id.tv_title);
        TextView tv_mesg = (TextView) dialog.findViewById(R.id.tv_mesg);
        TextView tv_ok = (TextView) dialog.findViewById(R.id.tv_ok);
        tv_title.setText(title);
        tv_mesg.setText(mesg);
        tv_ok.setText(str_ok);
        // The back key and outside taps cannot close it, so okListener must call dismissDialog for
        // the OK tap to close it.
        dialog.setCancelable(false);
        tv_ok.setOnClickListener(okListener);
        if (context != null && !context.isFinishing() && !dialog.isShowing())
            dialog.show();
    }

    public void showDialog(Activity context, String title, String mesg, String str_ok,
                           View.OnClickListener okListener, boolean isCancelable) {
        dialog = new Dialog(context, R.style.ThemeDialogCustom1);
        dialog.setContentView(R.layout.dialog_mesg_single_button);
        // isCancelable governs both the back key and outside taps, so true lets the user close the
        // dialog without pressing OK.
        dialog.setCancelable(isCancelable);
        dialog.setCanceledOnTouchOutside(isCancelable);
        TextView tv_title = (TextView) dialog.findViewById(R.id.tv_title);
        TextView tv_mesg = (TextView) dialog.findViewById(R.id.tv_mesg);
        TextView tv_ok = (TextView) dialog.findViewById(R.id.tv_ok);
        tv_title.setText(title);
        tv_mesg.setText(mesg);
        tv_ok.setText(str_ok);
        tv_ok.setOnClickListener(okListener);
        if (context != null && !context.isFinishing())
            dialog.show();
    }

    /**
     * Closes only the most recently built dialog, and throws if no show method ran first.
     */
    public void dismissDialog() {
        dialog.dismiss();
    }
}
