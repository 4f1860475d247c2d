/*
 * Draws five rows of adapter text, with the middle row (the current position) larger and black.
 * Vertical drags become whole-row steps that move the position within min..max and notify the
 * listener. setAdapter resets min, max and position from the adapter, so setMin and setMax only
 * last when called after it. scrollTo and scrollToValue move the position without the listener
 * hearing of it.
 */
package com.belsato.hapseemate.ui.other.picker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 滚轮选择器：显示 WheelAdapter 的项，上下拖动在 getMinIndex()..getMaxIndex() 之间选择
 */
public class WheelPicker extends View {
    /**
     * Rows drawn on each side of the selected one, so the view's height is split into 2 * 2 + 1 =
     * 5 equal rows.
     */
    private static final int SHOWN_ABOVE_AND_BELOW = 2;

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private WheelAdapter adapter;
    private OnValueChangeListener listener;
    private int position;
    private int min;
    private int max;
    private float lastY;
    /**
     * Upward finger travel in pixels that has not yet become whole rows; positive means moving
     * toward higher positions.
     */
    private float dragged;

    public WheelPicker(Context context) {
        this(context, null);
    }

    public WheelPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        textPaint.setColor(Color.GRAY);
        textPaint.setTextSize(16 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
        selectedPaint.setColor(Color.BLACK);
        selectedPaint.setTextSize(20 * density);
        selectedPaint.setTextAlign(Paint.Align.CENTER);
    }

    public WheelAdapter getAdapter() {
        return adapter;
    }

    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        min = adapter == null ? 0 : adapter.getMinIndex();
        max = adapter == null ? 0 : adapter.getMaxIndex();
        position = min;
        invalidate();
    }

    public void setOnValueChangeListener(OnValueChangeListener listener) {
        this.listener = listener;
    }

    /**
     * 直接跳到某一项，不通知监听器
     */
    public void scrollTo(int position) {
        this.position = position;
        invalidate();
    }

    public void scrollToValue(String value) {
        scrollTo(adapter.getPosition(value));
    }

    /** 可选范围的下限 */
    public void setMin(int min) {
        this.min = min;
    }

    /** 可选范围的上限 */
    public void setMax(int max) {
        this.max = max;
    }

    public int getPosition() {
        return position;
    }

    private float itemHeight() {
        // Kept at one pixel or more, so a view not yet laid out (height 0) never yields a zero row
        // for the drag steps; a 250 px tall view gives 50 px rows.
        return Math.max(1f, getHeight() / (2f * SHOWN_ABOVE_AND_BELOW + 1));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (adapter == null) {
            return;
        }
        float item = itemHeight();
        for (int i = -SHOWN_ABOVE_AND_BELOW; i <= SHOWN_ABOVE_AND_BELOW; i++) {
            String text = adapter.getValue(position + i);
            if (text == null || text.isEmpty()) {
                continue;
            }
            Paint paint = i == 0 ? selectedPaint : textPaint;
            // ascent is negative and descent positive, so subtracting their mean centres the
            // glyphs on the row's middle line instead of sitting them on it; row i lies i * item
            // below the view's centre.
            float y = getHeight() / 2f + i * item - (paint.ascent() + paint.descent()) / 2;
            canvas.drawText(text, getWidth() / 2f, y, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (adapter == null) {
            return super.onTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                dragged = 0;
                // Claiming the down event is what makes the view receive the move events that
                // follow.
                return true;
            case MotionEvent.ACTION_MOVE:
                dragged += lastY - event.getY();
                lastY = event.getY();
                // The int cast truncates toward zero, so with 50 px rows a 120 px upward drag
                // gives 2 steps and keeps 20 px, and a 120 px downward drag gives -2 and keeps
                // -20.
                int steps = (int) (dragged / itemHeight());
                if (steps != 0) {
                    dragged -= steps * itemHeight();
                    moveTo(position + steps);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void moveTo(int newPosition) {
        // Clamps to min..max; a drag past either end leaves the position there and, being
        // unchanged, sends no callback.
        int target = Math.max(min, Math.min(max, newPosition));
        if (target == position) {
            return;
        }
        // Read before position changes; a missing old value reaches the listener as an empty
        // string.
        String oldVal = adapter.getValue(position);
        position = target;
        invalidate();
        if (listener != null) {
            listener.onValueChange(this, oldVal == null ? "" : oldVal, adapter.getValue(target));
        }
    }

    public interface OnValueChangeListener {
        void onValueChange(WheelPicker picker, String oldVal, String newVal);
    }
}
