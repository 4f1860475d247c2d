/*
 * Reserves a band above the first row of each tag group and paints the tag into it. getItemOffsets
 * and onDraw both ask isGroupStart, so the band made for a row is the one painted. datas must be
 * in the adapter's order, since adapter positions index into it.
 */
package com.belsato.hapseemate.ui.old.index;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * Draws the index letter as a header above the first row of each letter group of a list.
 */
public class SuspensionDecoration extends RecyclerView.ItemDecoration {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int headerHeight;
    private List<? extends BaseIndexPinyinBean> datas;

    public SuspensionDecoration(Context context, List<? extends BaseIndexPinyinBean> datas) {
        this.datas = datas;
        float density = context.getResources().getDisplayMetrics().density;
        // 28 dp in pixels; at density 3 this gives 84 px.
        headerHeight = (int) (28 * density);
        paint.setTextSize(14 * context.getResources().getDisplayMetrics().scaledDensity);
    }

    public SuspensionDecoration setmDatas(List<? extends BaseIndexPinyinBean> datas) {
        this.datas = datas;
        return this;
    }

    private boolean isGroupStart(int position) {
        // Out-of-range positions, such as -1 for a view with no adapter position, and rows whose
        // isShowSuspension is false get no band.
        if (datas == null || position < 0 || position >= datas.size() || !datas.get(position).isShowSuspension()) {
            return false;
        }
        // A row starts a group when it is the first row or its tag differs from the row before.
        return position == 0 || !datas.get(position).getBaseIndexTag().equals(datas.get(position - 1).getBaseIndexTag());
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (isGroupStart(parent.getChildAdapterPosition(view))) {
            outRect.set(0, headerHeight, 0, 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (isGroupStart(position)) {
                // The band fills the offset reserved above the child, from its top minus
                // headerHeight down to its top.
                int bottom = child.getTop();
                paint.setColor(Color.LTGRAY);
                c.drawRect(parent.getPaddingLeft(), bottom - headerHeight, parent.getWidth() - parent.getPaddingRight(), bottom, paint);
                paint.setColor(Color.DKGRAY);
                c.drawText(datas.get(position).getBaseIndexTag(), parent.getPaddingLeft() + headerHeight / 2f,
                        bottom - headerHeight / 3f, paint);
            }
        }
    }
}
