/*
 * Shows a device share dialog with a text field and two access-level radio buttons, and tracks the
 * chosen level in the access field. The caller's OK and cancel listeners are expected to read
 * getInputVal and getAccess, and to close the dialog with dismissDialog. When maxaccess is 1,
 * access is forced to 1: clicking the second option re-checks the first and shows share_limited_1.
 * For any other maxaccess, either option can be chosen. createDialogConfig caches its object per
 * instance, because dialogComm is not static.
 */
package com.belsato.hapseemate.ui.dialog.old;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.belsato.hapseemate.R;
import com.belsato.own.box.IoCtrl;

public class DialogDeviceShareMesg {
    private Dialog dialog;
    private DialogDeviceShareMesg dialogComm;

    private EditText et_input_some = null;
    private RadioButton rbtn_access_1;
    private RadioButton rbtn_access_2;
    /**
     * Starts at 2 and is not reset by later showDialog calls, except to 1 when maxaccess is 1; a
     * value chosen earlier carries over otherwise.
     */
    private int access = 2;


    public DialogDeviceShareMesg createDialogConfig(){
        if(dialogComm==null)dialogComm = new DialogDeviceShareMesg();
        return dialogComm;
    }

    public void showDialog(Context ctx,
                           String TV_title,
                           String BS_text,
                           String BN_text,
                           int maxaccess,
                           View.OnClickListener aa,
                           View.OnClickListener bb) {

        dialog = new Dialog(ctx, R.style.ThemeDialogCustom1);
        dialog.setContentView(R.layout.dialog_device_share_mesg);


        TextView tv_title = dialog.findViewById(R.id.tv_title);
        TextView ok = dialog.findViewById(R.id.tv_ok);
        TextView canle = dialog.findViewById(R.id.tv_cancel);
        et_input_some = dialog.findViewById(R.id.et_input_some);
        rbtn_access_1 = dialog.findViewById(R.id.rbtn_access_1);
        rbtn_access_2 = dialog.findViewById(R.id.rbtn_access_2);


        if(maxaccess==1){
            access=1;
            rbtn_access_1.setChecked(true);
            // In the limited mode the second option's left drawable is replaced with
            // btn_add_device_ch.
            Drawable store_ch1 = ctx.getResources().getDrawable(R.drawable.btn_add_device_ch);
            rbtn_access_2.setCompoundDrawablesWithIntrinsicBounds(store_ch1, null, null, null);
            rbtn_access_2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Re-checking the first button fires its change listener below, which keeps
                    // access at 1.
                    rbtn_access_1.setChecked(true);
                    rbtn_access_2.setChecked(false);
                    IoCtrl.showMesg2(ctx,ctx.getString(R.string.share_limited_1));
                }
            });
        }else{
            // Only in the unrestricted mode can checking the second option set access to 2.
            rbtn_access_2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    if(b){

                        access=2;
                    }
                }
            });
        }

        // Registered in both modes, so checking the first option always sets access to 1.
        rbtn_access_1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(b)access=1;
            }
        });


        tv_title.setText(TV_title);
        ok.setText(BS_text);
        canle.setText(BN_text);
        ok.setOnClickListener(aa);
        canle.setOnClickListener(bb);
        // Outside touches are ignored, but the back press still cancels the dialog.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

    }

    public void  dismissDialog() {
        dialog.dismiss();
    }

    public String getInputVal() {
        // Returns the trimmed text, or an empty string if showDialog has never run.
        if(et_input_some!=null)return et_input_some.getText().toString().trim();
        else return "";
    }

    public int getAccess() {
        return access;
    }
}
