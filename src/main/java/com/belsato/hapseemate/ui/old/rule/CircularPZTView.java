/*
 * Implements an eight-way touch joystick: a handle bitmap is drawn over a background bitmap and
 * follows the finger's offset from where it first touched, clamped to a circle, and the angle of
 * that offset picks one of eight directions. The direction goes to delegate as soon as a drag
 * first leaves a 40-pixel dead zone, then a Timer repeats it every 200 ms until the finger lifts.
 * On lift the handle recentres and DirectionNone is sent. Each new direction replaces the
 * background with a direction-specific image chosen by orientation. onSizeChanged has to run
 * before touches, since it sets the centre, radius and rest offset.
 */
package com.belsato.hapseemate.ui.old.rule;

import static com.belsato.hapseemate.ui.old.rule.CircularPZTView.CarViewDirection.*;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;

import com.belsato.hapseemate.R;

import java.util.Timer;
import java.util.TimerTask;

public class CircularPZTView extends View {

    /**
     * DirectionNone is the resting state, set at construction and again on every release or
     * cancel.
     */
    public enum CarViewDirection {
        DirectionUp, //上
        DirectionUpRight, //上 斜右
        DirectionRight, //右
        DirectionDownRight, //右下
        DirectionDown,  //下
        DirectionDownLeft, //左下
        DirectionLeft,   //左
        DirectionUpLeft, //左上
        DirectionNone  //无方向
    }

    private int radius;//整个圆的半径
    private int dragLength;//拖拽图像的中心点到背景图中心点的距离
    private Paint paint;
    /**
     * Set to the view's centre in onSizeChanged; the handle returns here on release.
     */
    private PointF curCenterPoint = new PointF();
    private Bitmap dragBitmap;
    //背景图片
    private Bitmap curBitmap;

    /**
     * Top-left corner at which the handle bitmap is drawn, not its centre.
     */
    private PointF dragImage = new PointF();
    /**
     * lastX and lastY hold the ACTION_DOWN position and are not updated on moves, so every offset
     * is measured from the first touch point.
     */
    private float lastX;
    private float lastY;
    public TimerTask timerTask;
    public Timer timer;
    /**
     * Default 1 matches Configuration.ORIENTATION_PORTRAIT, so the portrait images are used until
     * setOrientation says otherwise.
     */
    private int orientation = 1;
    private CarViewDirection directionType = DirectionNone;
    /**
     * Resource ids written as a side effect of directionJoystickPoint and decoded afterwards in
     * feedbackDragPoint; only the field for the current orientation is updated.
     */
    private int directionImage;
    private int directionLandImage;

    public interface CarViewDirectionListener {
        public void joystickType(CarViewDirection type);
    }

    public CarViewDirectionListener delegate;


    public CircularPZTView(Context context) {
        super(context);
        init();
    }

    public CircularPZTView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CircularPZTView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        paint = new Paint();
        dragBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_live_car_on);
        setBackgroudImg();
    }
    /**
     * Re-runs init so the backgrounds for the new orientation are decoded at once.
     */
    public void  setOrientation(int  orientation){
        this.orientation = orientation;
        init();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateCenterPoint(w, h);
    }

    private void updateCenterPoint(int w, int h) {
        //摇杆的半径
        curCenterPoint.set(w / 2, h / 2);
        // Both coordinates subtract half the bitmap's width, so the handle is placed as if it were
        // square.
        dragImage.set(curCenterPoint.x - dragBitmap.getWidth() / 2, curCenterPoint.y - dragBitmap.getWidth() / 2);
        // For a 300-pixel-wide view and a 100-pixel handle, dragImage.x is 100, so the radius and
        // the rest offset are both 100.
        radius = (int) dragImage.x;
        dragLength = (int) dragImage.x;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        //绘制背景图
        canvas.drawBitmap(curBitmap, 0, 0, paint);
        //绘制拖动图
        canvas.drawBitmap(dragBitmap, dragImage.x, dragImage.y, paint);
    }

    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        PointF curPoint;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                setPressed(true);
                // Keeps a scrolling parent from taking over the gesture once the finger starts
                // moving.
                getParent().requestDisallowInterceptTouchEvent(true);
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                cancelTimer();
                // The background is recycled and decoded again on every release, even when no
                // direction image was shown.
                curBitmap.recycle();
                setBackgroudImg();
                directionType = DirectionNone;
                // Same rest position as updateCenterPoint computes.
                dragImage.set(curCenterPoint.x - dragBitmap.getWidth() / 2, curCenterPoint.y - dragBitmap.getWidth() / 2);
                if (delegate != null) {
                    delegate.joystickType(DirectionNone);
                }
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                curPoint = new PointF(event.getX(), event.getY());
                // Dead zone: a move under 40 pixels on both axes from the down point leaves the
                // handle and the callbacks unchanged.
                if (Math.abs(curPoint.x - lastX) >= 40 || Math.abs(curPoint.y - lastY) >= 40) {
                    updateDragViewLocation(curPoint);
                    //反馈摇杆点信息
                    feedbackDragPoint(curPoint);
                }
                break;
        }
        // Consuming every event, ACTION_DOWN included, is what makes the view receive the later
        // MOVE and UP events.
        return true;
    }

    private void updateDragViewLocation(PointF curPoint) {
        //计算需要平移的距离
        float dx = curPoint.x - lastX;
        float dy = curPoint.y - lastY;
        int cx = (int) (lastX - curPoint.x);
        int cy = (int) (lastY - curPoint.y);
        // Distance is truncated to an int before it is compared with radius.
        int s = (int) Math.sqrt(Math.pow(cx, 2) + Math.pow(cy, 2));
        // Clamp to the circle. With radius 100 and a drag of 200 pixels to the right, dx becomes
        // 200 / 200 * 100 = 100, so the handle stops at one radius from rest.
        if (s > radius) {
            dx = dx / s * radius;
            dy = dy / s * radius;
        }
        //重新设置平移的距离
        dragImage.set(dx + dragLength, dy + dragLength);
    }

    private void feedbackDragPoint(PointF curPoint) {
        //方向按手指相对按下点的偏移计算，与摇杆的平移一致，
        // 用了此方于获得要反馈的方向信息
        CarViewDirection type = directionJoystickPoint(new PointF(curPoint.x - lastX, curPoint.y - lastY));
        // A null timerTask means this is the first qualifying move since release, so the direction
        // is reported at once and the 200 ms repeats begin.
        if (timerTask == null) {
            startTimer();
            if (delegate != null) {
                delegate.joystickType(type);
            }
        }
        // The background is decoded again only when the sector changes, so small moves within one
        // sector reuse the current bitmap.
        if (directionType != type) {
            directionType = type;
            this.curBitmap.recycle();
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                curBitmap = BitmapFactory.decodeResource(getResources(), directionLandImage);
            } else {
                curBitmap = BitmapFactory.decodeResource(getResources(), directionImage);
            }
        }
        invalidate();
    }

    /**
     * 返回点所在的方向:上下左右，并知道左上左下，右上右下。
     */
    private CarViewDirection directionJoystickPoint(PointF point) {
        float px = point.x;
        float py = point.y;
        // Screen y grows downward, so positive angles point down. An offset of (0, 50) gives 90
        // degrees, which is Down.
        float angle = (float) ((float) Math.atan2(py, px) * (180 / Math.PI));
        if (angle < 0) {
            // Normalises to 0–360. An offset of (-50, -50) gives -135, then 225, which falls in
            // the UpLeft sector.
            angle = 360 + angle;
        }
        if (angle >= 22.5 && angle < 67.5) {
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                directionLandImage = R.mipmap.ic_live_car_right_down_h;
            } else {
                directionImage = R.mipmap.ic_live_car_right_down;
            }
            return DirectionDownRight;
        } else if (angle >= 67.5 && angle < 112.5) {
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                directionLandImage = R.mipmap.ic_live_car_down_h;
            } else {
                directionImage = R.mipmap.ic_live_car_down;
            }
            return DirectionDown;
        } else if (angle >= 112.5 && angle < 157.5) {
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                directionLandImage = R.mipmap.ic_live_car_left_down_h;
            } else {
                directionImage = R.mipmap.ic_live_car_left_down;
            }
            return DirectionDownLeft;
        } else if (angle >= 157.5 && angle < 202.5) {
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                directionLandImage = R.mipmap.ic_live_car_left_h;
            } else {
                directionImage = R.mipmap.ic_live_car_left;
            }
            return DirectionLeft;
        } else if (angle >= 202.5 && angle < 247.5) {
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                directionLandImage = R.mipmap.ic_live_car_left_up_h;
            } else {
                directionImage = R.mipmap.ic_live_car_left_up;
            }
            return DirectionUpLeft;
        } else if (angle >= 247.5 && angle < 292.5) {
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                directionLandImage = R.mipmap.ic_live_car_up_h;
            } else {
                directionImage = R.mipmap.ic_live_car_up;
            }
            return DirectionUp;
        } else if (angle >= 292.5 && angle < 337.5) {
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                directionLandImage = R.mipmap.ic_live_car_right_up_h;
            } else {
                directionImage = R.mipmap.ic_live_car_right_up;
            }
            return DirectionUpRight;
        } else {
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                directionLandImage = R.mipmap.ic_live_car_right_h;
            } else {
                directionImage = R.mipmap.ic_live_car_right;
            }
            return DirectionRight;
        }

    }

    private void setBackgroudImg() {
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            curBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_live_car_bg_h);
        } else {
            curBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_live_car_bg);
        }

    }


    public void startTimer() {
        // run executes on the Timer's background thread, not the UI thread, so repeated delegate
        // callbacks arrive off the main thread. It reads the directionType in effect at that
        // moment.
        timerTask = new TimerTask() {
            @Override
            public void run() {
                if (delegate != null) {
                    delegate.joystickType(directionType);
                }
            }
        };
        timer = new Timer();
        // First repeat after 200 ms, then every 200 ms until cancelTimer.
        timer.schedule(timerTask, 200, 200);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the repeating callbacks once the view leaves the window.
        cancelTimer();
        super.onDetachedFromWindow();
    }

    public void cancelTimer() {
        if (timerTask != null) {
            timerTask.cancel();
            // Clearing the reference lets the next drag start a fresh timer in feedbackDragPoint.
            timerTask = null;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}
