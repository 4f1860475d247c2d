/*
 * Builds and shows one-button message dialogs for an activity from a shared instance. Each show
 * call creates a fresh Dialog, stores it in the dialog field and shows it only while the activity
 * is alive. dismissDialog closes whichever dialog was shown last. The code adds no dismiss to the
 * OK view, so the caller's listener must call dismissDialog if the dialog should close.
 */
package com.belsato.hapseemate.ui.dialog.old;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.belsato.hapseemate.R;

/**
 *
 * 扫码提示框
 */
public class DialogSingleButtonQrMesg {

    private Dialog dialog;
    /**
     * Lazily created shared instance; because dialog is an instance field, every caller of
     * createDialogConfig shares the same last-shown dialog.
     */
    private static DialogSingleButtonQrMesg dialogComm = null;

    public static DialogSingleButtonQrMesg createDialogConfig() {
        if (dialogComm == null) {
            dialogComm = new DialogSingleButtonQrMesg();
        }
        return dialogComm;
    }

    public void showDialog(Activity ctx, String titel, String mesg, String button, View.OnClickListener onClickListener) {
        dialog = new Dialog(ctx, R.style.ThemeDialogCustom1);
        dialog.setContentView(R.layout.dialog_qr_mesg_single_button);
        TextView tv_titel = dialog.findViewById( R.id.tv_titel);
        TextView tv_mesg = dialog.findViewById( R.id.tv_mesg);
        TextView tv_ok = dialog.findViewById( R.id.tv_ok);
        tv_titel.setText(titel);
        tv_mesg.setText(mesg);
        tv_ok.setText(button);
        dialog.setCancelable(false);
        tv_ok.setOnClickListener(onClickListener);
        // A dialog shown over a finishing activity has no valid window and can throw, so the
        // dialog is built here but only shown while the activity is alive.
        if (ctx != null && !ctx.isFinishing()) {
            dialog.show();
        }
    }
    /**
     * Same as the first overload, except the OK view keeps the text from its layout.
     */
    public void showDialog(Activity ctx, String titel, String mesg, View.OnClickListener onClickListener) {
        dialog = new Dialog(ctx, R.style.ThemeDialogCustom1);
        dialog.setContentView(R.layout.dialog_qr_mesg_single_button);
        TextView tv_titel = dialog.findViewById( R.id.tv_titel);
        TextView tv_mesg = dialog.findViewById( R.id.tv_mesg);
        TextView tv_ok = dialog.findViewById( R.id.tv_ok);
        tv_titel.setText(titel);
        tv_mesg.setText(mesg);
        dialog.setCancelable(false);
        tv_ok.setOnClickListener(onClickListener);
        if (ctx != null && !ctx.isFinishing()) {
            dialog.show();
        }
    }
    /**
     * Message-only variant: no listener is attached and back cannot cancel it, so closing it
     * relies on dismissDialog.
     */
    public void showSimpleDialog(Activity ctx, String message) {
        dialog = new Dialog(ctx, R.style.ThemeDialogCustom1);
        dialog.setContentView(R.layout.dialog_mesg_single_button2);
        TextView tv_mesg = (TextView) dialog.findViewById( R.id.tv_mesg);
        tv_mesg.setText(message);
        dialog.setCancelable(false);
        if (ctx != null && !ctx.isFinishing()) {
            dialog.show();
        }
    }

    /**
     * The flag controls both back-key and outside-touch cancelling; this overload uses the
     * dialog_mesg_single_button layout rather than the QR one.
     */
    public void showDialog(Activity ctx, String titel, String mesg, String button, View.OnClickListener onClickListener,boolean flag) {
        dialog = new Dialog(ctx, R.style.ThemeDialogCustom1);
        dialog.setContentView(R.layout.dialog_mesg_single_button);
        dialog.setCancelable(flag);
        dialog.setCanceledOnTouchOutside(flag);
        TextView tv_titel = dialog.findViewById( R.id.tv_titel);
        TextView tv_mesg = dialog.findViewById( R.id.tv_mesg);
        TextView tv_ok = dialog.findViewById( R.id.tv_ok);
        tv_titel.setText(titel);
        tv_mesg.setText(mesg);
        tv_ok.setText(button);
        tv_ok.setOnClickListener(onClickListener);
        if (ctx != null && !ctx.isFinishing()) {
            dialog.show();
        }
    }

    /**
     * Closes the dialog from the most recent show call; the field is null before any show call, so
     * call this only after showing.
     */
    public void dismissDialog() {
        dialog.dismiss();
    }

}
