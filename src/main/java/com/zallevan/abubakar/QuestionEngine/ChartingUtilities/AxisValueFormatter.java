/*
 * Labels chart axis values as whole percentages; the int cast cuts toward zero, so 42.9 shows as
 * "42%  " with two trailing spaces.
 */
package com.zallevan.abubakar.QuestionEngine.ChartingUtilities;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

public class AxisValueFormatter implements IAxisValueFormatter {

    @Override
    public String getFormattedValue(float value, AxisBase axis) {
        return ((int)value) + "%  ";
    }
}
