/*
 * Shows a full-screen, non-cancelable device picker built from dl_gggg_select_dev.
 * SelectDevListAdapter renders the cameras, and its select callbacks enable or disable the confirm
 * button. Confirming closes the dialog and passes selectDevsTmp to the registered
 * onSureClickListener, while the close icon only dismisses. showDialog sets the dialog and adapter
 * fields, which dismissDialog, isShow and reflashData then read.
 */
package com.belsato.hapseemate.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belsato.hapseemate.R;
import com.belsato.hapseemate.ui.adapter.SelectDevListAdapter;
import com.belsato.own.md.mate.CameraMate;

import java.util.List;

public class DialogSelectDev {

    private Dialog dialog;
    private DialogSelectDev dialogComm = null;
    RecyclerView recyclerView;
    Button sureBt;
    ImageView close_it;
    SelectDevListAdapter adapter;


    /**
     * Returns the DialogSelectDev kept in dialogComm and creates it on the first call, so later
     * calls on the same receiver return that object rather than the receiver.
     */
    public DialogSelectDev createDialogConfig() {
        if (dialogComm == null) {
            dialogComm = new DialogSelectDev();
        }
        return dialogComm;
    }


    /**
     * The same selectDevsTmp list reference goes to the adapter and later to onSure, so onSure
     * sees that list object rather than a copy made here.
     */
    public void showDialog(Activity context, List<CameraMate> cameras,List<CameraMate> selectDevsTmp, String mesg) {
        dialog = new Dialog(context, R.style.DialogStyle2);
        //调用setContentView()方法，需要在show之前
        Window dialogWindow = dialog.getWindow();
        if (dialogWindow != null) {
            // Window setup runs before setContentView: no status bar, no decor padding, a
            // transparent background and a window that fills the screen.
            dialogWindow.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
            dialogWindow.getDecorView().setBackgroundColor(Color.TRANSPARENT);
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;

            // From Android 9 the window may also lay out into the display cutout on the short
            // edges, with content drawn behind the system bars.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                WindowManager.LayoutParams p = dialogWindow.getAttributes();
                p.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                dialogWindow.setAttributes(p);
                dialogWindow.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            }
            dialogWindow.setAttributes(lp);
        }

        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dl_gggg_select_dev);

        recyclerView = dialog.findViewById(R.id.rv);
        close_it = dialog.findViewById(R.id.close_it);
        sureBt = dialog.findViewById(R.id.sureBt);
        // The adapter and its button callbacks are created only when cameras has at least one
        // entry, and reflashData depends on that adapter.
        if (recyclerView != null && cameras != null && cameras.size() > 0) {
            adapter = new SelectDevListAdapter(cameras,selectDevsTmp);
            adapter.setActivity(context);
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
            recyclerView.setAdapter(adapter);
            adapter.setOnSelectDevListener(new SelectDevListAdapter.onSelectDevListener() {
                @Override
                public void canClickSure() {
                    if(sureBt!=null) {
                        sureBt.setClickable(true);
                        sureBt.setBackgroundResource(R.drawable.shape_select_dev_sure_enable);
                    }
                }

                @Override
                public void canNotClickSure() {
                    if(sureBt!=null) {
                        sureBt.setClickable(false);
                        sureBt.setBackgroundResource(R.drawable.shape_select_dev_sure_disable);
                    }
                }
            });
        }
        if(close_it!=null) {
            close_it.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissDialog();
                }
            });
        }

        if(sureBt!=null){
            sureBt.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog closes before onSure runs, so the listener sees it already
                    // dismissed. With no listener set, the tap only closes it.
                    dismissDialog();
                    if(onSureClickListener!=null){
                        onSureClickListener.onSure(selectDevsTmp);
                    }
                }
            });
        }
        // Set after the listener, which would make the button clickable again.
        // Initial state: confirm starts enabled only when at least two devices are already
        // selected.
        if(selectDevsTmp!=null&&selectDevsTmp.size()>=2){
            // For example, one preselected device leaves confirm disabled until the adapter calls
            // canClickSure.
            sureBt.setClickable(true);
            sureBt.setBackgroundResource(R.drawable.shape_select_dev_sure_enable);
        }else {
            sureBt.setClickable(false);
            sureBt.setBackgroundResource(R.drawable.shape_select_dev_sure_disable);
        }

        try {
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void dismissDialog() {
        dialog.dismiss();
    }

    /**
     * Returns false both before any showDialog call and after dismissal.
     */
    public boolean isShow(){
        if(dialog==null){
            return false;
        }

        return dialog.isShowing();
    }

    public boolean dialogIsNotNull() {
        return (dialog != null);
    }

    /**
     * Redraws every row after the caller changes the lists. It needs an adapter created by a
     * showDialog call with a non-empty cameras list.
     */
    public void reflashData(){
        adapter.notifyDataSetChanged();
    }


    /**
     * Optional; when it is null, confirming only dismisses.
     */
    onSureClickListener onSureClickListener;
    public interface onSureClickListener{
        void onSure(List<CameraMate> selectDevsTmp);
    }
    public void setOnSureClickListener(onSureClickListener onSureClickListener){
         this.onSureClickListener = onSureClickListener;
    }


}
