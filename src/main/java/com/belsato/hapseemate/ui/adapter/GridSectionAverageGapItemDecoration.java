package com.belsato.hapseemate.ui.adapter;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Even gaps in a sectioned grid (sizes in dp): half the horizontal gap on each side of a cell and
 * the vertical gap below it; section header rows get the section edge padding instead.
 */
public class GridSectionAverageGapItemDecoration extends RecyclerView.ItemDecoration {

    private final float gapHorizontalDp;
    private final float gapVerticalDp;
    private final float sectionEdgeHPaddingDp;
    private final float sectionEdgeVPaddingDp;

    public GridSectionAverageGapItemDecoration(float gapHorizontalDp, float gapVerticalDp, float sectionEdgeHPaddingDp, float sectionEdgeVPaddingDp) {
        this.gapHorizontalDp = gapHorizontalDp;
        this.gapVerticalDp = gapVerticalDp;
        this.sectionEdgeHPaddingDp = sectionEdgeHPaddingDp;
        this.sectionEdgeVPaddingDp = sectionEdgeVPaddingDp;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        float density = parent.getResources().getDisplayMetrics().density;
        RecyclerView.Adapter<?> adapter = parent.getAdapter();
        int position = parent.getChildAdapterPosition(view);
        if (adapter != null && position >= 0 && adapter.getItemViewType(position) == 1) {
            int h = Math.round(sectionEdgeHPaddingDp * density);
            int v = Math.round(sectionEdgeVPaddingDp * density);
            outRect.set(h, v, h, v);
        } else {
            int half = Math.round(gapHorizontalDp * density / 2);
            outRect.set(half, 0, half, Math.round(gapVerticalDp * density));
        }
    }
}
