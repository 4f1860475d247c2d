/*
 * Keeps one current time in seconds of the day, clamped to 0..86399, and draws everything relative
 * to it. xOf places any time by its distance from the current time, so the centre line always
 * marks the current time and dragging shifts the time rather than the view. One-finger moves
 * change the time through setCurrentTime and report it to the listener. A two-finger pinch changes
 * only the scale, and lifting reports the final time.
 */
package com.belsato.hapseemate.ui.old.rule;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 回放时间轴：一天 0..86399 秒，中线为当前时间，录像段画成色块，左右拖动选时间
 */
public class TimeRuleView extends View {
    private static final int MAX_TIME = 24 * 60 * 60 - 1;
    /** 每像素代表的秒数（缩放前） */
    private static final float SECONDS_PER_PX = 30f;

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint partPaint = new Paint();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint centerPaint = new Paint();

    private List<TimePart> timePartList = new ArrayList<>();
    private int currentTime;
    private OnTimeChangedListener listener;
    private float lastX;
    private float scale = 1f;
    private final ScaleGestureDetector scaleDetector;
    /** 手指拖动中为 true */
    public boolean isMoving;

    public TimeRuleView(Context context) {
        this(context, null);
    }

    public TimeRuleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        linePaint.setColor(Color.GRAY);
        linePaint.setStrokeWidth(density);
        partPaint.setColor(0x8000A0E9);
        textPaint.setColor(Color.GRAY);
        textPaint.setTextSize(10 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
        centerPaint.setColor(0xFFFF7F00);
        centerPaint.setStrokeWidth(2 * density);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The pixels per second follow scale / SECONDS_PER_PX, so the clamp keeps the
                // ruler between 120 s per px at 0.25 and 1 s per px at 30.
                scale = Math.max(0.25f, Math.min(30f, scale * detector.getScaleFactor()));
                if (listener != null) {
                    listener.onScale(scale);
                }
                invalidate();
                return true;
            }
        });
    }

    public static String formatTimeHHmmss(int timeValue) {
        // 3725 gives 01:02:05.
        return String.format(Locale.US, "%02d:%02d:%02d", timeValue / 3600, timeValue / 60 % 60, timeValue % 60);
    }

    public void setTimePartList(List<TimePart> timePartList) {
        // A null list becomes an empty one, so onDraw can loop without a check.
        this.timePartList = timePartList == null ? new ArrayList<>() : timePartList;
        postInvalidate();
    }

    public void setCurrentTime(int currentTime) {
        this.currentTime = Math.max(0, Math.min(MAX_TIME, currentTime));
        postInvalidate();
    }

    public int getCurrentTime() {
        return currentTime;
    }

    public void setOnTimeChangedListener(OnTimeChangedListener listener) {
        this.listener = listener;
    }

    private float xOf(int time) {
        // At scale 1, a time one hour after the current one sits 3600 / 30 = 120 px right of the
        // centre.
        return getWidth() / 2f + (time - currentTime) * scale / SECONDS_PER_PX;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int h = getHeight();
        for (TimePart part : timePartList) {
            canvas.drawRect(xOf(part.startTime), 0, xOf(part.endTime), h, partPaint);
        }
        // A tick every 600 s, running up to 86400 so the end of the day gets a mark too; ticks
        // outside the width are skipped.
        for (int time = 0; time <= MAX_TIME + 1; time += 600) {
            float x = xOf(time);
            if (x < 0 || x > getWidth()) {
                continue;
            }
            boolean hour = time % 3600 == 0;
            canvas.drawLine(x, 0, x, hour ? h / 3f : h / 6f, linePaint);
            if (hour) {
                // The modulo draws 86400 as 00:00, and substring keeps only the HH:mm part.
                canvas.drawText(formatTimeHHmmss(time % (MAX_TIME + 1)).substring(0, 5), x, h - textPaint.descent(), textPaint);
            }
        }
        canvas.drawLine(getWidth() / 2f, 0, getWidth() / 2f, h, centerPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        // While two fingers are down only the scale changes; resetting lastX keeps the first
        // one-finger move after a pinch from jumping by the whole pinch distance.
        if (event.getPointerCount() > 1) {
            lastX = event.getX();
            return true;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                isMoving = true;
                return true;
            case MotionEvent.ACTION_MOVE:
                // Dragging right moves the time back: 10 px at scale 1 is 300 s earlier, and
                // setCurrentTime clamps the result to the day.
                setCurrentTime(currentTime - (int) ((event.getX() - lastX) * SECONDS_PER_PX / scale));
                lastX = event.getX();
                if (listener != null) {
                    listener.onTimeChanged(currentTime);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Cleared on cancel as well as on lift, so a move cut off by the parent does not
                // leave the flag set.
                isMoving = false;
                if (listener != null) {
                    listener.onTimeChangeEnd(currentTime);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    /**
     * 一段录像，单位为当天的秒数
     */
    public static class TimePart {
        public int startTime;
        public int endTime;
        public int eventtype;
    }

    public interface OnTimeChangedListener {
        /** 拖动中 */
        void onTimeChanged(int newTimeValue);

        /** 双指缩放 */
        void onScale(float newScale);

        /** 松手 */
        void onTimeChangeEnd(int newTimeValue);
    }
}
