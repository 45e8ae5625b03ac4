// Stand-in for MPAndroidChart's YAxis: the value axis of the stand-in BarChart; its range is fixed when set, else taken from the data.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
    private Float customMin;
    private Float customMax;

    public void setAxisMinValue(float min) {
        customMin = min;
    }

    public void setAxisMaxValue(float max) {
        customMax = max;
    }

    /** The set minimum, or null when the range follows the data. */
    public Float getAxisMinValue() {
        return customMin;
    }

    /** The set maximum, or null when the range follows the data. */
    public Float getAxisMaxValue() {
        return customMax;
    }
}
