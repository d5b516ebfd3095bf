package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.components.YAxis;

/**
 * Replacement for MPAndroidChart's formatter of y-axis labels (MPAndroidChart is not served).
 */
public interface YAxisValueFormatter {

    String getFormattedValue(float value, YAxis yAxis);
}
