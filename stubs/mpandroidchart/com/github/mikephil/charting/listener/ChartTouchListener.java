/*
 * Plain stand-in for MPAndroidChart (served by no registry here), with only the members the app
 * calls: the gestures reported to an OnChartGestureListener.
 */
package com.github.mikephil.charting.listener;

public class ChartTouchListener {
    public enum ChartGesture {
        NONE, SINGLE_TAP
    }
}
