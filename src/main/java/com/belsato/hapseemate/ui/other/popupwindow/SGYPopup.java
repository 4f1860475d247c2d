/*
 * Presents a popup from popu_shuangguangyuan with five selectable labels: hw, qc and zn, plus auto
 * and close. onViewCreated binds every label and divider, and setViewByType colors the active
 * option cloud_jin. switchMini narrows the visible list to the auto and close pair, and
 * setViewBackground swaps in the popu_bg image. Each tap posts a RealSGY event with a code from 1
 * to 5 on the Activity's EventBusBox and dismisses the popup. Every view field is null until
 * onViewCreated runs, so the other methods must come after it.
 */
package com.belsato.hapseemate.ui.other.popupwindow;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belsato.hapseemate.R;
import com.belsato.hapseemate.ui.other.fragmentation.event.EventBusBox;
import com.belsato.own.app.Opera;

import razerdp.basepopup.BasePopupWindow;

public class SGYPopup extends BasePopupWindow implements View.OnClickListener {
    Activity mContext;
    TextView tv_hw;
    TextView tv_qc;
    TextView tv_zn;
    TextView tv_auto;
    LinearLayout linear_layout;
    TextView tv_qc_line;
    TextView tv_auto_line;
    TextView tv_zn_line;
    TextView tv_close;
    TextView tv_close_line;
    private boolean isHave45;

    public SGYPopup(Context context) {
        super(context);
        // The cast throws ClassCastException unless an Activity is passed in.
        mContext = (Activity) context;
        setContentView(onCreateContentView());

    }

    public View onCreateContentView() {
        return createPopupById(R.layout.popu_shuangguangyuan);
    }

    @Override
    public void onViewCreated(View contentView) {
        super.onViewCreated(contentView);
        tv_hw = contentView.findViewById(R.id.tv_hw);
        tv_qc = contentView.findViewById(R.id.tv_qc);
        tv_zn = contentView.findViewById(R.id.tv_zn);
        tv_zn_line = contentView.findViewById(R.id.tv_zn_line);
        tv_qc_line = contentView.findViewById(R.id.tv_qc_line);
        tv_auto_line = contentView.findViewById(R.id.tv_auto_line);
        tv_auto = contentView.findViewById(R.id.tv_auto);
        tv_close_line = contentView.findViewById(R.id.tv_close_line);
        tv_close = contentView.findViewById(R.id.tv_close);
        // linear_layout is held only so that setViewBackground can change its background.
        linear_layout = contentView.findViewById(R.id.linear_layout);
        tv_hw.setOnClickListener(this);
        tv_qc.setOnClickListener(this);
        tv_zn.setOnClickListener(this);
        tv_auto.setOnClickListener(this);
        tv_close.setOnClickListener(this);
    }

    /**
     * Codes 1 to 3 form one group: they recolor hw, qc and zn so that exactly one is cloud_jin,
     * and they leave auto and close untouched. Codes 4 and 5 do the same for the auto/close pair
     * and leave the first group as it was. Any other value changes nothing. Example: type 5 turns
     * close cloud_jin and auto white.
     */
    public void setViewByType(int type) {
        if (type == 1) {
            tv_hw.setTextColor(mContext.getResources().getColor(R.color.cloud_jin));
            tv_qc.setTextColor(mContext.getResources().getColor(R.color.white));
            tv_zn.setTextColor(mContext.getResources().getColor(R.color.white));

        } else if (type == 2) {
            tv_hw.setTextColor(mContext.getResources().getColor(R.color.white));
            tv_qc.setTextColor(mContext.getResources().getColor(R.color.cloud_jin));
            tv_zn.setTextColor(mContext.getResources().getColor(R.color.white));
        } else if (type == 3) {
            tv_hw.setTextColor(mContext.getResources().getColor(R.color.white));
            tv_qc.setTextColor(mContext.getResources().getColor(R.color.white));
            tv_zn.setTextColor(mContext.getResources().getColor(R.color.cloud_jin));
        }else if (type == 4) {
            tv_auto.setTextColor(mContext.getResources().getColor(R.color.cloud_jin));
            tv_close.setTextColor(mContext.getResources().getColor(R.color.white));
        }else if (type == 5) {
            tv_auto.setTextColor(mContext.getResources().getColor(R.color.white));
            tv_close.setTextColor(mContext.getResources().getColor(R.color.cloud_jin));
        }
    }

    public void setViewBackground() {
        linear_layout.setBackground(mContext.getResources().getDrawable(R.mipmap.popu_bg));
    }

    public void updateView(View view) {
        update(view);
    }

    @Override
    public void onClick(View v) {
        // The posted code for each label equals the code setViewByType uses to highlight it. Taps
        // on any other view fall to default and do nothing.
        switch (v.getId()) {
            case R.id.tv_hw:
                EventBusBox.getDefault(mContext).post(new Opera.RealSGY(1));
                dismiss();
                break;
            case R.id.tv_qc:
                EventBusBox.getDefault(mContext).post(new Opera.RealSGY(2));
                dismiss();
                break;
            case R.id.tv_zn:
                EventBusBox.getDefault(mContext).post(new Opera.RealSGY(3));
                dismiss();
                break;
            case R.id.tv_auto:
                EventBusBox.getDefault(mContext).post(new Opera.RealSGY(4));
                dismiss();
                break;
            case R.id.tv_close:
                EventBusBox.getDefault(mContext).post(new Opera.RealSGY(5));
                dismiss();
                break;
            default:
                break;


        }
    }

    /**
     * Hides the hw, qc and zn labels and the qc and zn dividers, and shows auto and close with
     * their dividers. After this only codes 4 and 5 can come from a tap, since GONE views receive
     * no clicks.
     */
    public void switchMini() {
        tv_zn.setVisibility(View.GONE);
        tv_zn_line.setVisibility(View.GONE);
        tv_hw.setVisibility(View.GONE);
        tv_qc_line.setVisibility(View.GONE);
        tv_qc.setVisibility(View.GONE);
        tv_zn.setVisibility(View.GONE);
        tv_zn_line.setVisibility(View.GONE);
        tv_close_line.setVisibility(View.VISIBLE);
        tv_close.setVisibility(View.VISIBLE);

        tv_auto.setVisibility(View.VISIBLE);
        tv_auto_line.setVisibility(View.VISIBLE);


    }

}
