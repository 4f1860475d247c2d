/*
 * Paints a filled rectangle to the right of a TRIANGLE_SIZE-wide left strip and a left-pointing
 * triangle in that strip, before the children draw over both.
 */
package com.belsato.hapseemate.ui.other;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.belsato.hapseemate.R;

/**
 * A bubble behind its children whose pointer sits triangleOffset pixels down its left edge, so it
 * points at the hours selected in the schedule line beside it.
 */
public class BubbleLayout extends FrameLayout {
    private static final float TRIANGLE_SIZE = 24f;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private float triangleOffset;

    public BubbleLayout(Context context) {
        this(context, null);
    }

    public BubbleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // FrameLayout skips onDraw unless this is turned off.
        setWillNotDraw(false);
        paint.setColor(context.getResources().getColor(R.color.protection_content_select));
        // Left padding as wide as the pointer keeps the children inside the rectangle.
        setPadding((int) TRIANGLE_SIZE, 0, 0, 0);
    }

    public void setTriangleOffset(float offset) {
        triangleOffset = offset;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRect(TRIANGLE_SIZE, 0, getWidth(), getHeight(), paint);
        // Clamped so the triangle, 12 px each side of y, stays inside the height; an offset of 5
        // gives 24.
        float y = Math.max(TRIANGLE_SIZE, Math.min(triangleOffset, getHeight() - TRIANGLE_SIZE));
        path.reset();
        path.moveTo(0, y);
        path.lineTo(TRIANGLE_SIZE, y - TRIANGLE_SIZE / 2);
        path.lineTo(TRIANGLE_SIZE, y + TRIANGLE_SIZE / 2);
        path.close();
        canvas.drawPath(path, paint);
        super.onDraw(canvas);
    }
}
