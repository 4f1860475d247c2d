/*
 * Keeps a one-row footer that both shows and drives the load-more state. The footer's click
 * listener and onScroll both go through startLoadMore, which switches to loading only when loading
 * is enabled and no load is running. Only stopLoadMore or turning loading off brings the state
 * back to normal. showFooter is where the footer's visibility and text are made to follow pullLoad
 * and footerState.
 */
package com.belsato.hapseemate.ui.old.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belsato.hapseemate.R;

/**
 * A list that loads more at its end: a footer row starts the load when tapped, or by itself
 * (auto load) when the last row comes into view. Footer states: 0 normal, 2 loading; the load
 * ends with stopLoadMore(). Refresh from the top is told to the listener by refresh().
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

    public static final int STATE_NORMAL = 0;
    public static final int STATE_LOADING = 2;

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    private IXListViewListener listener;
    private final TextView footer;
    private int footerState = STATE_NORMAL;
    /**
     * Decides whether the footer shows and whether a load can start; set by setPullLoadEnable.
     */
    private boolean pullLoad;
    private boolean autoLoad;
    private boolean pullRefresh;
    private String refreshTime = "";

    public XListView(Context context) {
        this(context, null);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        footer = new TextView(context);
        footer.setGravity(Gravity.CENTER);
        footer.setPadding(0, 24, 0, 24);
        footer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        setOnScrollListener(this);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The footer is added once, before the adapter is set, and is not selectable, so repeated
        // setAdapter calls keep a single footer.
        if (getFooterViewsCount() == 0) {
            addFooterView(footer, null, false);
        }
        super.setAdapter(adapter);
        showFooter();
    }

    public void setXListViewListener(IXListViewListener listener) {
        this.listener = listener;
    }

    public void setPullLoadEnable(boolean enable) {
        pullLoad = enable;
        // Turning loading off also resets the state, so a later enable starts from normal rather
        // than loading.
        if (!enable) {
            footerState = STATE_NORMAL;
        }
        showFooter();
    }

    public void setAutoLoadEnable(boolean enable) {
        autoLoad = enable;
    }

    public void setPullRefreshEnable(boolean enable) {
        pullRefresh = enable;
    }

    public void setRefreshTime(String time) {
        refreshTime = time;
    }

    public int getFooterViewState() {
        return footerState;
    }

    /** Pull from the top: tells the listener when refresh is on. */
    public void refresh() {
        if (pullRefresh && listener != null) {
            listener.onRefresh();
        }
    }

    public void stopRefresh() {
    }

    public void stopLoadMore() {
        footerState = STATE_NORMAL;
        showFooter();
    }

    private void startLoadMore() {
        // onScroll fires again on each scroll step while the end is visible, so this check keeps
        // onLoadMore from being called again until stopLoadMore.
        if (!pullLoad || footerState == STATE_LOADING) {
            return;
        }
        footerState = STATE_LOADING;
        showFooter();
        if (listener != null) {
            listener.onLoadMore();
        }
    }

    private void showFooter() {
        footer.setVisibility(pullLoad ? VISIBLE : GONE);
        footer.setText(footerState == STATE_LOADING ? R.string.dialog_loading : R.string.p5_load_more);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // totalItemCount includes the footer, so requiring more items than footers skips an empty
        // list. The end is reached when the first visible index plus the visible count covers
        // every item, e.g. 10 + 5 >= 15.
        if (autoLoad && totalItemCount > getFooterViewsCount() && firstVisibleItem + visibleItemCount >= totalItemCount) {
            startLoadMore();
        }
    }
}
