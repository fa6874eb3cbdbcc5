/*
 * Labels each chart data value with a percent sign and keeps the float's full text, so 42.5 shows
 * as "42.5%" and 40 shows as "40.0%".
 */
package com.zallevan.abubakar.QuestionEngine.ChartingUtilities;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class ValueFormatter implements IValueFormatter {

    @Override
    public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
        return value + "%";
    }
}
