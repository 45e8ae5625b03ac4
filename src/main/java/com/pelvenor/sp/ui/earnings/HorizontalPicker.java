/*
 * Keeps the labels, the selected index and a pixel drag offset; onDraw places each label from the
 * index and offset. Touches go through onTouchEvent to a GestureDetector: scrolls change only the
 * offset, taps turn their distance from the middle into an index, and lifting after a drag snaps
 * to the nearest index. Drawing, tap hit-testing and snapping all use itemWidth as the slot size,
 * so they agree on where each label sits.
 */
package com.pelvenor.sp.ui.earnings;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * A one-line picker that shows its values side by side with the selected one in the middle.
 * Dragging sideways moves the selection and a tap on a neighbour selects it; both report
 * onItemSelected. A tap on the selected value reports onItemClicked. setSelectedItem only moves
 * the selection and reports nothing.
 */
public class HorizontalPicker extends View {

    private static final int VISIBLE_ITEMS = 3;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final GestureDetector gestureDetector;
    private CharSequence[] values = new CharSequence[0];
    private int selectedItem;
    /**
     * Drag shift in pixels, positive to the right; back to 0 once a drag ends or the selection is
     * set.
     */
    private float scrollOffset;
    private OnItemSelected onItemSelected;
    private OnItemClicked onItemClicked;

    public interface OnItemSelected {
        void onItemSelected(int index);
    }

    public interface OnItemClicked {
        void onItemClicked(int index);
    }

    public HorizontalPicker(Context context) {
        this(context, null);
    }

    public HorizontalPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Index 0 reads textSize and 1 textColor, following this array's order; the defaults are
        // 14sp and black.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.textSize, android.R.attr.textColor});
        paint.setTextSize(a.getDimension(0, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
                getResources().getDisplayMetrics())));
        paint.setColor(a.getColor(1, Color.BLACK));
        a.recycle();
        paint.setTextAlign(Paint.Align.CENTER);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming the down event makes onTouchEvent return true, so the view receives the
                // rest of the gesture.
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceX is the old x minus the new x, so dragging right raises the offset and
                // moves the row right.
                scrollOffset -= distanceX;
                invalidate();
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Width 300, slot 100: a tap at x 260 gives round(1.1) = 1, the next label; at x
                // 190, round(0.4) = 0, the selected one.
                int index = selectedItem + Math.round((e.getX() - getWidth() / 2f) / itemWidth());
                if (index == selectedItem) {
                    if (onItemClicked != null) {
                        onItemClicked.onItemClicked(index);
                    }
                } else if (index >= 0 && index < values.length) {
                    select(index);
                }
                return true;
            }
        });
    }

    public void setValues(CharSequence[] values) {
        this.values = values;
        selectedItem = 0;
        scrollOffset = 0;
        invalidate();
    }

    public void setSelectedItem(int index) {
        selectedItem = index;
        scrollOffset = 0;
        invalidate();
    }

    public int getSelectedItem() {
        return selectedItem;
    }

    public void setOnItemSelectedListener(OnItemSelected listener) {
        onItemSelected = listener;
    }

    public void setOnItemClickedListener(OnItemClicked listener) {
        onItemClicked = listener;
    }

    /** A third of the width, or more when the longest value (drawn bold when selected) needs it. */
    private float itemWidth() {
        float widest = 0;
        for (CharSequence value : values) {
            widest = Math.max(widest, paint.measureText(value, 0, value.length()));
        }
        // The floor of 1 keeps tap and snap divisions finite while the width is still 0. Example:
        // width 300, widest label 120: max(100, 150) = 150.
        return Math.max(Math.max(1f, getWidth() / (float) VISIBLE_ITEMS), widest * 1.25f);
    }

    private void select(int index) {
        selectedItem = index;
        scrollOffset = 0;
        invalidate();
        // Called after the state is set, so getSelectedItem already returns index inside the
        // listener.
        if (onItemSelected != null) {
            onItemSelected.onItemSelected(index);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector runs first so the gesture's last scroll is in scrollOffset before the snap.
        boolean handled = gestureDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && scrollOffset != 0) {
            // A drag ends on the value nearest the middle.
            int index = selectedItem - Math.round(scrollOffset / itemWidth());
            index = Math.max(0, Math.min(values.length - 1, index));
            if (index != selectedItem) {
                select(index);
            } else {
                scrollOffset = 0;
                invalidate();
            }
        }
        return handled || super.onTouchEvent(event);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) Math.ceil(paint.getTextSize() * 2) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float center = getWidth() / 2f;
        Paint.FontMetrics metrics = paint.getFontMetrics();
        // ascent is negative and descent positive, so this centers the text vertically: ascent
        // -20, descent 5, height 60 give 30 + 7.5 = 37.5.
        float baseline = getHeight() / 2f - (metrics.ascent + metrics.descent) / 2;
        int alpha = paint.getAlpha();
        float item = itemWidth();
        for (int i = 0; i < values.length; i++) {
            float x = center + (i - selectedItem) * item + scrollOffset;
            if (x < -item || x > getWidth() + item) {
                continue;
            }
            boolean selected = i == selectedItem;
            paint.setTypeface(selected ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
            paint.setAlpha(selected ? alpha : alpha / 2);
            canvas.drawText(values[i], 0, values[i].length(), x, baseline, paint);
        }
        // Restoring alpha stops the next frame from reading a halved value as its full alpha.
        paint.setAlpha(alpha);
    }
}
