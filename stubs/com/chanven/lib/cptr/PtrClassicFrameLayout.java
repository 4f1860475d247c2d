// Stand-in for the cptr pull-to-refresh library (com.chanven.lib.cptr): adds load-more when the content is pushed up at its end.
package com.chanven.lib.cptr;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.chanven.lib.cptr.loadmore.OnLoadMoreListener;

public class PtrClassicFrameLayout extends PtrFrameLayout {
    private OnLoadMoreListener loadMoreListener;
    private boolean loadMoreEnable;
    private boolean loadingMore;
    private boolean hasMore = true;

    public PtrClassicFrameLayout(Context context) {
        super(context);
    }

    public PtrClassicFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLoadMoreEnable(boolean enable) {
        loadMoreEnable = enable;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
    }

    public void loadMoreComplete(boolean hasMore) {
        this.hasMore = hasMore;
        loadingMore = false;
    }

    @Override
    void onRelease(float upward) {
        View content = getChildCount() > 0 ? getChildAt(0) : null;
        boolean atEnd = content == null || !content.canScrollVertically(1);
        // In this stub, load-more starts only when the finger is lifted after pushing the
        // content's end up past the pull threshold, not merely on scrolling to the end.
        if (loadMoreEnable && hasMore && !loadingMore && loadMoreListener != null && atEnd && upward > getThreshold()) {
            loadingMore = true;
            loadMoreListener.loadMore();
        }
    }
}
