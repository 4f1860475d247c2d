// Stand-in for GestureViewBinder (com.jarvislau.destureviewbinder): pinch in a group zooms its target view (1x-4x), a drag pans the zoomed view, a tap is reported.
package com.jarvislau.destureviewbinder;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;

public class GestureViewBinder {
    private static final float MAX_SCALE = 4f;

    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;
    private ViewGroup group;
    private View target;
    private float scale = 1f;
    private boolean fullGroup;
    private OnScaleListener listener;

    private GestureViewBinder(Context context, ViewGroup group, View target) {
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                scale = Math.max(1f, Math.min(MAX_SCALE, scale * detector.getScaleFactor()));
                GestureViewBinder.this.target.setScaleX(scale);
                GestureViewBinder.this.target.setScaleY(scale);
                pan(0, 0);
                if (listener != null) {
                    listener.onScale(scale);
                }
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (listener != null) {
                    listener.onSingleTapUp();
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (scale > 1f) {
                    pan(-distanceX, -distanceY);
                }
                return true;
            }
        });
        changeTargetView(context, group, target);
    }

    public static GestureViewBinder bind(Context context, ViewGroup group, View target) {
        return new GestureViewBinder(context, group, target);
    }

    public void changeTargetView(Context context, ViewGroup group, View target) {
        if (this.target != null) {
            this.target.setScaleX(1f);
            this.target.setScaleY(1f);
            this.target.setTranslationX(0);
            this.target.setTranslationY(0);
        }
        this.group = group;
        this.target = target;
        scale = 1f;
        group.setOnTouchListener((v, event) -> onTouch(event));
    }

    /** true: the zoomed view may pan as far as it covers the whole group; false: only within its own size. */
    public void setFullGroup(boolean fullGroup) {
        this.fullGroup = fullGroup;
    }

    public void setOnScaleListener(OnScaleListener listener) {
        this.listener = listener;
    }

    private boolean onTouch(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        if (!scaleDetector.isInProgress()) {
            gestureDetector.onTouchEvent(event);
        }
        if (scale == 1f && event.getPointerCount() == 1 && listener != null) {
            listener.onOtherEvent(event);
        }
        return true;
    }

    /** Moves the zoomed view by dx, dy, kept so that its edges stay outside the group (full group) or its own frame. */
    private void pan(float dx, float dy) {
        float frameWidth = fullGroup ? group.getWidth() : target.getWidth();
        float frameHeight = fullGroup ? group.getHeight() : target.getHeight();
        float maxX = Math.max(0, (target.getWidth() * scale - frameWidth) / 2);
        float maxY = Math.max(0, (target.getHeight() * scale - frameHeight) / 2);
        target.setTranslationX(clamp(target.getTranslationX() + dx, maxX));
        target.setTranslationY(clamp(target.getTranslationY() + dy, maxY));
    }

    private static float clamp(float value, float limit) {
        return Math.max(-limit, Math.min(limit, value));
    }

    public interface OnScaleListener {
        void onScale(float scale);

        void onSingleTapUp();

        void onOtherEvent(MotionEvent event);
    }
}
