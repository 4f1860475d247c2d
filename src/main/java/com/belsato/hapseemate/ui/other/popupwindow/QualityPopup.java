/*
 * Shows a two-option quality chooser inflated from popu_quality. onViewCreated binds the HD and SD
 * labels, and setViewByType marks the current choice in red_old. A tap posts a RealQualty event
 * with code 1 for HD or 2 for SD on the Activity's EventBusBox, then the popup dismisses.
 */
package com.belsato.hapseemate.ui.other.popupwindow;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.belsato.hapseemate.R;
import com.belsato.hapseemate.ui.other.fragmentation.event.EventBusBox;
import com.belsato.own.app.Opera;

import razerdp.basepopup.BasePopupWindow;

public class QualityPopup extends BasePopupWindow implements View.OnClickListener {

    Activity mContext;
    TextView tvHd;
    TextView tvSd;

    public QualityPopup(Context context) {
        super(context);
        // The cast throws ClassCastException unless the context is an Activity; the Activity is
        // kept for resources and for looking up the event bus.
        mContext = (Activity) context;
        setContentView(onCreateContentView());
    }

    public View onCreateContentView() {
        return createPopupById(R.layout.popu_quality);
    }

    @Override
    public void onViewCreated(View contentView) {
        super.onViewCreated(contentView);
        tvHd = contentView.findViewById(R.id.tv_hd);
        tvSd = contentView.findViewById(R.id.tv_sd);
        
        tvHd.setOnClickListener(this);
        tvSd.setOnClickListener(this);
    }

    /**
     * Needs tvHd and tvSd, which are only assigned in onViewCreated. Type 1 highlights HD; any
     * other value, such as 2 or 0, highlights SD.
     */
    public void setViewByType(int type) {
        if (type == 1) {
            tvHd.setTextColor( mContext.getResources().getColor(R.color.red_old));
            tvSd.setTextColor( mContext.getResources().getColor(R.color.white));
        } else {
            tvHd.setTextColor( mContext.getResources().getColor(R.color.white));
            tvSd.setTextColor( mContext.getResources().getColor(R.color.red_old));

        }

    }

    public void updateView(View view) {
        update(view);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_hd:
                // Uses the same 1 and 2 codes that setViewByType reads, so a posted choice can be
                // shown again by passing its code back.
                EventBusBox.getDefault(mContext).post(new Opera.RealQualty(1));
                dismiss();
                break;
            case R.id.tv_sd:
                EventBusBox.getDefault(mContext).post(new Opera.RealQualty(2));
                dismiss();
                break;

        }

    }


}
