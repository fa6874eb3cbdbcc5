/*
 * Plain stand-in for MPAndroidChart (served by no registry here), with only the members the app
 * calls: the chart's description text.
 */
package com.github.mikephil.charting.components;

public class Description {
    String text = "";

    public void setText(String text) {
        this.text = text;
    }
}
