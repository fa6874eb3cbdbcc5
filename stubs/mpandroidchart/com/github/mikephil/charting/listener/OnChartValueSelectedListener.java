/*
 * Plain stand-in for MPAndroidChart (served by no registry here), with only the members the app
 * calls: receives the bar that a tap selects.
 */
package com.github.mikephil.charting.listener;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

public interface OnChartValueSelectedListener {
    void onValueSelected(Entry e, Highlight h);

    void onNothingSelected();
}
