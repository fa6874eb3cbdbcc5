/*
 * Plain stand-in for MPAndroidChart (served by no registry here), with only the members the app
 * calls: the settings of an axis that BarChart draws with.
 */
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;

public class AxisBase {
    public IAxisValueFormatter valueFormatter;
    public boolean enabled = true;
    public float textSize = 10f;
    public float axisMinimum = 0f;
    public float axisMaximum = 100f;

    public void setValueFormatter(IAxisValueFormatter formatter) {
        valueFormatter = formatter;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setTextSize(float size) {
        textSize = size;
    }

    public void setAxisMinimum(float min) {
        axisMinimum = min;
    }

    public void setAxisMaximum(float max) {
        axisMaximum = max;
    }

    public void setGranularity(float granularity) {
    }

    public void setGranularityEnabled(boolean enabled) {
    }

    public void setDrawGridLines(boolean enabled) {
    }
}
