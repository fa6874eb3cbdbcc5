/*
 * Plain stand-in for MPAndroidChart's BarChart (served by no registry here), with only the members
 * the app calls. It draws one solid bar per entry, scaled to the left axis, with the labels of the
 * given formatters, and a tap on a bar hands that bar's entry to the value-selected listener.
 * Entries are laid out between one unit before the first x and one unit after the last.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.ChartTouchListener;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class BarChart extends View {
    private static final float BAR_WIDTH = 0.85f;

    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final XAxis xAxis = new XAxis();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private BarData data;
    private OnChartValueSelectedListener valueSelectedListener;
    private OnChartGestureListener gestureListener;

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public void setFitBars(boolean enabled) {
    }

    public void setDescription(Description description) {
    }

    public void setData(BarData data) {
        this.data = data;
        invalidate();
    }

    public void animateXY(int durationMillisX, int durationMillisY) {
        invalidate();
    }

    public void setScaleYEnabled(boolean enabled) {
    }

    public void setVisibleXRange(float minXRange, float maxXRange) {
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        valueSelectedListener = listener;
    }

    public void setOnChartGestureListener(OnChartGestureListener listener) {
        gestureListener = listener;
    }

    private float minX() {
        float min = Float.MAX_VALUE;
        for (BarEntry e : data.dataSet.entries) min = Math.min(min, e.getX());
        return min - 1;
    }

    private float maxX() {
        float max = -Float.MAX_VALUE;
        for (BarEntry e : data.dataSet.entries) max = Math.max(max, e.getX());
        return max + 1;
    }

    private static float toPixelX(float x, float minX, float unit) {
        return (x - minX) * unit;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null || data.dataSet.entries.isEmpty()) return;
        float labelSpace = xAxis.textSize * 3;
        float plotHeight = getHeight() - labelSpace;
        float minX = minX(), unit = getWidth() / (maxX() - minX);
        int i = 0;
        for (BarEntry e : data.dataSet.entries) {
            float share = (e.getY() - axisLeft.axisMinimum) / (axisLeft.axisMaximum - axisLeft.axisMinimum);
            float top = plotHeight - share * plotHeight;
            float centre = toPixelX(e.getX(), minX, unit);
            paint.setColor(data.dataSet.colors[i++ % data.dataSet.colors.length]);
            canvas.drawRect(centre - unit * BAR_WIDTH / 2, top, centre + unit * BAR_WIDTH / 2, plotHeight, paint);
            paint.setColor(Color.BLACK);
            paint.setTextSize(data.dataSet.valueTextSize * 3);
            if (data.valueFormatter != null)
                canvas.drawText(data.valueFormatter.getFormattedValue(e.getY(), e, 0, new ViewPortHandler()), centre - unit / 2, top - 4, paint);
            paint.setTextSize(xAxis.textSize * 3);
            if (xAxis.valueFormatter != null)
                canvas.drawText(xAxis.valueFormatter.getFormattedValue(e.getX(), xAxis), centre - unit / 2, getHeight() - xAxis.textSize, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (gestureListener != null)
                gestureListener.onChartGestureStart(event, ChartTouchListener.ChartGesture.NONE);
            return true;
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (gestureListener != null)
                gestureListener.onChartGestureEnd(event, ChartTouchListener.ChartGesture.SINGLE_TAP);
            if (valueSelectedListener != null && data != null) {
                float minX = minX(), unit = getWidth() / (maxX() - minX);
                for (BarEntry e : data.dataSet.entries) {
                    if (Math.abs(event.getX() - toPixelX(e.getX(), minX, unit)) <= unit * BAR_WIDTH / 2) {
                        valueSelectedListener.onValueSelected(e, new Highlight(e.getX(), e.getY()));
                        return true;
                    }
                }
                valueSelectedListener.onNothingSelected();
            }
            return true;
        }
        return super.onTouchEvent(event);
    }
}
