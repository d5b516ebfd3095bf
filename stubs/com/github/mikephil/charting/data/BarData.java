package com.github.mikephil.charting.data;

import java.util.List;

/**
 * Replacement for MPAndroidChart's BarData: the x labels and one data set.
 */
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
