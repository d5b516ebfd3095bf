/*
 * Unlike MPAndroidChart's BarChart, this view draws no grid or axis lines and handles no touch,
 * zoom or highlighting.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

/**
 * Replacement for MPAndroidChart's BarChart (MPAndroidChart is not served). Draws one stacked bar
 * per entry in the data set's colours, scaled to the largest stack, the labels of each axis whose
 * labels are on through its formatter, the x labels, a legend of the stack labels in their colours
 * and the description.
 */
public class BarChart extends View {

    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String description = "";
    private BarData data;

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextSize(12 * getResources().getDisplayMetrics().density);
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public void setData(BarData data) {
        this.data = data;
    }

    public BarData getData() {
        return data;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // With no data this view stays blank, whereas MPAndroidChart draws its no-data text.
        if (data == null) {
            return;
        }
        BarDataSet set = data.getDataSet();
        float line = paint.getTextSize() * 1.5f;
        float max = 0;
        for (BarEntry entry : set.getYVals()) {
            max = Math.max(max, sum(entry.getVals()));
        }
        if (max <= 0) {
            max = 1;
        }
        float axisWidth = paint.measureText(axisLeft.getFormattedLabel(max)) + line / 2;
        float left = axisLeft.isDrawLabelsEnabled() ? axisWidth : 0;
        float right = getWidth() - (axisRight.isDrawLabelsEnabled() ? axisWidth : 0);
        float top = line;
        float bottom = getHeight() - 2 * line;
        float height = bottom - top;

        paint.setColor(Color.DKGRAY);
        for (int k = 0; k <= 4; k++) {
            float value = max * k / 4;
            float y = bottom - height * k / 4;
            if (axisLeft.isDrawLabelsEnabled()) {
                canvas.drawText(axisLeft.getFormattedLabel(value), 0, y, paint);
            }
            if (axisRight.isDrawLabelsEnabled()) {
                canvas.drawText(axisRight.getFormattedLabel(value), right + line / 2, y, paint);
            }
        }
        canvas.drawText(description, right - paint.measureText(description), top - line / 3, paint);

        float slot = (right - left) / Math.max(1, data.getXVals().size());
        for (BarEntry entry : set.getYVals()) {
            float x = left + slot * entry.getXIndex();
            float y = bottom;
            float[] vals = entry.getVals();
            for (int s = 0; s < vals.length; s++) {
                float h = height * vals[s] / max;
                paint.setColor(set.getColor(s));
                canvas.drawRect(x + slot / 10, y - h, x + slot * 9 / 10, y, paint);
                y -= h;
            }
            paint.setColor(Color.DKGRAY);
            if (set.isDrawValuesEnabled()) {
                canvas.drawText(String.valueOf((long) sum(vals)), x, y, paint);
            }
            canvas.drawText(data.getXVals().get(entry.getXIndex()), x, bottom + line * 2 / 3, paint);
        }

        float x = left;
        String[] labels = set.getStackLabels();
        for (int s = 0; s < labels.length; s++) {
            paint.setColor(set.getColor(s));
            canvas.drawRect(x, bottom + line, x + line / 2, bottom + line * 3 / 2, paint);
            paint.setColor(Color.DKGRAY);
            canvas.drawText(labels[s], x + line * 2 / 3, bottom + line * 3 / 2, paint);
            x += paint.measureText(labels[s]) + line * 2;
        }
    }

    private static float sum(float[] vals) {
        float sum = 0;
        for (float v : vals) {
            sum += v;
        }
        return sum;
    }
}
