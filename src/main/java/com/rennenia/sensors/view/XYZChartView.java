/*
 * Draws three series over the one GraphScale set on the base view. The base onDraw first draws its
 * own single series. Then each axis array from addSamples is drawn with its own paint, in the
 * order x, y, z.
 */
package com.rennenia.sensors.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import app.sensors.GraphPoint;

/**
 * ChartView for three axes: x, y and z series drawn in red, green and blue over one scale.
 */
public class XYZChartView extends ChartView {
    private GraphPoint[] xSamples;
    private GraphPoint[] ySamples;
    private GraphPoint[] zSamples;
    private final Paint xPaint;
    private final Paint yPaint;
    private final Paint zPaint;

    public XYZChartView(Context context) {
        this(context, null);
    }

    public XYZChartView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public XYZChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The x line is red, y is green and z is blue.
        xPaint = createLinePaint(Color.rgb(0xE5, 0x39, 0x35));
        yPaint = createLinePaint(Color.rgb(0x43, 0xA0, 0x47));
        zPaint = createLinePaint(Color.rgb(0x1E, 0x88, 0xE5));
    }

    /**
     * Keeps the three array references. Nothing is redrawn until refresh invalidates the view.
     */
    public void addSamples(GraphPoint[] xSamples, GraphPoint[] ySamples, GraphPoint[] zSamples) {
        this.xSamples = xSamples;
        this.ySamples = ySamples;
        this.zSamples = zSamples;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Draws the base series from setData first, so the axis lines are painted over it.
        // drawSeries skips a null or empty array.
        super.onDraw(canvas);
        drawSeries(canvas, xSamples, xPaint);
        drawSeries(canvas, ySamples, yPaint);
        drawSeries(canvas, zSamples, zPaint);
    }
}
