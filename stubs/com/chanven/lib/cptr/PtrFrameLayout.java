// Stand-in for the cptr pull-to-refresh library (com.chanven.lib.cptr): pulling the content down past a threshold, or autoRefresh(), starts a refresh.
package com.chanven.lib.cptr;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class PtrFrameLayout extends FrameLayout {
    private final List<PtrUIHandler> uiHandlers = new ArrayList<>();
    private final float threshold;
    private PtrHandler ptrHandler;
    private boolean pullToRefresh;
    private boolean refreshing;
    private float downY;

    public PtrFrameLayout(Context context) {
        this(context, null);
    }

    public PtrFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        threshold = 64 * context.getResources().getDisplayMetrics().density;
    }

    public PtrHandler getPtrHandler() {
        return ptrHandler;
    }

    public void setPtrHandler(PtrHandler handler) {
        ptrHandler = handler;
    }

    public void addPtrUIHandler(PtrUIHandler handler) {
        uiHandlers.add(handler);
    }

    /** true: the refresh starts as soon as the pull passes the threshold; false: when the finger is lifted. */
    public void setPullToRefresh(boolean pullToRefresh) {
        this.pullToRefresh = pullToRefresh;
    }

    public void autoRefresh() {
        if (refreshing) {
            return;
        }
        refreshing = true;
        for (PtrUIHandler handler : uiHandlers) {
            handler.onUIRefreshPrepare(this);
            handler.onUIRefreshBegin(this);
        }
        if (ptrHandler != null) {
            ptrHandler.onRefreshBegin(this);
        }
    }

    public void refreshComplete() {
        if (!refreshing) {
            return;
        }
        refreshing = false;
        for (PtrUIHandler handler : uiHandlers) {
            handler.onUIRefreshComplete(this);
            handler.onUIReset(this);
        }
    }

    /** A pull counts only while the content is at its top. */
    private boolean contentAtTop() {
        View content = getChildCount() > 0 ? getChildAt(0) : null;
        return content == null || !content.canScrollVertically(-1);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (pullToRefresh && event.getY() - downY > threshold && contentAtTop()) {
                    autoRefresh();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (event.getY() - downY > threshold && contentAtTop()) {
                    autoRefresh();
                    event.setAction(MotionEvent.ACTION_CANCEL); // a pull is no tap on the content
                }
                onRelease(downY - event.getY());
                break;
            default:
                break;
        }
        boolean handled = super.dispatchTouchEvent(event);
        return handled || event.getActionMasked() == MotionEvent.ACTION_DOWN; // the frame follows the whole gesture, on its content or not
    }

    /** Called when the finger is lifted; upward is how far the content was pushed up. */
    void onRelease(float upward) {
    }

    float getThreshold() {
        return threshold;
    }
}
