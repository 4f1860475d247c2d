/*
 * Reuses the popu_shuangguangyuan layout but binds only the hw, qc and zn labels, offering three
 * choices. A tap posts a RealQQSGY event holding the choice code, 1 to 3, and the type string from
 * the constructor. It then calls the optional ItemClick listener with the same code and dismisses
 * the popup. setViewByType highlights the current choice in cloud_jin, and setViewBackground swaps
 * the container to popu_bg.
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

public class SGYQQPopup extends BasePopupWindow implements View.OnClickListener {
    Activity mContext;
    TextView tv_hw;
    TextView tv_qc;
    TextView tv_zn;
    LinearLayout linear_layout;
    String mtype;
    /**
     * Optional listener that the caller sets directly. When it is null, taps only post the event
     * and dismiss.
     */
    public ItemClick itemClick;
    /**
     * Receives the same 1 to 3 code that is posted in the event.
     */
    public interface ItemClick{
        public void onItemClick(int appType);
    }

    public SGYQQPopup(Context context, String type) {
        super(context);
        // The context must be an Activity or this cast throws ClassCastException.
        mContext = (Activity) context;
        mtype = type;
        setContentView(onCreateContentView());
    }

    public View onCreateContentView() {
        return createPopupById(R.layout.popu_shuangguangyuan);
    }

    @Override
    public void onViewCreated(View contentView) {
        super.onViewCreated(contentView);
        linear_layout = contentView.findViewById(R.id.linear_layout);
        tv_hw = contentView.findViewById(R.id.tv_hw);
        tv_qc = contentView.findViewById(R.id.tv_qc);
        tv_zn = contentView.findViewById(R.id.tv_zn);
        tv_hw.setOnClickListener(this);
        tv_qc.setOnClickListener(this);
        tv_zn.setOnClickListener(this);

    }

    /**
     * Codes 1, 2 and 3 color hw, qc and zn respectively in cloud_jin and the other two white. Any
     * other value, such as 4, leaves the colors unchanged. The labels must already be bound by
     * onViewCreated.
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
        switch (v.getId()) {
            case R.id.tv_hw:
                // The event is posted before the listener runs, and both happen before dismiss.
                EventBusBox.getDefault(mContext).post(new Opera.RealQQSGY(1,mtype));
                if (itemClick != null){
                    itemClick.onItemClick(1);
                }
                dismiss();
                break;
            case R.id.tv_qc:
                EventBusBox.getDefault(mContext).post(new Opera.RealQQSGY(2,mtype));
                if (itemClick != null){
                    itemClick.onItemClick(2);
                }
                dismiss();
                break;
            case R.id.tv_zn:
                EventBusBox.getDefault(mContext).post(new Opera.RealQQSGY(3,mtype));
                if (itemClick != null){
                    itemClick.onItemClick(3);
                }
                dismiss();
                break;
            default:
                break;


        }
    }


}
