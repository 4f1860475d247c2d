/*
 * Draws a vertical 24-hour day strip in which each hour band is coloured by a per-hour state
 * value, with tick marks and time labels to its left, and lets the user drag over the strip to
 * pick a contiguous range of hours. The host supplies the 24-entry state list and can then write a
 * state into every selected hour through enableSelectedHours or disableSelectedHours. Touch
 * handling builds the sorted selection in selectHour, redraws, and reports the list and a y
 * position to the registered listener. Drawing and hit testing share HOUR_ZONE_MARGIN_LEFT, which
 * onDraw recomputes, and the per-hour height derived from the measured height.
 */
package com.belsato.hapseemate.ui.other;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.belsato.hapseemate.R;
import com.belsato.own.box.Utility;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 时间线选择自定义控件
 */
public class ScheduleDayLineEdit extends View {

    private static final String TAG = "ScheduleDayLine";
    public static final int ALARM_ZONE_COLOR =  Utility.getResColor(R.color.protection_content_press);
    public static final int DISABLE_ZONE_COLOR =  Utility.getResColor(R.color.protection_content_unpress);
    public static final int ENABLE_COLOR =  Utility.getResColor(R.color.alarm_selected_zone_purple);

    public static final int TIMING_ZONE_COLOR =  Utility.getResColor(R.color.timing_selected_zone);
    public static final int SHADOW_COLOR =  Utility.getResColor(R.color.shadow_color);
    /**
     * Static and rewritten by every onDraw from the measured time-label width, so isInHourZone and
     * getLineLocation use the value from the latest draw of any instance.
     */
    public static float HOUR_ZONE_MARGIN_LEFT = Utility.getResDimention(R.dimen.dp_120);
    public static final float ONE_HOUR_WIDTH = Utility.getResDimention(R.dimen.dp_100);
    /**
     * Pixel inset applied above and below each hour band, so neighbouring bands show a 4 px seam.
     */
    public static final int PADDING = 2;
    public static final float RADIUS = Utility.dip2px(12f);
    public static final float mShadowSize = Utility.getResDimention(R.dimen.dp_3);
    private boolean mIsInChoosing;
    /**
     * One state value per hour of the day; drawing needs exactly 24 entries. The list is held by
     * reference, so edits made here are visible to whoever passed it in.
     */
    private List<Integer> mHoursOfDayEnableList;
    private Path mPath;
    private Paint mPaint;

    private float mBubbleWidth;
    private float radius = Utility.getResDimention(R.dimen.dp_12);
    private Paint mDatePaint;
    /**
     * Selected hours, kept ascending and contiguous by selectHour; drawing and getSelCenter use
     * only its first and last entries.
     */
    private List<Integer> mSelList = new ArrayList<>();
    Calendar calendar = Calendar.getInstance();

    public ScheduleDayLineEdit(Context context) {
        super(context);
        initView();
    }

    public ScheduleDayLineEdit(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ScheduleDayLineEdit(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        mPaint = new Paint();
        mDatePaint = new Paint();
        mPaint.setAntiAlias(true);
        mDatePaint.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Without 24 states nothing is drawn, which also keeps getOneHourHeight from returning 0
        // below.
        if (null == mHoursOfDayEnableList || 24 != mHoursOfDayEnableList.size()) {
            Log.e(TAG, "(onDraw) --- null == mHoursOfDayEnableList || 24 != mHoursOfDayEnableList.size()");
            return;
        }
        int oneHourHeight = getOneHourHeight();

        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        DateFormat timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT);
        float hourTextSize = Utility.getResDimention(R.dimen.dp_12);
        // 根据时间文本宽度计算时间区域的左边距
        calendar.clear();
        calendar.set(2020, 4, 30, 0, 0);
        // The band starts after the label column: measured width of a short-format time, plus the
        // label's left padding, plus a fixed gap. mDatePaint still carries the settings from the
        // previous draw at this point, since it is reset further down.
        HOUR_ZONE_MARGIN_LEFT = (int) mDatePaint.measureText(timeFormat.format(calendar.getTime())) + hourTextSize + Utility.getResDimention(R.dimen.dp_30);
        // 画时间区域
        resetPaint(mPaint);

        int start, end;
        for (int i = 0; i < mHoursOfDayEnableList.size(); i++) {
            start = i * oneHourHeight;

            // State 0 draws the disabled colour and 15 the alarm colour; any other value leaves
            // the paint colour as it was for the previous hour, or the reset default for hour 0.
            if (0 == mHoursOfDayEnableList.get(i)) {
                mPaint.setColor(DISABLE_ZONE_COLOR);
            } else if(15 == mHoursOfDayEnableList.get(i)){
                mPaint.setColor(ALARM_ZONE_COLOR);
            }

            end = start + oneHourHeight;
            canvas.drawRect(HOUR_ZONE_MARGIN_LEFT, start+PADDING, HOUR_ZONE_MARGIN_LEFT + ONE_HOUR_WIDTH,
                    end-PADDING, mPaint);
        }

        // 画已选区域
        if (null != mSelList && mSelList.size() > 0) {
            float lineWidth = Utility.getResDimention(R.dimen.dp_2);
            float gap = lineWidth / 2;
            // The outline spans from the top of the first selected hour to the bottom of the last,
            // pulled in by half the stroke so it stays inside; e.g. hours [3,4,5], 50 px hours and
            // a 4 px line give top 152 and bottom 298.
            float top = mSelList.get(0) * oneHourHeight + gap;
            float bottom = (mSelList.get(mSelList.size() - 1) + 1) * oneHourHeight - gap;
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(lineWidth);
            mPaint.setColor(Utility.getResColor(R.color.protection_content_select));

            canvas.drawRect(HOUR_ZONE_MARGIN_LEFT, top, HOUR_ZONE_MARGIN_LEFT + ONE_HOUR_WIDTH, bottom, mPaint);
        }

        Integer endOfHour = null;
        float startY, endY;

        // 画小时刻度
        for (int i = 0; i < 25; i++) {
            // 25 ticks mark hour boundaries 0 to 24; every sixth is a major tick, drawn black,
            // longer and dp_1 wide instead of 2 px.
            endOfHour = (i % 6 == 0) ? 1 : null;
            mPaint.setColor(null == endOfHour?Utility.getResColor(R.color.protection_content_unpress):Utility.getResColor(R.color.black));

            endY = HOUR_ZONE_MARGIN_LEFT - Utility.getResDimention(R.dimen.dp_7);
            startY = endY - Utility.getResDimention(null == endOfHour ? R.dimen.dp_10: R.dimen.dp_17);
            start = i * oneHourHeight;

            mPaint.setStrokeWidth(null == endOfHour?2:Utility.getResDimention(R.dimen.dp_1));
            // startY and endY are x positions here: each tick is a horizontal line at the hour
            // boundary, ending dp_7 left of the band.
            canvas.drawLine(startY, start, endY, start, mPaint);
        }

        // 画时间
        resetPaint(mDatePaint);

        float datePaddingLeft = hourTextSize;
        float textSize = Utility.sp2px(11);
        mDatePaint.setColor(0xFF333333);
        mDatePaint.setTextSize(textSize);

        calendar.set(2020, 4, 30, 0, 0);
        // The first label's baseline sits one text height down so it is not clipped at the top;
        // the middle labels are shifted down by half the text size to sit roughly centred on their
        // ticks, and the last sits on the bottom boundary.
        canvas.drawText("00:00", datePaddingLeft, textSize, mDatePaint);
        calendar.set(2020, 4, 30, 6, 0);
        float v = textSize / 2;
        canvas.drawText("06:00", datePaddingLeft, 6*oneHourHeight + v, mDatePaint);
        calendar.set(2020, 4, 30, 12, 0);
        canvas.drawText("12:00", datePaddingLeft, 12*oneHourHeight + v , mDatePaint);
        calendar.set(2020, 4, 30, 18, 0);
        canvas.drawText("18:00", datePaddingLeft, 18*oneHourHeight + v, mDatePaint);
        calendar.set(2020, 4, 30, 24, 0);
        canvas.drawText("24:00", datePaddingLeft, 24*oneHourHeight , mDatePaint);
    }

    public int[] getLineLocation() {
        int[] location = new int[2];
        this.getLocationInWindow(location);
        int left = (int) (location[0] + HOUR_ZONE_MARGIN_LEFT);
        int top = location[1] + PADDING;
        // Returns left, top, right and bottom of the hour band in window coordinates, inset by
        // PADDING vertically.
        return new int[]{ left, top, (int) (location[0] + HOUR_ZONE_MARGIN_LEFT + ONE_HOUR_WIDTH), location[1] + getOneHourHeight() * 24 - PADDING};
    }

    /**
     * Integer division: a measured height of 1210 gives 50 px per hour, leaving 10 px unused at
     * the bottom. Returns 0 until 24 states are set.
     */
    public int getOneHourHeight() {
        if (null != mHoursOfDayEnableList && mHoursOfDayEnableList.size() == 24)
            return getMeasuredHeight() / mHoursOfDayEnableList.size();
        else
            return 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A press inside the band restarts the selection; returning false for a press
                // elsewhere means no further events of that gesture reach this view.
                if (isInHourZone(event.getX(), event.getY())) {
                    mSelList.clear();
                    mIsInChoosing = true;
                    selectHour(event.getY());
                    // Keeps a scrolling parent from taking over the drag while hours are being
                    // chosen.
                    getParent().requestDisallowInterceptTouchEvent(true);
                } else {
                    return false;
                }
                break;

            case MotionEvent.ACTION_MOVE:
                if (mIsInChoosing) {
                    selectHour(event.getY());
                } else {
                    return false;
                }
                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                mIsInChoosing = false;
                // Hands touch interception back to the parent once the gesture ends or is
                // cancelled.
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
            default:
                break;
        }
        return true;
    }

    private boolean isInHourZone(float x, float y) {
        // Only the x range is tested; y values outside the 24 hours are dropped in selectHour.
        return x > HOUR_ZONE_MARGIN_LEFT && x < HOUR_ZONE_MARGIN_LEFT + ONE_HOUR_WIDTH;
    }

    private void selectHour(float touchY) {
        // 获取点击位置所在的小时数值： 0 - 23
        int touchHour = (int) (touchY / getOneHourHeight());

        // Hours already selected are ignored, so dragging back inside the range never shrinks it;
        // only a new press clears it.
        if (touchHour < 0 || touchHour >= 24 || mSelList.contains(touchHour)) {
            return;
        }
        // Inserts before the first larger hour to keep the list ascending; the append below covers
        // a new maximum.
        for (int i = 0; i < mSelList.size(); i++) {
            if (mSelList.get(i) > touchHour) {
                mSelList.add(i, touchHour);
                break;
            }
        }
        if (!mSelList.contains(touchHour)) {
            mSelList.add(touchHour);
        }
        // 保证已选小时连续
        if (mSelList.size() > 1) {
            int last = mSelList.get(mSelList.size() - 1);
            int start = mSelList.get(0);
            // Fills gaps left by a fast drag: [2,3] plus 6 gives size 3 against a span of 5, so
            // the list becomes [2,3,4,5,6].
            if (mSelList.size() != last - start + 1) {
                mSelList.clear();
                for (int i = start; i <= last; i++) {
                    mSelList.add(i);
                }
            }
        }

        invalidate();

        if (null != mOnSelHourChangeListener) {
            // The listener receives the live selection list itself, not a copy.
            mOnSelHourChangeListener.onSelHourChange(mSelList, getSelCenter());
        }
    }

    /**
     * Writes the given state into each selected hour that lies within the state list; onDraw
     * colours 0 and 15 specially. Needs the state list to be set.
     */
    public void enableSelectedHours(int enabled) {
        for (int i = 0; i < mSelList.size(); i++) {
            Integer j = mSelList.get(i);
            if (j >= 0 && j < mHoursOfDayEnableList.size()) {
                mHoursOfDayEnableList.set(mSelList.get(i), enabled);
            }
        }

        invalidate();
    }

    /**
     * Same as enableSelectedHours(0).
     */
    public void disableSelectedHours() {
        for (int i = 0; i < mSelList.size(); i++) {
            Integer j = mSelList.get(i);
            if (j >= 0 && j < mHoursOfDayEnableList.size()) {
                mHoursOfDayEnableList.set(mSelList.get(i), 0);
            }
        }

        invalidate();
    }

    private OnSelHourChangeListener mOnSelHourChangeListener;

    public void setOnSelHourChangeListener(OnSelHourChangeListener l) {
        mOnSelHourChangeListener = l;
    }

    public interface OnSelHourChangeListener {
        void onSelHourChange(List<Integer> hourList, int selCenterY);
    }

    private void resetPaint(Paint paint) {
        paint.reset();
        paint.setAntiAlias(true);
    }

    /**
     * 返回饱和度增加、亮度降低后的颜色
     */
    public static int getDarkerColor(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        // Raises saturation and lowers value by 0.1 each in HSV space.
        hsv[1] += 0.1f;
        hsv[2] -= 0.1f;
        return Color.HSVToColor(hsv);
    }

    public List<Integer> getHoursOfDayEnableList() {
        return mHoursOfDayEnableList;
    }

    public void setHoursOfDayEnableList(List<Integer> hoursOfDayEnableList) {
        mHoursOfDayEnableList = hoursOfDayEnableList;
    }

    public void setSelList(List<Integer> selList) {
        // Replaces the selection by reference; it should be ascending and contiguous, since
        // drawing and getSelCenter read only its ends.
        mSelList = selList;
    }

    public int getSelCenter() {
        int selCenterY = getMeasuredHeight() / 2;
        int oneHourHeight = getOneHourHeight();
        if (mSelList.size() > 0 && mSelList.size() <= 24) {
            // Midpoint of the top edges of the first and last selected hours, e.g. [3,5] at 50 px
            // gives (150+250)/2 = 200; with no selection it stays at half the view height.
            selCenterY = (mSelList.get(0) * oneHourHeight + mSelList.get(mSelList.size() - 1) * oneHourHeight) / 2;
        }
        return selCenterY;
    }

    public List<Integer> getSelList() {
        return mSelList;
    }

    public float getBubbleRectWidth() {
        return mBubbleWidth;
    }
}
