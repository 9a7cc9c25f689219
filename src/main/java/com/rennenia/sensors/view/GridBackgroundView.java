package com.rennenia.sensors.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import app.sensors.GraphScale;

/**
 * Grid behind a ChartView, taken from the same GraphScale: one horizontal line per long label
 * (the first at the top, the last at the bottom) with the label above it, one vertical line per
 * short label (time axis, the last at the right edge where the newest point is), the unit in the
 * top right corner and the title, when set, in the bottom right corner.
 */
public class GridBackgroundView extends View {
    private GraphScale chartConfig;
    private final Paint linePaint;
    private final Paint textPaint;

    public GridBackgroundView(Context context) {
        this(context, null);
    }

    public GridBackgroundView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GridBackgroundView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        linePaint = new Paint();
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(1f);
        linePaint.setColor(Color.GRAY);
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10f, getResources().getDisplayMetrics()));
        textPaint.setColor(Color.GRAY);
    }

    public void setChartConfig(GraphScale chartConfig) {
        this.chartConfig = chartConfig;
        invalidate();
    }

    /**
     * Colours both the lines and the labels.
     */
    public void setChartLinesColor(int color) {
        linePaint.setColor(color);
        textPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (chartConfig == null)
            return;
        float width = getWidth();
        float height = getHeight();
        float pad = textPaint.getTextSize() / 4;

        String[] longLabels = chartConfig.getLongLabels();
        for (int i = 0; i < longLabels.length; i++) {
            float y = longLabels.length > 1 ? height * i / (longLabels.length - 1) : height;
            canvas.drawLine(0, y, width, y, linePaint);
            // The top label goes below its line so it stays inside the view, the bottom one a row
            // higher so it clears the short labels.
            float baseline = i == 0 ? y + textPaint.getTextSize()
                    : i == longLabels.length - 1 ? y - pad - textPaint.getTextSize() : y - pad;
            canvas.drawText(longLabels[i], pad, baseline, textPaint);
        }

        String[] shortLabels = chartConfig.getShortLabels();
        for (int i = 0; i < shortLabels.length; i++) {
            float x = shortLabels.length > 1 ? width * i / (shortLabels.length - 1) : width;
            canvas.drawLine(x, 0, x, height, linePaint);
            float textWidth = textPaint.measureText(shortLabels[i]);
            canvas.drawText(shortLabels[i], Math.min(Math.max(x - textWidth / 2, 0), width - textWidth), height - pad, textPaint);
        }

        // "none" is GraphScale's default for an unset unit or title.
        String unit = chartConfig.getUnit();
        if (unit != null && !unit.equals("none"))
            canvas.drawText(unit, width - textPaint.measureText(unit) - pad, textPaint.getTextSize(), textPaint);
        String title = chartConfig.getTitle();
        if (title != null && !title.equals("none"))
            canvas.drawText(title, width - textPaint.measureText(title) - pad, height - textPaint.getTextSize() - pad, textPaint);
    }
}
