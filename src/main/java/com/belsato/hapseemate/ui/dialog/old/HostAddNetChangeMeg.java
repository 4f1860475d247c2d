/*
 * Shows one-button message dialogs tied to an activity from a shared instance, plus a
 * network-connection prompt whose title is the given SSID and whose body is a fixed hint string.
 * In that prompt, setSomeStr finds four resource sub-strings inside the hint and marks each with a
 * white background, red text and bold, so each translation must contain each sub-string verbatim
 * for it to be highlighted. As in the other dialogs, every show call replaces the dialog field and
 * dismissDialog closes the latest one.
 */
package com.belsato.hapseemate.ui.dialog.old;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.belsato.hapseemate.R;

/**
 *
  连接设备的类性提示框
 */
public class HostAddNetChangeMeg {

    private Dialog dialog;

    /**
     * Lazily created; all callers share one instance and its last dialog.
     */
    private static HostAddNetChangeMeg dialogComm = null;

    public static HostAddNetChangeMeg createDialogConfig() {
        if (dialogComm == null) {
            dialogComm = new HostAddNetChangeMeg();
        }
        return dialogComm;
    }

    public void showDialog(Activity ctx, String titel, String mesg, String button, View.OnClickListener onClickListener) {
        dialog = new Dialog(ctx, R.style.ThemeDialogCustom1);
        dialog.setContentView(R.layout.dialog_mesg_single_button);
        TextView tv_titel = dialog.findViewById( R.id.tv_titel);
        TextView tv_mesg = dialog.findViewById( R.id.tv_mesg);
        TextView tv_ok = dialog.findViewById( R.id.tv_ok);
        tv_titel.setText(titel);
        tv_mesg.setText(mesg);
        tv_ok.setText(button);
        dialog.setCancelable(false);
        tv_ok.setOnClickListener(onClickListener);
        // Shown only while the activity is alive, because showing over a finishing activity can
        // throw.
        if (ctx != null && !ctx.isFinishing()) {
            dialog.show();
        }
    }

    /**
     * Text-only variant: no listener is attached and back cannot cancel it, so it stays open until
     * dismissDialog.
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
     * flag controls both back-key and outside-touch cancelling; the body is always the resource
     * hint string, styled piece by piece below.
     */
    public void showDialog(Activity ctx, String ssid, String mesg, View.OnClickListener onClickListener,boolean flag) {
        dialog = new Dialog(ctx, R.style.ThemeDialogCustom1);
        dialog.setContentView(R.layout.dialog_host_add_net_change);
        dialog.setCancelable(flag);
        dialog.setCanceledOnTouchOutside(flag);
        TextView tv_titel = dialog.findViewById(R.id.tv_net_connect_title);
        TextView tv_mesg = dialog.findViewById(R.id.tv_mesg);
        Button button = dialog.findViewById(R.id.bt_net_connect_sure);
        tv_titel.setText(ssid);
        String dialog_tip = ctx.getString(R.string.dialog_host_add_net_hint);
        SpannableString spannableString = new SpannableString(dialog_tip);
        setSomeStr(ctx, dialog_tip, R.string.dialog_host_add_net_hint1, spannableString);
        setSomeStr(ctx, dialog_tip, R.string.dialog_host_add_net_hint2, spannableString);
        setSomeStr(ctx, dialog_tip, R.string.dialog_host_add_net_hint3, spannableString);
        setSomeStr(ctx, dialog_tip, R.string.dialog_host_add_net_hint4, spannableString);
        // LinkMovementMethod lets the text view pass touches to any clickable spans in the text.
        tv_mesg.setMovementMethod(LinkMovementMethod.getInstance());
        tv_mesg.setText(spannableString);
        button.setOnClickListener(onClickListener);
        if (ctx != null && !ctx.isFinishing()) {
            dialog.show();
        }
    }

    /**
     * Styles the first occurrence of the resource string us within dialog_tip, with an exclusive
     * span end. Example: for the tip "Join home now" and the sub-string "home", indexOf is 5 and
     * the end is 9, so characters 5 to 8 are styled.
     */
    private void setSomeStr(Activity ctx, String dialog_tip, int us, SpannableString spannableString) {
        String temp = ctx.getString(us);
        int indexOf = dialog_tip.indexOf(temp);
        int length = indexOf + temp.length();
        // A sub-string that is absent (indexOf -1) or starts the tip (indexOf 0) is left plain.
        if (indexOf > 0 && length > 0) {
            spannableString.setSpan(new BackgroundColorSpan(ContextCompat.getColor(ctx, R.color.white)),
                    indexOf, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//为字段添加背景色
            spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(ctx, R.color.red)),
                    indexOf, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//为字体添加颜色
            spannableString.setSpan(new StyleSpan(Typeface.BOLD), indexOf, length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /**
     * Requires a prior show call.
     */
    public void dismissDialog() {
        dialog.dismiss();
    }


}
