/*
 * Plain stand-in for MPAndroidChart (served by no registry here), with only the members the app
 * calls: one bar.
 */
package com.github.mikephil.charting.data;

public class BarEntry extends Entry {
    public BarEntry(float x, float y) {
        super(x, y);
    }
}
