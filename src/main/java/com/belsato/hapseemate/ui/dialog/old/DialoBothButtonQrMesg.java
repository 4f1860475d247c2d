/*
 * Shows custom message dialogs through one lazily created shared instance that holds at most one
 * Dialog at a time. Each show method inflates a layout, fills its texts and click listeners, then
 * checks that the activity is still alive before calling show. Each call overwrites the dialog
 * field without closing what it held, so dismissDialog closes only the most recently shown dialog.
 * The button listeners are the caller's own and nothing here closes the dialog when they run, so
 * callers must call dismissDialog themselves.
 */
package com.belsato.hapseemate.ui.dialog.old;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.belsato.hapseemate.R;

public class DialoBothButtonQrMesg {
    private Dialog dialog;
    /**
     * Shared instance, created on the first createDialogConfig call and reused for the lifetime of
     * the process.
     */
    private static DialoBothButtonQrMesg dialogComm;


    public static DialoBothButtonQrMesg createDialogConfig(){
        if(dialogComm==null)dialogComm = new DialoBothButtonQrMesg();
        return dialogComm;
    }

    public void showDialog(Activity activity,String title,String msg,String bs,
                           String bn,
                           View.OnClickListener buttonListener,
                           View.OnClickListener onCancleListener) {

        // Replaces the held reference; an earlier dialog that is still showing stays on screen but
        // can no longer be dismissed through this object.
        dialog = new Dialog(activity, R.style.ThemeDialogCustom1);
        dialog.setContentView(R.layout.dialog_qr_mesg_both_button);

        View ok = dialog.findViewById(R.id.tv_ok);
        View canle = dialog.findViewById(R.id.tv_cancel);
        TextView tv_qtitme = dialog.findViewById(R.id.tv_title);
        TextView tv_mesg = dialog.findViewById(R.id.tv_mesg);

        tv_qtitme.setText(title);
        tv_mesg.setText(msg);
        // A null or empty label keeps the button text from the layout.
        if(!TextUtils.isEmpty(bs))((TextView)ok).setText(bs);
        if(!TextUtils.isEmpty(bn))((TextView)canle).setText(bn);

        // Back press cannot close it, so only the two supplied listeners or dismissDialog can.
        dialog.setCancelable(false);

        ok.setOnClickListener(buttonListener);
        canle.setOnClickListener(onCancleListener);
        // The dialog is built before this check; for a finishing activity it is dropped and
        // never shown.
        if(activity == null || activity.isFinishing()) {
            dialog = null;
            return;
        }
        dialog.show();
    }



    /**
     * No button listener is wired here and the dialog cannot be cancelled, so it stays until
     * dismissDialog is called.
     */
    public void showSimpleDialog(Activity activity, String msg) {
        dialog = new Dialog(activity, R.style.ThemeDialogCustom1);
        dialog.setContentView(R.layout.dialog_mesg_single_button2);
        TextView tv_mesg = dialog.findViewById(R.id.tv_mesg);
        tv_mesg.setText(msg);
        dialog.setCancelable(false);
        if(activity == null || activity.isFinishing()) {
            dialog = null;
            return;
        }
        dialog.show();
    }



    public void showDialog(Activity activity, String title,
                           String messge,
                           String bs,
                           View.OnClickListener buttonListener,boolean b) {

        dialog = new Dialog(activity, R.style.ThemeDialogCustom1);
        dialog.setContentView(R.layout.dialog_mesg_single_button);
        // The one flag b governs both the back press and touches outside the dialog.
        dialog.setCancelable(b);
        dialog.setCanceledOnTouchOutside(b);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                // Clears the field only when it still refers to this dialog, so a newer dialog
                // stored afterwards is not lost.
                if (dialog == d) dialog = null;
            }
        });
        TextView tv_title = dialog.findViewById(R.id.tv_title);
        TextView tv_mesg = dialog.findViewById(R.id.tv_mesg);
        TextView tv_ok = dialog.findViewById(R.id.tv_ok);
        tv_title.setText(title);
        tv_mesg.setText(messge);
        tv_ok.setText(bs);
        tv_ok.setOnClickListener(buttonListener);


        if(activity == null || activity.isFinishing()) {
            dialog = null;
            return;
        }
        dialog.show();
    }





    /**
     * Does nothing when no dialog is currently held.
     */
    public void  dismissDialog() {
        // The field is cleared in every case, so a second call does nothing.
        if (dialog != null) dialog.dismiss();
        dialog = null;

    }


}
