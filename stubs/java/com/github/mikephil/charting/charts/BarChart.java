// Stand-in for MPAndroidChart's BarChart: a View that draws the bars of its BarData with x labels, a left value axis, grid lines and values, and grows them in animateY.
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

import java.text.DecimalFormat;
import java.util.List;

public class BarChart extends View {
    private static final int GRID_STEPS = 5;

    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final DecimalFormat valueFormat = new DecimalFormat("###,##0.0");
    private final float textSize;
    private BarData data;
    private boolean drawGridBackground = true;
    private boolean touchEnabled = true;
    private float phaseY = 1f;

    public BarChart(Context context) {
        this(context, null);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10, getResources().getDisplayMetrics());
        paint.setTextSize(textSize);
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
        invalidate();
    }

    public void setTouchEnabled(boolean enabled) {
        // This is only stored, and the view handles no touches, whereas MPAndroidChart highlights
        // and zooms on touch when this is on.
        touchEnabled = enabled;
    }

    public boolean isTouchEnabled() {
        return touchEnabled;
    }

    public void setData(BarData data) {
        this.data = data;
        invalidate();
    }

    public BarData getData() {
        return data;
    }

    /** Grows the bars from the bottom to their values over the given time. */
    public void animateY(int durationMillis) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMillis);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                phaseY = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null || data.getDataSet() == null) {
            // With no data nothing is drawn, whereas MPAndroidChart shows a no-data message.
            return;
        }
        // No legend or description is drawn here, unlike MPAndroidChart.
        BarDataSet set = data.getDataSet();
        List<BarEntry> entries = set.getEntries();
        List<String> labels = data.getXVals();

        int slots = labels == null ? 0 : labels.size();
        float dataMin = 0f;
        float dataMax = 0f;
        for (BarEntry entry : entries) {
            slots = Math.max(slots, entry.getXIndex() + 1);
            dataMin = Math.min(dataMin, entry.getVal());
            dataMax = Math.max(dataMax, entry.getVal());
        }
        if (slots == 0) {
            return;
        }
        float yMin = axisLeft.getAxisMinValue() != null ? axisLeft.getAxisMinValue() : dataMin;
        float yMax = axisLeft.getAxisMaxValue() != null ? axisLeft.getAxisMaxValue() : dataMax;
        if (yMax <= yMin) {
            yMax = yMin + 1f;
        }

        float pad = textSize / 2;
        float labelWidth = paint.measureText(valueFormat.format(yMax)) + pad;
        float left = getPaddingLeft() + pad + (axisLeft.isEnabled() ? labelWidth : 0);
        float right = getWidth() - getPaddingRight() - pad - (axisRight.isEnabled() ? labelWidth : 0);
        boolean labelsOnTop = xAxis.getPosition() == XAxis.XAxisPosition.TOP;
        float xLabelSpace = xAxis.isEnabled() ? textSize + pad : 0;
        float top = getPaddingTop() + pad + textSize + (labelsOnTop ? xLabelSpace : 0);
        float bottom = getHeight() - getPaddingBottom() - pad - (labelsOnTop ? 0 : xLabelSpace);
        if (right <= left || bottom <= top) {
            return;
        }

        if (drawGridBackground) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(left, top, right, bottom, paint);
        }

        // Value axis: grid lines and labels at even steps of the range.
        paint.setTextAlign(Paint.Align.RIGHT);
        // The range is cut into a fixed five steps of exact values, whereas MPAndroidChart picks
        // rounded label intervals.
        for (int i = 0; i <= GRID_STEPS; i++) {
            float value = yMin + (yMax - yMin) * i / GRID_STEPS;
            float y = bottom - (bottom - top) * i / GRID_STEPS;
            if (axisLeft.isDrawGridLinesEnabled()) {
                paint.setColor(Color.GRAY);
                canvas.drawLine(left, y, right, y, paint);
            }
            if (axisLeft.isEnabled()) {
                paint.setColor(axisLeft.getTextColor());
                canvas.drawText(valueFormat.format(value), left - pad, y + textSize / 3, paint);
            }
            if (axisRight.isEnabled()) {
                paint.setTextAlign(Paint.Align.LEFT);
                paint.setColor(axisRight.getTextColor());
                canvas.drawText(valueFormat.format(value), right + pad, y + textSize / 3, paint);
                paint.setTextAlign(Paint.Align.RIGHT);
            }
        }

        float slotWidth = (right - left) / slots;
        paint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < slots; i++) {
            float center = left + slotWidth * (i + 0.5f);
            if (xAxis.isDrawGridLinesEnabled()) {
                paint.setColor(Color.GRAY);
                canvas.drawLine(center, top, center, bottom, paint);
            }
            if (xAxis.isEnabled() && labels != null && i < labels.size()) {
                paint.setColor(xAxis.getTextColor());
                float y = labelsOnTop ? top - pad : bottom + pad + textSize;
                canvas.drawText(String.valueOf(labels.get(i)), center, y, paint);
            }
        }

        // Bars start at the value 0 (or the axis minimum when that is above 0).
        float base = Math.max(yMin, Math.min(0f, yMax));
        float baseY = bottom - (base - yMin) / (yMax - yMin) * (bottom - top);
        for (BarEntry entry : entries) {
            float center = left + slotWidth * (entry.getXIndex() + 0.5f);
            float value = Math.max(yMin, Math.min(yMax, entry.getVal()));
            float valueY = bottom - (value - yMin) / (yMax - yMin) * (bottom - top);
            float barTop = baseY + (valueY - baseY) * phaseY;
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(set.getColor());
            canvas.drawRect(center - slotWidth * 0.4f, Math.min(barTop, baseY),
                    center + slotWidth * 0.4f, Math.max(barTop, baseY), paint);
            if (set.isDrawValuesEnabled()) {
                paint.setColor(set.getValueTextColor());
                canvas.drawText(valueFormat.format(entry.getVal()), center, Math.min(barTop, baseY) - pad / 2, paint);
            }
        }
    }
}
