/*
 * Plain stand-in for MPAndroidChart (served by no registry here), with only the members the app
 * calls: the chart's drawing area, handed to value formatters.
 */
package com.github.mikephil.charting.utils;

public class ViewPortHandler {
}
