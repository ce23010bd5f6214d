/*
 * Stand-in for MPAndroidChart's com.github.mikephil.charting.charts.LineChart (not served here),
 * written for this app: only what the currency screen (MainActivityCurrency) calls. A View that draws
 * the values it is given, left to right and scaled to its height, as one plain line.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class LineChart extends View {
    private final List<Float> points = new ArrayList<>();
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setColor(Color.rgb(0x1E, 0x88, 0xE5));
        linePaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
    }

    /** The values to draw, oldest first; an empty list clears the chart. */
    public void setPoints(List<Float> values) {
        points.clear();
        points.addAll(values);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (points.isEmpty()) {
            return;
        }
        float min = points.get(0);
        float max = min;
        for (float p : points) {
            min = Math.min(min, p);
            max = Math.max(max, p);
        }
        float pad = linePaint.getStrokeWidth();
        float width = getWidth() - getPaddingLeft() - getPaddingRight() - 2 * pad;
        float height = getHeight() - getPaddingTop() - getPaddingBottom() - 2 * pad;
        float left = getPaddingLeft() + pad;
        float bottom = getPaddingTop() + pad + height;
        Path line = new Path();
        for (int i = 0; i < points.size(); i++) {
            float x = points.size() == 1 ? left + width / 2 : left + width * i / (points.size() - 1);
            // equal values give a flat line through the middle
            float y = max == min ? bottom - height / 2 : bottom - height * (points.get(i) - min) / (max - min);
            if (i == 0) {
                line.moveTo(x, y);
            } else {
                line.lineTo(x, y);
            }
        }
        if (points.size() == 1) {
            line.rLineTo(0.1f, 0);   // one day: a dot
        }
        canvas.drawPath(line, linePaint);
    }
}
