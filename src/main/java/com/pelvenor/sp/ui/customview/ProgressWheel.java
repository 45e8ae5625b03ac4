/*
 * Draws nothing until spin(); after that every frame moves the arc by the elapsed time and asks
 * for another frame, so speed does not depend on frame rate.
 */
package com.pelvenor.sp.ui.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Loading indicator: a quarter arc turning around the centre once spin() has been called.
 */
public class ProgressWheel extends View {
    private static final float DEGREES_PER_SECOND = 360f;
    private static final float SWEEP = 90f;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private boolean spinning;
    private float angle;
    private long lastFrame;

    public ProgressWheel(Context context) {
        this(context, null);
    }

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        // A 4 dp stroke, converted to pixels.
        paint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
        paint.setColor(Color.parseColor("#00B2E3"));
    }

    public void spin() {
        spinning = true;
        // Resetting lastFrame keeps the first frame from jumping by the time passed before spin().
        lastFrame = System.currentTimeMillis();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float inset = paint.getStrokeWidth() / 2;
        // The arc fits the largest square inside the padding, centred on the free axis.
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom());
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2;
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2;
        // Insetting by half the stroke keeps the stroke inside the square.
        bounds.set(left + inset, top + inset, left + size - inset, top + size - inset);
        if (spinning) {
            long now = System.currentTimeMillis();
            // At 360 degrees per second, a 16 ms frame adds 5.76 degrees; the modulo keeps angle
            // below 360.
            angle = (angle + (now - lastFrame) * DEGREES_PER_SECOND / 1000f) % 360f;
            lastFrame = now;
            canvas.drawArc(bounds, angle, SWEEP, false, paint);
            // A new frame is requested only while spinning.
            postInvalidateOnAnimation();
        }
    }
}
