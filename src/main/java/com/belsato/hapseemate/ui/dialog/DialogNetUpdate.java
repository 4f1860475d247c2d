/*
 * Builds and shows a non-cancelable dialog from the dl_guide_net_update layout in one of two
 * forms. showDialog shows a title, a message, an optional network detail line and a version list
 * backed by NetUpdateChooseAdapter; in a nonzero mode it turns confirm into a two-step flow that
 * ends by posting an Opera.CameraUpdate event. showDialogComfirm reuses the layout, hides the
 * title and button rows and shows a single-button result panel. Both store the new Dialog in the
 * dialog field, which dismissDialog and dialogIsNotNull read.
 */
package com.belsato.hapseemate.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belsato.hapseemate.R;
import com.belsato.hapseemate.ui.adapter.NetUpdateChooseAdapter;
import com.belsato.hapseemate.ui.other.fragmentation.event.EventBusBox;
import com.belsato.own.app.Opera;
import com.belsato.own.box.IoCtrl;
import com.belsato.own.md.net.NetVersionBean;

import java.util.List;

/*
 * action: 版本更新 弹窗
 */
public class DialogNetUpdate {

    private Dialog dialog;
    private DialogNetUpdate dialogComm = null;
    RecyclerView recyclerView;
    NetUpdateChooseAdapter adapter;

    /**
     * Returns the DialogNetUpdate kept in dialogComm and creates it on the first call, so later
     * calls on the same receiver return that object rather than the receiver.
     */
    public DialogNetUpdate createDialogConfig() {
        if (dialogComm == null) {
            dialogComm = new DialogNetUpdate();
        }
        return dialogComm;
    }


    /**
     * Each call replaces the dialog field with a fresh Dialog. In mode 0 confirm just runs
     * confirmListener. Any other mode needs context to be an Activity, because the second confirm
     * step casts it for EventBusBox.
     */
    public void showDialog(Context context, List<NetVersionBean> netVersions, String title, String netMes, String mesg,
                           String cancleStr, String sureStr, int mode, View.OnClickListener cancleListener, View.OnClickListener confirmListener) {
        dialog = new Dialog(context, R.style.ThemeDialogCustom1);
        //调用setContentView()方法，需要在show之前
        dialog.setContentView(R.layout.dl_guide_net_update);
        TextView titleV = dialog.findViewById(R.id.tv_title);
        TextView msgV = dialog.findViewById(R.id.tv_mesg);
        TextView netIndicateTv = dialog.findViewById(R.id.tv_meg_detail);
        TextView cancel = dialog.findViewById(R.id.btn_update_cancle);
        TextView sure = dialog.findViewById(R.id.btn_update_sure);
        recyclerView = dialog.findViewById(R.id.rv);
        adapter = new NetUpdateChooseAdapter(netVersions);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(adapter);
        titleV.setText(title);
        msgV.setText(mesg);
        cancel.setText(cancleStr);
        sure.setText(sureStr);
        // Cancel only runs the caller's listener, and the dialog is made non-cancelable below, so
        // closing it is left to that listener or to dismissDialog.
        cancel.setOnClickListener(cancleListener);
        if (TextUtils.isEmpty(netMes)) {
            netIndicateTv.setVisibility(View.GONE);
        } else {
            netIndicateTv.setVisibility(View.VISIBLE);
            netIndicateTv.setText(netMes);
        }
        if (mode == 0) {
            sure.setOnClickListener(confirmListener);
        } else {
            sure.setOnClickListener(v -> {

                // The message view's visibility marks the step. The first tap hides the message
                // and detail and reveals the version list under a new title, so a gone msgV means
                // the list is showing.
                if (msgV.getVisibility() == View.VISIBLE) {
                    titleV.setText(R.string.dialog_choose_homebase_title);
                    msgV.setVisibility(View.GONE);
                    netIndicateTv.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                } else {
                    // On the second step, with no selection in the adapter, a prompt is shown and
                    // the dialog stays open; otherwise the update event is posted and the dialog
                    // closes.
                    if (!adapter.isChooseByList()) {
                        IoCtrl.showMesg(context, context.getString(R.string.choose_net_update));
                        return;
                    }
                    EventBusBox.getDefault((Activity) context).post(new Opera.CameraUpdate());
                    dismissDialog();
                }

            });

        }


        dialog.setCancelable(false);
        try {
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Needs one of the show methods to have run first, since dialog starts out null;
     * dialogIsNotNull lets callers check.
     */
    public void dismissDialog() {
        dialog.dismiss();
    }

    public boolean dialogIsNotNull() {
        return (dialog != null);
    }

    public void showDialogComfirm(Context context, String msg, String sureStr, View.OnClickListener confirmListener) {
        dialog = new Dialog(context, R.style.ThemeDialogCustom1);
        //调用setContentView()方法，需要在show之前
        dialog.setContentView(R.layout.dl_guide_net_update);
        LinearLayout ll_title = dialog.findViewById(R.id.ll_title);
        LinearLayout ll_update_bottom = dialog.findViewById(R.id.ll_update_bottom);
        LinearLayout ll_upsuccess = dialog.findViewById(R.id.upsuccess);
        TextView text_msg = dialog.findViewById(R.id.text_msg);
        Button btn_sure = dialog.findViewById(R.id.btn_sure);
        ll_title.setVisibility(View.GONE);
        ll_update_bottom.setVisibility(View.GONE);
        ll_upsuccess.setVisibility(View.VISIBLE);
        text_msg.setText(msg);
        // The text is set before this check, so an empty msg ends with the view hidden. An empty
        // sureStr keeps the layout's own button text.
        if (TextUtils.isEmpty(msg)) {
            text_msg.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(sureStr)) {
            btn_sure.setText(sureStr);
        }

        btn_sure.setOnClickListener(v -> {

            // The dialog is dismissed before confirmListener runs, and only while it is showing,
            // so a tap after dismissal does nothing. confirmListener must be non-null.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
                confirmListener.onClick(v);
            }

        });


        dialog.setCancelable(false);
        try {
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
