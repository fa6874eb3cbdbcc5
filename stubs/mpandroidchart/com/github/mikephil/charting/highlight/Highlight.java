/*
 * Plain stand-in for MPAndroidChart (served by no registry here), with only the members the app
 * calls: the position of a selected bar.
 */
package com.github.mikephil.charting.highlight;

public class Highlight {
    private final float x;
    private final float y;

    public Highlight(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
