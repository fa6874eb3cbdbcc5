/*
 * Plain stand-in for MPAndroidChart (served by no registry here), with only the members the app
 * calls: the bars with their colours.
 */
package com.github.mikephil.charting.data;

import java.util.List;

public class BarDataSet {
    public final List<BarEntry> entries;
    public int[] colors = {0xFF1E88E5};
    public float valueTextSize = 10f;

    public BarDataSet(List<BarEntry> entries, String label) {
        this.entries = entries;
    }

    public void setColors(int... colors) {
        this.colors = colors;
    }

    public void setValueTextSize(float size) {
        valueTextSize = size;
    }
}
