/*
 * Plain stand-in for MPAndroidChart (served by no registry here), with only the members the app
 * calls: formats an axis label.
 */
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.components.AxisBase;

public interface IAxisValueFormatter {
    String getFormattedValue(float value, AxisBase axis);
}
