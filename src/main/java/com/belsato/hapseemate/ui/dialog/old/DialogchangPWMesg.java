/*
 * Shows a password-change dialog with three text fields: old, new and repeated new. Both buttons
 * are left to the caller's listeners, and the code attaches no dismiss of its own, so those
 * listeners must call dismissDialog to close it. showDialog focuses the old-password field and
 * requests the soft keyboard shortly after. The getters read the field references stored by the
 * last showDialog on this same object.
 */
package com.belsato.hapseemate.ui.dialog.old;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.belsato.hapseemate.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 *
 * 修改密码
 */
public class DialogchangPWMesg {
    private Dialog dialog;
    private EditText et_old_mesg=null;
    private EditText et_new_mesg=null;
    private EditText et_new_mesg2=null;
    /**
     * Instance field, not static, so createDialogConfig caches a second instance per object it is
     * called on; that instance's getters only see a dialog that instance showed.
     */
    private DialogchangPWMesg dialogComm = null;

    public DialogchangPWMesg createDialogConfig() {
        if (dialogComm == null) {
            dialogComm = new DialogchangPWMesg();
        }
        return dialogComm;
    }

    public void showDialog(final Context ctx,
                           View.OnClickListener cancel_onClickListener,
                           View.OnClickListener ok_onClickListener) {
        dialog = new Dialog(ctx, R.style.ThemeDialogCustom1);
        dialog.setContentView(R.layout.dialog_chang_pw_mesg);
        et_old_mesg = (EditText) dialog.findViewById(R.id.et_old_mesg);
        et_new_mesg = (EditText) dialog.findViewById(R.id.et_new_mesg);
        et_new_mesg2 = (EditText) dialog.findViewById(R.id.et_new_mesg2);
        TextView tv_cancel = (TextView) dialog.findViewById(R.id.tv_cancel);
        TextView tv_ok = (TextView) dialog.findViewById(R.id.tv_ok);
        tv_cancel.setOnClickListener(cancel_onClickListener);
        tv_ok.setOnClickListener(ok_onClickListener);
        et_old_mesg.setFocusable(true);
        et_old_mesg.setFocusableInTouchMode(true);
        et_old_mesg.requestFocus();
        // The keyboard is requested 200 ms later so the dialog and its field have been laid out
        // first; showing it immediately can be ignored. The Timer is cancelled once the task runs.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // run executes on the Timer's background thread, not the UI thread.
                timer.cancel();
                InputMethodManager inputManager =
                        (InputMethodManager)ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(et_old_mesg, InputMethodManager.SHOW_FORCED);
            }
        }, 200);
        dialog.show();
    }

    public void dismissDialog() {
        dialog.dismiss();
    }

    /**
     * Returns an empty string until showDialog has been called; after dismissal the stored fields
     * still hold the typed text, so the OK listener can read them either before or after
     * dismissDialog.
     */
    public String getOldPw() {
        String pw = "";
        if (et_old_mesg != null) {
            pw = et_old_mesg.getText().toString();
        }
        return pw;
    }
    public String getNewPW() {
        String pw = "";
        if (et_new_mesg != null) {
            pw = et_new_mesg.getText().toString();
        }
        return pw;
    }
    public String getNewPW2() {
        String pw = "";
        if (et_new_mesg2 != null) {
            pw = et_new_mesg2.getText().toString();
        }
        return pw;
    }
}
