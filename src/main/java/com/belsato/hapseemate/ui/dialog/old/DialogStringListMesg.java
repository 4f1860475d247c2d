/*
 * Shows a single-choice list dialog whose rows come from a caller-supplied list of
 * MoreServiceDetailBean, and hands the chosen row to buyService when OK is pressed. Tapping a row
 * records its position and marks only that bean as checked, so the caller's list itself is
 * changed. OK then reports that position, while Cancel or an empty choice just closes the dialog.
 * The shared instance from createDialogConfig has an empty buyService, so callers that need the
 * result subclass it. When video_SHARE is 1, row 1 cannot be newly chosen.
 */
package com.belsato.hapseemate.ui.dialog.old;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belsato.hapseemate.R;
import com.belsato.hapseemate.ac.HostSetting00Activity;
import com.belsato.hapseemate.ui.adapter.old.SelectSoundAdapter;
import com.belsato.own.box.IoCtrl;
import com.belsato.own.md.old.MoreServiceDetailBean;
import com.kyleduo.switchbutton.SwitchButton;

import java.util.List;

/**
 *  选项列表选择提示框
 */
public abstract class DialogStringListMesg{

    private Dialog dialog;
    /**
     * Shared instance built as an anonymous subclass whose buyService does nothing.
     */
    private static DialogStringListMesg dialogComm = null;

    /**
     * 选项列表
     */
    private SelectSoundAdapter adapter;
    private ListView lv_sound;
    private TextView tv_title;
    /**
     * 点击的选项位置
     */
    private int service_postion = -1;
    private RelativeLayout rl_motion_alarm;
    private SwitchButton switchalarm;
    /**
     * When 1, row 1 may not be newly chosen; both the row click and OK handlers check it.
     */
    public int video_SHARE=0;
    /**
     * Records whether row 1 was checked when a mode-3 dialog opened; other modes leave the
     * previous value in place.
     */
    private boolean isCheck1 = false;
    public static DialogStringListMesg createDialogConfig() {
        if (dialogComm == null) {
            dialogComm = new DialogStringListMesg() {
                @Override
                public void buyService(MoreServiceDetailBean messageBean, int position) {

                }
            };

        }
        return dialogComm;
    }

    /**
     * Presets the position OK will report, so OK calls buyService with it even if no row is
     * tapped.
     */
    public void setCurindex(int curindex, int tem_fl) {
        service_postion = curindex;
    }
    /**
     * tv_title is assigned in showDialog, so this works only after a dialog has been shown.
     */
    public void setTv_title(String content) {
        tv_title.setText(content);
    }
    /**
     * power_valildity 决定标题：1 充值，2 移动侦测，3 录像模式，4 扬声器，5 麦克风，6 双光设置
     */
    public void showDialog(final Context ctx, final List<MoreServiceDetailBean> ls,
                           final int power_valildity) {
        dialog = new Dialog(ctx, R.style.ThemeDialogCustom1);
        dialog.setContentView(R.layout.dialog_sound_mesg);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // Each show replaces the dialog field, so the identity check keeps an older
                // dialog's dismissal from clearing the selection made in the current one.
                if (dialogInterface == dialog) {
                    service_postion = -1;
                }
            }
        });
        lv_sound = (ListView) dialog.findViewById( R.id.lv_sound);
        tv_title = (TextView) dialog.findViewById( R.id.tv_titel);
        rl_motion_alarm = (RelativeLayout) dialog.findViewById(R.id.rl_motion_alarm);
        switchalarm = (SwitchButton) dialog.findViewById(R.id.switch_alarm);
        // Values outside 1 to 6 leave the title from the layout.
        if (power_valildity == 1) {
            tv_title.setText(R.string.chongzhi);
        } else if (power_valildity == 2) {
            tv_title.setText(R.string.host_setting_motion);
        }else if (power_valildity == 3) {
            tv_title.setText(R.string.host_setting_recode_mode);
        }else if (power_valildity == 4) {
            tv_title.setText(R.string.host_setting_loudspeaker);
        }
        else if (power_valildity == 5) {
            tv_title.setText(R.string.host_setting_mic);
        }else if (power_valildity == 6) {
            tv_title.setText(R.string.host_dual_light_setting);
        }

        //记录第二项原本是否选中
        if (power_valildity == 3){
            if (ls.size()>1) {
                isCheck1 = ls.get(1).isCheck;
            }
        }
        adapter = new SelectSoundAdapter(ctx, ls,power_valildity);
        lv_sound.setAdapter(adapter);
        lv_sound.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                //点击选项
                if (video_SHARE == 1&&position == 1 && !isCheck1){
                    IoCtrl.showMesg2(ctx,ctx.getString(R.string.share_limited_1));
                    return;
                }
                service_postion = position;
                // Single choice: every bean is rewritten so only the tapped one stays checked,
                // then the adapter redraws.
                for (int i = 0; i < ls.size(); i++) {
                    ls.get(i).setIsCheck(i == position);
                }
                adapter.notifyDataSetChanged();
            }
        });
        TextView tv_cancel = (TextView) dialog.findViewById( R.id.tv_cancel);
        TextView tv_ok = (TextView) dialog.findViewById( R.id.tv_ok);
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        tv_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //用户没有选择选项时
                if (service_postion == -1) {
                    dialog.dismiss();
                } else {
                    if (power_valildity == 2) {
                        // Only the motion-detection mode copies the switch state, into a static
                        // field on HostSetting00Activity.
                        HostSetting00Activity.islinkalarm = switchalarm.isChecked();
                    }
                    // Row 1 can still reach this point when it was preset by setCurindex or was
                    // already checked; with video_SHARE 1 it is refused here with the same
                    // message.
                    if (video_SHARE == 1 && service_postion == 1){
                        IoCtrl.showMesg2(ctx,ctx.getString(R.string.share_limited_1));
                    }else {
                        buyService(ls.get(service_postion),service_postion);
                    }
                    // buyService has already read the position when dismissing triggers the
                    // listener that resets it to -1.
                    dialog.dismiss();
                }
            }
        });
        dialog.show();
    }

    /**
     * Needs a prior showDialog call.
     */
    public void dismissDialog() {
        dialog.dismiss();
    }


    public abstract void buyService(MoreServiceDetailBean messageBean, int position);
}
