/*
 * Shows a progress dialog whose bar, message and right button stay reachable through the single
 * app-wide instance that createDialogConfig returns. After showDialog, setPb_process moves the bar
 * and replaces the message with a percent string, and setTextUpDate relabels the right button;
 * both fail on a null view if called before any showDialog. showWowDialog replaces the dialog but
 * not the stored views, so later progress calls still write to the views of the earlier showDialog
 * window. flag is only held for callers; nothing here reads it.
 */
package com.belsato.hapseemate.ui.dialog.old;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belsato.hapseemate.R;

/**
 * 公用dialog带进度条
 */
public class DialogProcessMesg {
    private Dialog dialog;
    /**
     * Static, so every caller shares this one instance along with its dialog and views.
     */
    private static DialogProcessMesg dialogComm;
    private TextView tv_right;
    private ProgressBar pb_downing;
    private TextView tv_msg;
    private int flag = 0;

    public static DialogProcessMesg createDialogConfig() {
        if (dialogComm == null) {
            dialogComm = new DialogProcessMesg();
        }
        return dialogComm;
    }

    public void showDialog(Context context, String title, String mesg, String str_left, String str_right,
                           View.OnClickListener leftListener, View.OnClickListener rightListener) {
        dialog = new Dialog(context, R.style.ThemeDialogCustom1);
        dialog.setContentView(R.layout.dialog_process_mesg);
        pb_downing = (ProgressBar) dialog
                .findViewById(R.id.pb_downing);
        TextView tv_title = (TextView) dialog.findViewById(R.id.tv_title);
        tv_msg = (TextView) dialog.findViewById(R.id.tv_mesg);
        TextView tv_left = (TextView) dialog.findViewById(R.id.tv_left);
        tv_right = (TextView) dialog.findViewById(R.id.tv_right);
        // A maximum of 100 makes the value passed to setPb_process a percentage.
        pb_downing.setMax(100);
        tv_title.setText(title);
        tv_msg.setText(mesg);
        tv_left.setText(str_left);
        tv_right.setText(str_right);
        tv_left.setOnClickListener(leftListener);
        tv_right.setOnClickListener(rightListener);
        dialog.setCancelable(false);
        dialog.show();
    }

    public void showWowDialog(Context context, String conent) {
        dialog = new Dialog(context, R.style.ThemeDialogCustom1);
        dialog.setContentView(R.layout.dialog_mesg);
        TextView tv_mesg = dialog.findViewById(R.id.tv_mesg);
        tv_mesg.setText(conent);
        dialog.show();
    }

    public void dismissDialog() {
        dialog.dismiss();
    }

    /**
     * For 45 the bar shows 45 and the message reads "45%", replacing the text given to showDialog;
     * the bar clamps values outside 0 to 100, but the text shows them as given.
     */
    public void setPb_process(int pb_process) {
        pb_downing.setProgress(pb_process);
        tv_msg.setText(pb_process + "%");
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public void setTextUpDate(String text) {
        tv_right.setText(text);
    }
}
