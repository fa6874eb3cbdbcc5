/*
 * Plain stand-in for MPAndroidChart (served by no registry here), with only the members the app
 * calls: a y axis.
 */
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
}
