/*
 * Shows a device update progress dialog and then its outcome. showDialog builds the dialog and
 * resets the bar to 0 out of max. setProgress then moves the bar and prints a whole-number
 * percentage, and complite swaps the progress panel for a result message and an OK button.
 * setProgressMax, setProgress, dismissDialog and isShow read the dialog field directly, so they
 * need showDialog to have been called first. onCancelXListener hears about the close icon and
 * about confirming a failed update.
 */
package com.belsato.hapseemate.ui.dialog.old;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belsato.hapseemate.R;

public class DialogDevUpdateProgress {
    private Dialog dialog;
    /**
     * Not static, so createDialogConfig caches the new object only on the instance it is called
     * on.
     */
    private DialogDevUpdateProgress dialogComm=null;
    /**
     * onCancelX fires when the close icon is pressed; onDismiss fires when OK is pressed after a
     * failed update.
     */
    onCancelXListener onCancelXListener;

    public DialogDevUpdateProgress createDialogConfig(){
        if(dialogComm==null){
            dialogComm = new DialogDevUpdateProgress();
        }
        return dialogComm;
    }

    public boolean dialogIsNotNull(){
        // True from the first showDialog onward; dismissDialog does not clear the field, so it
        // stays true after the dialog closes.
        return dialog==null?false:true;
    }

    public void setOnCancelXListener(DialogDevUpdateProgress.onCancelXListener onCancelXListener){
        this.onCancelXListener = onCancelXListener;
    }

    public void showDialog(Context context, int max){

        dialog = new Dialog(context, R.style.ThemeDialogCustom1);
        dialog.setContentView(R.layout.dl_guide_dev_update_progress);

        ImageView dumpx = dialog.findViewById(R.id.dumpx);
        dumpx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog closes before the listener runs, so the listener sees it already
                // dismissed.
                dialog.dismiss();
                if(onCancelXListener!=null)onCancelXListener.onCancelX();

            }
        });
        // Has to come after setContentView, because it looks up the progress views inside the
        // dialog.
        setProgressMax(max);
        dialog.setCancelable(false);
        try {
            // An exception thrown by show is printed and swallowed; the dialog field is still set.
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void  dismissDialog(){
        dialog.dismiss();
    }

    //设置最大的进度
    public void setProgressMax( int max){
        ProgressBar pb = dialog.findViewById(R.id.upProgress);
        // Resets progress before changing the max, and the label returns to 0% to match.
        pb.setProgress(0);
        pb.setMax(max);
        TextView tv = dialog.findViewById(R.id.progressT);
        tv.setText("0%");
    }
    //设置当前的进度
    public void setProgress(int progress){
        ProgressBar pb = dialog.findViewById(R.id.upProgress);
        pb.setProgress(progress);
        TextView tv = dialog.findViewById(R.id.progressT);
        // Float division keeps the fraction: progress 37 of max 150 gives 24.67, and the int cast
        // truncates it to 24%.
        float p = (float)progress/(float)pb.getMax()*100;
        int pi = (int) p;
        tv.setText(pi+"%");
    }

    public boolean isShow(){
        return dialog.isShowing();
    }

    public void complite(boolean is , Context context){
        // Does nothing when no dialog exists or it has already closed, so a late result cannot
        // reopen it.
        if(dialog==null)return;
        if(!dialog.isShowing())return;

        LinearLayout upting = dialog.findViewById(R.id.upting);
        LinearLayout uptip = dialog.findViewById(R.id.uptip);
        upting.setVisibility(View.GONE);
        uptip.setVisibility(View.VISIBLE);

        // A copy of the outcome for the OK button listener; true shows update_s, false shows
        // update_n in the delete color.
        boolean iss = is;

        if(iss) {
            TextView tv_s = dialog.findViewById(R.id.tip_new);
            tv_s.setText(context.getString(R.string.update_s));
        }else{
            TextView tv = dialog.findViewById(R.id.tip_new);
            tv.setText(context.getString(R.string.update_n));
            tv.setTextColor(context.getResources().getColor(R.color.default_delete));
        }

        Button cle = dialog.findViewById(R.id.btn_update_sure);
        cle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(dialog==null)return;
                if(dialog.isShowing()){
                    // After success, OK just closes the dialog; after a failure, onDismiss is
                    // called before it closes.
                    if(iss==true){

                    }else{
                        if (onCancelXListener!=null)onCancelXListener.onDismiss();
                    }
                    dialog.dismiss();
                }

            }
        });

    }

    public interface onCancelXListener {
        void onCancelX();
        void onDismiss();
    }
}
