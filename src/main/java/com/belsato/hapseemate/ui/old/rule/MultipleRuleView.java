/*
 * Draws a scrollable multiplier ruler, vertical or horizontal, and reports the tick left under a
 * fixed center pointer after a drag. Ticks sit space pixels apart along the scroll axis. The
 * view's own scroll offset moves the ticks, while onDraw places the pointer and highlighted label
 * at the matching content position, so the two stay aligned. Touch events drag the scroll offset;
 * on release the offset is snapped to a tick, clamped to the ruler ends and turned back into a
 * tick index for the listener. onMeasure derives the baseline from half the height and repositions
 * the ruler from the stored number, so direction, range and number should be set before layout.
 */
package com.belsato.hapseemate.ui.old.rule;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

/**
 * 选择倍数的尺子
 */
public class MultipleRuleView extends View {
    /**
     * Used for the pointer line; its color matches txtZPaint so the pointer and the selected label
     * read as one.
     */
    private Paint centerLinePaint;
    private Paint grayLinePaint;
    private Paint txtPaint;
    private Paint txtZPaint;
    private Context mContext;
    /**
     * Raw sizes from the last measure specs; height also bounds the tick-drawing checks in both
     * orientations.
     */
    private int height, width;
    private int space = 30;//刻度间隙
    /**
     * Tick index that onMeasure positions the ruler on; updated by setNumber, setValue and each
     * completed drag.
     */
    private int number;//当前多倍
    private int startValue = 0;//最小值
    private int endValue = 90;//最大值
    /**
     * The initial 100 lies past endValue and acts as a marker in onMeasure: until something sets
     * it, the ruler opens at its endValue end.
     */
    private int value = 100;//当前选中的刻度值
    private int interval = 10;//间隔
    private int textOffset = 10;//刻度到文字偏移量
    /**
     * Any value other than 1 is treated as vertical.
     */
    private int screen = 0;//竖直屏 0 横向屏 1
    private int maxScaleLength = 40;//最高刻度的长度
    private int midScaleLength = 30;//中刻度的长度
    private int minScaleLength = 20;//最小刻度的长度

    /**
     * Half the height. That value minus its remainder modulo space is how far the pointer sits
     * from the scroll origin: with height 500, 250 - 10 = 240.
     */
    private int BASELINE_OFFSET;//基准线偏移量（高度的一半）
    private int currentOffset;//滑动时的偏移量

    //滑动后输出当前对应的刻度给本类外部调用
    private ScaleCallback mListener;

    /**
     * Without a listener, a finished drag neither updates value and number nor calls back, because
     * computeAndCallback does all of that only when one is set.
     */
    public void setRuleListener(ScaleCallback listener) {
        this.mListener = listener;
    }

    private Scroller mScroller;
    private VelocityTracker mVelocityTracker;
    private boolean isFastScroll;
    private int mMinimumVelocity, mMaximumVelocity;
    private int touchSlop;
    private float mLastXY;

    public MultipleRuleView(Context context) {
        this(context, null);
    }

    public MultipleRuleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        this.mContext = context;
        //中心线
        centerLinePaint = new Paint();
        centerLinePaint.setAntiAlias(true);
        centerLinePaint.setColor(Color.parseColor("#FD6400"));
        centerLinePaint.setStrokeWidth(5);
        //灰色刻度线
        grayLinePaint = new Paint();
        grayLinePaint.setAntiAlias(true);
        grayLinePaint.setColor(Color.parseColor("#979797"));
        grayLinePaint.setStrokeWidth(3);
        //刻度文字（0.9x）
        txtPaint = new Paint();
        txtPaint.setAntiAlias(true);
        txtPaint.setColor(Color.parseColor("#979797"));
        txtPaint.setTextSize(30);
        //当前刻度的文字
        txtZPaint = new Paint();
        txtZPaint.setAntiAlias(true);
        txtZPaint.setColor(Color.parseColor("#FD6400"));
        txtZPaint.setTextSize(40);

        // Density-scaled platform limits; the maximum caps the velocity measured on release.
        mScroller = new Scroller(mContext);
        final ViewConfiguration configuration = ViewConfiguration.get(mContext);
        touchSlop = configuration.getScaledTouchSlop();
        mMinimumVelocity = configuration.getScaledMinimumFlingVelocity();
        mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        width = MeasureSpec.getSize(widthMeasureSpec);
        height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        BASELINE_OFFSET = height / 2;

        // Both orientations compute the same targets. With height 500 and the default range,
        // MAX_ITEM = 90*30 - 250 + 10 = 2460, which onDraw turns into a pointer at 2460 + 240 =
        // 2700, tick 90. With number 30, MIN_ITEM = 660 puts the pointer on tick 30.
        if (screen == 1) {//横屏
            int tmp;
            //滑动范围
            int MIN_ITEM = (number - startValue) * space - BASELINE_OFFSET + BASELINE_OFFSET % space;
            if (MIN_ITEM % space != 0) {
                MIN_ITEM -= MIN_ITEM % space;
            }
            int MAX_ITEM = (endValue - startValue) * space - BASELINE_OFFSET + BASELINE_OFFSET % space;
            // value keeps its initial 100 only while nothing has changed it. In that case the
            // ruler opens at endValue; otherwise it opens at number.
            if (value == 100) {
                tmp = MAX_ITEM;
            } else {
                tmp = MIN_ITEM;
            }
            setScrollTo(tmp);
        } else {//竖向滑动
            int tmp;
            //滑动范围
            int MIN_ITEM = (number - startValue) * space - BASELINE_OFFSET + BASELINE_OFFSET % space;
            if (MIN_ITEM % space != 0) {
                MIN_ITEM -= MIN_ITEM % space;
            }
            int MAX_ITEM = (endValue - startValue) * space - BASELINE_OFFSET + BASELINE_OFFSET % space;
            if (value == 100) {
                tmp = MAX_ITEM;
            } else {
                tmp = MIN_ITEM;
            }
            setScrollTo(tmp);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Holds the full cross-axis size; each use halves it to center the ticks across the ruler.
        int midX = getMeasuredWidth();
        // Pointer position in content coordinates: the scroll offset plus the baseline rounded
        // down to a multiple of space, so a tick-aligned scroll keeps the pointer exactly on a
        // tick.
        int scrollY = getScrollY() + BASELINE_OFFSET - (BASELINE_OFFSET % space);
        if (screen == 1) {//横屏
            midX = getMeasuredHeight();
            scrollY = getScrollX() + BASELINE_OFFSET - (BASELINE_OFFSET % space);
        }
        int scaleLength;
        if (screen != 1) {//竖直屏幕画布
            for (int i = startValue; i < endValue + 1; i++) {
                scaleLength = minScaleLength;
                // Every interval-th tick is longest and labelled, multiples of 5 get the middle
                // length, and the rest the shortest. Lengths are half-extents, so a major tick
                // spans 80 pixels.
                if (i % interval == 0) {// 整数刻度
                    scaleLength = maxScaleLength;
                    // The label of the tick under the pointer is skipped here because the
                    // highlighted label is drawn in its place below.
                    if (((i - startValue) * space > 0 || (i - startValue) * space < height) && scrollY != (i - startValue) * space) {
                        // Vertical labels run in reverse, so i=0 reads (90+10)*0.1 = 10.0x and
                        // i=90 reads 1.0x, formatted to one decimal.
                        canvas.drawText(String.format("%.1f", ((endValue + 10) - i) * 0.1) + "x", midX / 2 - scaleLength * 2 - maxScaleLength, (i - startValue) * space + textOffset, txtPaint);
                    }
                } else if (i % 5 == 0) {// 5的倍数刻度值（中刻度）
                    scaleLength = midScaleLength;
                }
                if ((i - startValue) * space > 0 || (i - startValue) * space < height) {
                    canvas.drawLine(midX / 2 - scaleLength, (i - startValue) * space, midX / 2 + scaleLength, (i - startValue) * space, grayLinePaint);//画刻度线
                }

                //根据不同的值显示
                if (scrollY >= i * space && scrollY < i * space + 30) {
                    // The highlighted label is drawn for the tick whose 30-pixel band contains the
                    // pointer. It sits at the pointer rather than at the tick, so between ticks it
                    // follows the drag.
                    canvas.drawText(String.format("%.1f", ((endValue + 10) - i) * 0.1) + "x", midX / 2 - maxScaleLength * 2 - maxScaleLength - 18, scrollY + textOffset, txtZPaint);
                }
            }
            // Drawn after the loop so it sits over the tick lines.
            canvas.drawLine(midX / 2 - maxScaleLength - 5, scrollY, midX / 2 + maxScaleLength + 5, scrollY, centerLinePaint);//画中心横线
        } else {// 横屏时的滑动刻度尺子
            for (int i = startValue; i < endValue + 1; i++) {
                scaleLength = minScaleLength;
                if (i % interval == 0) {// 整数刻度
                    scaleLength = maxScaleLength;
                    if (((i - startValue) * space > 0 || (i - startValue) * space < height) && scrollY != (i - startValue) * space) {
                        // Horizontal labels run forward: i=0 reads (0+10)*0.1 = 1.0x and i=90
                        // reads 10.0x. Each is drawn above its tick, with x shifted back by
                        // textOffset.
                        canvas.drawText(String.format("%.1f", (i + 10) * 0.1) + "x", (i - startValue) * space - textOffset, midX / 2 - scaleLength * 2, txtPaint);
                    }
                } else if (i % 5 == 0) {// 5的倍数刻度值（中刻度）
                    scaleLength = midScaleLength;
                }
                if ((i - startValue) * space > 0 || (i - startValue) * space < height) {
                    canvas.drawLine((i - startValue) * space, midX / 2 - scaleLength, (i - startValue) * space, midX / 2 + scaleLength, grayLinePaint);//画刻度线
                }
                //根据不同的值显示
                if (scrollY >= i * space && scrollY < i * space + 30) {
                    canvas.drawText(String.format("%.1f", (i + 10) * 0.1) + "x", scrollY - textOffset, midX / 2 - maxScaleLength * 2, txtZPaint);
                }
            }
            // Its half-length is 50 pixels, 10 more than a major tick, so it stands out past every
            // tick.
            canvas.drawLine(scrollY, midX / 2 - maxScaleLength - 10, scrollY, midX / 2 + maxScaleLength + 10, centerLinePaint);//画中心线
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A tracker is obtained on the first event of a gesture and recycled on ACTION_UP, so all
        // events of one gesture feed the same tracker.
        obtainVelocityTracker();
        if (mVelocityTracker != null) {
            mVelocityTracker.addMovement(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (screen == 1) {//横屏
                    mLastXY = event.getX();
                } else {
                    mLastXY = event.getY();
                }
                // Stops any running scroller animation so a touch halts motion at once.
                mScroller.forceFinished(true);
                break;
            case MotionEvent.ACTION_MOVE:

                isFastScroll = false;
                float currentY = event.getY();
                int offsetY = getScrollY();
                if (screen == 1) {//横屏
                    currentY = event.getX();
                    offsetY = getScrollX();
                }
                // Positive when the finger moves down or right; subtracting it from the scroll
                // offset makes the ticks follow the finger. mLastXY is then advanced so each move
                // applies only its own delta.
                currentOffset = (int) (currentY - mLastXY);
                // The drag moves the ruler only while the current offset is within the allowed
                // range. Once it goes past an end, later moves are clamped back into the range.
                // Because the check uses the position before the move, a single move can still
                // overshoot slightly.
                if (offsetY >= -BASELINE_OFFSET && offsetY <= (endValue - startValue) * space - BASELINE_OFFSET + BASELINE_OFFSET % space) {
                    setScrollTo(offsetY - currentOffset);
                } else {
                    setScrollTo(Math.max(-BASELINE_OFFSET, Math.min((endValue - startValue) * space - BASELINE_OFFSET + BASELINE_OFFSET % space, offsetY - currentOffset)));
                }
                mLastXY = currentY;

                break;
            case MotionEvent.ACTION_UP:
                final VelocityTracker velocityTracker = mVelocityTracker;
                // Pixels per second, capped at mMaximumVelocity; only the Y velocity is read.
                velocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
                int initialVelocity = (int) velocityTracker.getYVelocity();
                int scrollY = getScrollY();
                if (screen == 1) {//横屏
                    scrollY = getScrollX();
                }
                // A fling above the maximum velocity only redraws. The tracker clamps to that
                // maximum, so every release takes the snapping path below.
                if (Math.abs(initialVelocity) > mMaximumVelocity) {//快速滑动
                    invalidate();
                } else {//慢慢滑动
                    // Snaps to a tick: a scroll of 673 has 673 % 30 = 13 and becomes 660. Java's
                    // remainder keeps the sign, so negative offsets round toward zero, e.g. -5
                    // becomes 0.
                    if (scrollY % space != 0) {
                        scrollY -= scrollY % space;
                    }
                    // Clamps to the ends in tick-aligned form: with height 500, -240 puts the
                    // pointer on tick 0 and 2460 puts it on tick 90.
                    if (scrollY < -BASELINE_OFFSET) {
                        scrollY = -BASELINE_OFFSET + BASELINE_OFFSET % space;
                    } else if (scrollY > (endValue - startValue) * space - BASELINE_OFFSET) {
                        scrollY = (endValue - startValue) * space - BASELINE_OFFSET + BASELINE_OFFSET % space;
                    }
                    setScrollTo(scrollY);
                    // Reports the snapped offset as a tick index.
                    computeAndCallback(scrollY);
                }
                releaseVelocityTracker();
                break;
        }
        // Consuming every event keeps the move and up events of the gesture coming to this view.
        return true;
    }

    @Override
    public void computeScroll() {
        // While the scroller is animating, mirror its current position along the active axis and
        // keep redrawing until it finishes.
        if (mScroller.computeScrollOffset()) {
            int scrollY = mScroller.getCurrY();

            if (screen == 1) {
                scrollY = mScroller.getCurrX();
            }

            setScrollTo(scrollY);
            postInvalidate();
        } else if (isFastScroll) {
            int scrollY = mScroller.getCurrY() + BASELINE_OFFSET % space;

            if (screen == 1) {
                scrollY = mScroller.getCurrX() + BASELINE_OFFSET % space;
            }

            if (scrollY % space != 0) {
                scrollY -= scrollY % space;
            }

            setScrollTo(scrollY);

            postInvalidate();
        }
    }

    /**
     * Nulling the recycled tracker lets obtainVelocityTracker fetch a fresh one for the next
     * gesture.
     */
    private void releaseVelocityTracker() {
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    private void obtainVelocityTracker() {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
    }

    /**
     * Inverts the pointer math: with scroll 660 and height 500, 660 + 250 = 910 rounds down to
     * 900, giving value 900/30 + 0 = 30, the tick onDraw shows under the pointer.
     */
    private void computeAndCallback(int scrollY) {
        if (mListener != null) {
            //区间值计算（滑动上下显示滑动大小）
            int offsetY = scrollY + BASELINE_OFFSET + 0;
            if (offsetY % space != 0) {
                offsetY -= offsetY % space;
            }
            value = offsetY / space + startValue;
            number = value;
            // allScale is the span of the range, 90 by default, and curScale is the selected
            // index.
            mListener.onRulerSelected(endValue - startValue, value);
            invalidate();
        }
    }

    /**
     * 给自定义尺子设置值
     */
    public void setNumber(int num) {
        // Only stores the index without scrolling or redrawing; the ruler moves to it on the next
        // onMeasure.
        this.number = num;
        this.value = num;
    }

    /**
     * 滑动到指定位置
     */
    public void setValue(int num) {
        this.number = num;
        this.value = num;
        // Uses the BASELINE_OFFSET from the last measure, which is 0 before the first one. A call
        // before layout therefore aligns the tick with the top or left edge until onMeasure
        // repositions it.
        int offsetY = ((num - startValue) * space) - BASELINE_OFFSET + BASELINE_OFFSET % space;

        if (offsetY % space != 0) {
            offsetY -= offsetY % space;
        }

        setScrollTo(offsetY);
    }

    /**
     * The range setters only store values. onMeasure, onDraw and the touch clamps read them later,
     * so set them before layout.
     */
    public void setMin(int min) {
        this.startValue = min;
    }

    public void setMax(int max) {
        this.endValue = max;
    }

    /**
     * Must be nonzero, since onDraw takes i % interval.
     */
    public void setInterval(int integer) {
        this.interval = integer;
    }

    public void setTextOffset(int offset) {
        this.textOffset = offset;
    }

    /**
     * Maps a scroll offset onto the active axis and leaves the other axis at 0.
     */
    public void setScrollTo(int scrollTo) {
        if (screen == 1) {
            scrollTo(scrollTo, 0);
        } else {
            scrollTo(0, scrollTo);
        }
    }

    /**
     * 1 selects horizontal. Measure, draw and touch handling all read it, so a change takes full
     * effect once the view is measured again.
     */
    public void setDirection(int direction) {
        screen = direction;
    }

    /**
     * Receives the span of the range and the selected tick index after each snapped release.
     */
    public interface ScaleCallback {
        void onRulerSelected(int allScale, int curScale);
    }


}
