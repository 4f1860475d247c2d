/*
 * Offers the same HD/SD chooser built from popu_quality. Each choice is posted as a RealQQQualty
 * event that also carries the type string passed to the constructor. Tapping HD posts code 1,
 * tapping SD posts code 2, and the popup then dismisses.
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

public class QualityPopupQQ extends BasePopupWindow implements View.OnClickListener {

    Activity mContext;
    TextView tvHd;
    TextView tvSd;
    /**
     * Passed unchanged into every posted event; the popup never reads it otherwise.
     */
    String mtype;

    public QualityPopupQQ(Context context, String type) {
        super(context);
        // The context must be an Activity or this cast throws ClassCastException.
        mContext = (Activity) context;
        mtype = type;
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

    public void setViewByType(int type) {
        // Only type 1 highlights HD; every other value highlights SD. The labels are assigned in
        // onViewCreated, so call this only after that.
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
                // mtype is forwarded as it was given, including null.
                EventBusBox.getDefault(mContext).post(new Opera.RealQQQualty(1,mtype));
                dismiss();
                break;
            case R.id.tv_sd:
                EventBusBox.getDefault(mContext).post(new Opera.RealQQQualty(2,mtype));
                dismiss();
                break;

        }

    }


}
