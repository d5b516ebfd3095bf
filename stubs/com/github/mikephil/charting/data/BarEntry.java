package com.github.mikephil.charting.data;

/**
 * Replacement for MPAndroidChart's BarEntry: the stacked values of the bar at one x index.
 */
public class BarEntry {

    private final float[] vals;
    private final int xIndex;

    public BarEntry(float[] vals, int xIndex) {
        this.vals = vals;
        this.xIndex = xIndex;
    }

    public float[] getVals() {
        return vals;
    }

    public int getXIndex() {
        return xIndex;
    }
}
