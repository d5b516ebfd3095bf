package com.github.mikephil.charting.data;

import java.util.List;

/**
 * Replacement for MPAndroidChart's BarDataSet: the bars, the labels and colours of their stack
 * parts, and whether the values are written on them.
 */
public class BarDataSet {

    private final List<BarEntry> yVals;
    private String[] stackLabels = new String[0];
    private int[] colors = {0xFF8CEAFF};
    private boolean drawValues = true;

    /**
     * The label is dropped here; the library keeps it as the set's label.
     */
    public BarDataSet(List<BarEntry> yVals, String label) {
        this.yVals = yVals;
    }

    public List<BarEntry> getYVals() {
        return yVals;
    }

    public void setStackLabels(String[] labels) {
        stackLabels = labels;
    }

    public String[] getStackLabels() {
        return stackLabels;
    }

    public void setColors(int[] colors) {
        this.colors = colors;
    }

    public int getColor(int index) {
        return colors[index % colors.length];
    }

    public void setDrawValues(boolean enabled) {
        drawValues = enabled;
    }

    public boolean isDrawValuesEnabled() {
        return drawValues;
    }
}
