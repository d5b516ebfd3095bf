package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.YAxisValueFormatter;

/**
 * Replacement for MPAndroidChart's YAxis: whether its labels are drawn and how they read.
 */
public class YAxis {

    private boolean drawLabels = true;
    private YAxisValueFormatter valueFormatter;

    public void setDrawLabels(boolean enabled) {
        drawLabels = enabled;
    }

    public boolean isDrawLabelsEnabled() {
        return drawLabels;
    }

    public void setValueFormatter(YAxisValueFormatter formatter) {
        valueFormatter = formatter;
    }

    /**
     * Without a formatter this truncates to whole numbers; MPAndroidChart's default formatter can
     * show decimals.
     */
    public String getFormattedLabel(float value) {
        return valueFormatter == null ? String.valueOf((long) value)
                : valueFormatter.getFormattedValue(value, this);
    }
}
