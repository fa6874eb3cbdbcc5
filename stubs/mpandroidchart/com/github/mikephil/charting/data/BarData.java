/*
 * Plain stand-in for MPAndroidChart (served by no registry here), with only the members the app
 * calls: the data set that a BarChart shows.
 */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.formatter.IValueFormatter;

public class BarData {
    public final BarDataSet dataSet;
    public IValueFormatter valueFormatter;

    public BarData(BarDataSet dataSet) {
        this.dataSet = dataSet;
    }

    public void setValueFormatter(IValueFormatter formatter) {
        valueFormatter = formatter;
    }
}
