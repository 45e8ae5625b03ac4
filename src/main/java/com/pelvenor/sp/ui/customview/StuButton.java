/*
 * Touches move a thumb along the track: ACTION_DOWN on the thumb starts a drag, ACTION_MOVE
 * updates offset through followFinger, and ACTION_UP at full offset unlocks. dragging, downX and
 * offset carry the gesture between events. reversed mirrors both where the thumb is drawn and
 * which finger direction moves it.
 */
package com.pelvenor.sp.ui.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.StringRes;

/**
 * Slide-to-confirm button: a round thumb on a rounded track with a centred label. Dragging the
 * thumb from its start to the far end calls OnUnlockListener.onUnlock; releasing it anywhere else
 * sends it back. The thumb starts on the left, or on the right after reversedButton().
 */
public class StuButton extends View {

    public interface OnUnlockListener {
        void onUnlock();
    }

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String label = "";
    private boolean reversed;
    private boolean dragging;
    private float downX;
    /**
     * How far the thumb has been dragged from its start, from 0 to getMaxOffset().
     */
    private float offset;
    private OnUnlockListener onUnlockListener;

    public StuButton(Context context) {
        this(context, null);
    }

    public StuButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        trackPaint.setColor(Color.parseColor("#00B2E3"));
        thumbPaint.setColor(Color.WHITE);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16,
                getResources().getDisplayMetrics()));
        // The label can come from the layout (android:text) until the code sets one.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
        setLabel(a.getString(0));
        a.recycle();
    }

    public void setLabel(String label) {
        // Null becomes empty, so onDraw never passes null to drawText.
        this.label = label == null ? "" : label;
        invalidate();
    }

    public void setLabel(@StringRes int resId) {
        setLabel(getContext().getString(resId));
    }

    public void reversedButton() {
        reversed = true;
        invalidate();
    }

    public void setOnUnlockListener(OnUnlockListener onUnlockListener) {
        this.onUnlockListener = onUnlockListener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Prefers a 56 dp height; the width follows the parent's measure spec.
        int height = (int) (56 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    private float getMaxOffset() {
        // The thumb's span equals the height, so it travels width minus height; for a 400 × 56
        // view that is 344.
        return Math.max(0, getWidth() - getHeight());
    }

    private float getThumbCenterX() {
        // Example: width 400, height 56, offset 100 puts the centre at 128, or at 400 - 128 = 272
        // when reversed.
        float fromStart = getHeight() / 2f + offset;
        return reversed ? getWidth() - fromStart : fromStart;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float radius = getHeight() / 2f;
        canvas.drawRoundRect(0, 0, getWidth(), getHeight(), radius, radius, trackPaint);
        // Moves the baseline by half of ascent plus descent so the text is centred vertically.
        float textY = radius - (textPaint.descent() + textPaint.ascent()) / 2;
        canvas.drawText(label, getWidth() / 2f, textY, textPaint);
        // A radius of 85% of half the height leaves a rim of track around the thumb.
        canvas.drawCircle(getThumbCenterX(), radius, radius * 0.85f, thumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            // Returning false lets touches on a disabled button pass to other views.
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Only a touch on the thumb starts a slide; taps elsewhere on the track do nothing.
                if (Math.abs(event.getX() - getThumbCenterX()) > getHeight() / 2f) {
                    return false;
                }
                dragging = true;
                downX = event.getX();
                // Keeps parents such as scrolling containers from taking over the gesture
                // mid-slide.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    followFinger(event);
                }
                // Claims move events only while a slide is in progress.
                return dragging;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!dragging) {
                    return false;
                }
                followFinger(event);
                // ACTION_CANCEL never unlocks. The getMaxOffset() > 0 test stops a view that is no
                // wider than it is tall, where offset 0 already equals the maximum, from unlocking
                // on a tap.
                boolean unlocked = event.getActionMasked() == MotionEvent.ACTION_UP
                        && getMaxOffset() > 0 && offset >= getMaxOffset();
                dragging = false;
                // The thumb returns to the start even after an unlock, and the listener runs after
                // this reset.
                offset = 0;
                invalidate();
                if (unlocked && onUnlockListener != null) {
                    onUnlockListener.onUnlock();
                }
                return true;
        }
        return false;
    }

    private void followFinger(MotionEvent event) {
        // Measured from the touch-down point rather than the thumb centre, so grabbing the thumb
        // off-centre does not make it jump.
        float moved = reversed ? downX - event.getX() : event.getX() - downX;
        offset = Math.max(0, Math.min(getMaxOffset(), moved));
        invalidate();
    }
}
