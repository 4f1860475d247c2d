/*
 * Shows a modal dialog with a title, one text field and two buttons whose click handlers come from
 * the caller, and keeps the dialog, the field and the eye icon from the latest show call in
 * fields. The caller reads the typed text with getInputVal and closes the window with
 * dismissDialog, so a show call must come first or dismissDialog fails on a null dialog.
 * showDialog2 also shows the eye icon and passes its click to the caller's listener, which can
 * call hidepwd to switch the field between masked and plain text.
 */
package com.belsato.hapseemate.ui.dialog.old;

import android.app.Dialog;
import android.content.Context;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.belsato.hapseemate.R;
import com.belsato.own.box.IoCtrl;
import com.belsato.own.box.StringBox;

public class DialogInputSomethingMesg {
    private Dialog dialog;
    /**
     * Holds a second instance that createDialogConfig builds lazily; it lives inside this object,
     * so each object hands out its own instance, separate from itself.
     */
    private DialogInputSomethingMesg dialogComm;
    /**
     * Stays null until a show call, which is why getInputVal falls back to an empty string.
     */
    private EditText et_input_some = null;
    // 隐藏密码框  是否密码
    private boolean ishide = true;
    private ImageView iv_hidepwd = null;

    public DialogInputSomethingMesg createDialogConfig() {
        if (dialogComm == null) {
            dialogComm = new DialogInputSomethingMesg();
        }
        return dialogComm;
    }

    public void showDialog(Context context, String title, String leftStr, String rightStr,
                           View.OnClickListener leftListener, View.OnClickListener rightListener) {
        dialog = new Dialog(context, R.style.ThemeDialogCustom1);
        dialog.setContentView(R.layout.dialog_input_something_mesg);
        TextView tv_title = (TextView) dialog.findViewById(R.id.tv_title);
        TextView tv_left = (TextView) dialog.findViewById(R.id.tv_left);
        TextView tv_right = (TextView) dialog.findViewById(R.id.tv_right);
        et_input_some = (EditText) dialog.findViewById(R.id.et_input_some);
        iv_hidepwd = (ImageView) dialog.findViewById(R.id.iv_hidepwd);
        // The plain variant hides the eye icon but leaves ishide as it was.
        iv_hidepwd.setVisibility(View.GONE);
        tv_title.setText(title);
        tv_left.setText(leftStr);
        tv_right.setText(rightStr);
        tv_left.setOnClickListener(leftListener);
        tv_right.setOnClickListener(rightListener);
        // Taps outside no longer close the dialog, but the back key still can, since cancelable
        // keeps its default.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    public void showDialog2(Context context, String title, String leftStr, String rightStr,
                            View.OnClickListener leftListener, View.OnClickListener rightListener, View.OnClickListener eyeListener) {
        dialog = new Dialog(context, R.style.ThemeDialogCustom1);
        dialog.setContentView(R.layout.dialog_input_something_mesg);
        TextView tv_title = (TextView) dialog.findViewById(R.id.tv_title);
        TextView tv_left = (TextView) dialog.findViewById(R.id.tv_left);
        TextView tv_right = (TextView) dialog.findViewById(R.id.tv_right);
        et_input_some = (EditText) dialog.findViewById(R.id.et_input_some);
        iv_hidepwd = (ImageView) dialog.findViewById(R.id.iv_hidepwd);
        iv_hidepwd.setVisibility(View.VISIBLE);
        // Sets the toggle state to false so that the first hidepwd call takes the branch that
        // shows the text in plain form.
        ishide = false;
        tv_title.setText(title);
        tv_left.setText(leftStr);
        tv_right.setText(rightStr);
        tv_left.setOnClickListener(leftListener);
        tv_right.setOnClickListener(rightListener);
        iv_hidepwd.setOnClickListener(eyeListener);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    public void dismissDialog() {
        dialog.dismiss();
    }

    //隐藏密码
    public void hidepwd(Context context) {
        // With an empty field nothing switches, and the login_pwd_empt message is shown instead.
        if (et_input_some.getText().length() > 0) {
            //在明文显示与密文显示之间切换
            if (!ishide) {
                // Here ishide becomes true and the field shows plain text with the
                // add_hidepwd_icon image; the else branch does the reverse, masking the text with
                // PasswordTransformationMethod.
                ishide = true;
                iv_hidepwd.setImageDrawable(context.getResources().getDrawable(R.mipmap.add_hidepwd_icon));
                et_input_some.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                StringBox.putTextFocusEnd(et_input_some);
            } else {
                ishide = false;
                iv_hidepwd.setImageDrawable(context.getResources().getDrawable(R.mipmap.add_showpwd_icon));
                et_input_some.setTransformationMethod(PasswordTransformationMethod.getInstance());
                StringBox.putTextFocusEnd(et_input_some);
            }
        } else {
            IoCtrl.showMesg(context, context.getString(R.string.login_pwd_empt));
        }
    }

    //获取输入内容
    public String getInputVal() {
        if (et_input_some != null) {
            return et_input_some.getText().toString();
        } else {
            return "";
        }
    }

}
