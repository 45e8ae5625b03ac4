/*
 * Rescales every child after each layout pass and each scroll step, so a child's size always
 * matches where it sits. Scaling is applied after the superclass has moved the views.
 */
package com.pelvenor.sp.ui.customview;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * LinearLayoutManager that shrinks each child by its distance from the centre of the list: a child
 * at the centre keeps full size, one at 90% of half the list's extent or farther is drawn at 85%.
 */
public class CenterZoomLayoutManager extends LinearLayoutManager {
    private static final float SHRINK_AMOUNT = 0.15f;
    private static final float SHRINK_DISTANCE = 0.9f;

    public CenterZoomLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public void onLayoutCompleted(RecyclerView.State state) {
        super.onLayoutCompleted(state);
        scaleChildren();
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int scrolled = super.scrollHorizontallyBy(dx, recycler, state);
        scaleChildren();
        return scrolled;
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int scrolled = super.scrollVerticallyBy(dy, recycler, state);
        scaleChildren();
        return scrolled;
    }

    private void scaleChildren() {
        boolean horizontal = getOrientation() == HORIZONTAL;
        // Measured from the view's edge, without padding.
        float midpoint = (horizontal ? getWidth() : getHeight()) / 2f;
        float shrinkDistance = SHRINK_DISTANCE * midpoint;
        // Width or height is zero before the first layout; this return also avoids dividing by
        // zero below.
        if (shrinkDistance <= 0) {
            return;
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            float childMidpoint = horizontal
                    ? (getDecoratedLeft(child) + getDecoratedRight(child)) / 2f
                    : (getDecoratedTop(child) + getDecoratedBottom(child)) / 2f;
            float distance = Math.min(shrinkDistance, Math.abs(midpoint - childMidpoint));
            // Example: width 1000 gives midpoint 500 and shrinkDistance 450; a child centred at
            // 725 is 225 away, so its scale is 1 - 0.15 × 225/450 = 0.925.
            float scale = 1f - SHRINK_AMOUNT * distance / shrinkDistance;
            child.setScaleX(scale);
            child.setScaleY(scale);
        }
    }
}
