// Stand-in for MPAndroidChart's BarData: the x labels and the bar series a BarChart shows.
package com.github.mikephil.charting.data;

import java.util.List;

public class BarData {
    private final List<String> xVals;
    private final BarDataSet dataSet;

    public BarData(List<String> xVals, BarDataSet dataSet) {
        this.xVals = xVals;
        this.dataSet = dataSet;
    }

    public List<String> getXVals() {
        return xVals;
    }

    public BarDataSet getDataSet() {
        return dataSet;
    }
}
