package com.rennenia.sensors.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import app.sensors.GraphPoint;
import app.sensors.GraphScale;

/**
 * Draws a GraphPoint series as a line over the chart's GraphScale. The newest point sits at the
 * right edge and older ones follow to the left; each point's weight is its distance in sample
 * steps from the next older one, and the graph is getSampleCount() steps wide. Heights go through
 * GraphScale.percentOf, 100 % at the top.
 */
public class ChartView extends View {
    protected GraphScale chartConfig;
    private GraphPoint[] data;
    private final Paint linePaint;

    public ChartView(Context context) {
        this(context, null);
    }

    public ChartView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        linePaint = createLinePaint(Color.rgb(0x21, 0x96, 0xF3));
    }

    protected Paint createLinePaint(int color) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2f, getResources().getDisplayMetrics()));
        paint.setColor(color);
        return paint;
    }

    public void setChartConfig(GraphScale chartConfig) {
        this.chartConfig = chartConfig;
    }

    public void setData(GraphPoint[] data) {
        this.data = data;
    }

    /**
     * Redraws with the current config and data.
     */
    public void refresh() {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawSeries(canvas, data, linePaint);
    }

    protected void drawSeries(Canvas canvas, GraphPoint[] points, Paint paint) {
        if (chartConfig == null || points == null || points.length == 0)
            return;
        float width = getWidth();
        float height = getHeight();
        float step = width / chartConfig.getSampleCount();
        Path path = new Path();
        float x = width;
        // Stops after the first point left of the edge, so the line reaches the edge.
        for (int i = 0; i < points.length && x >= 0; i++) {
            float y = height - height * chartConfig.percentOf(points[i].getValue()) / 100f;
            if (i == 0)
                path.moveTo(x, y);
            else
                path.lineTo(x, y);
            x -= step * points[i].getWeight();
        }
        canvas.drawPath(path, paint);
    }
}
