/*
 * A custom view that plots ChartEntry values. setValues and reset swap the array and invalidate
 * the view. onDraw recomputes every position from the current size and values on each pass. The
 * paints are set up once in the constructor, with sizes scaled by screen density. Margins above
 * and below the plot leave room for the value labels over the points and for the entry labels
 * under the axis.
 */
package com.lantelor.xiaozaokjmain.widget.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * Line chart of one value per label (the score page draws one point per month). Points are spread
 * evenly across the width, the lowest value at the bottom of the plot and the highest at its top;
 * each point is marked and labelled with its value, and its label is drawn under the plot.
 */
public class LineChart extends View {

    /**
     * A shared empty array keeps values non-null, so onDraw needs no null check.
     */
    private static final ChartEntry[] EMPTY = new ChartEntry[0];

    /**
     * linePaint strokes the path and pointPaint fills the dots. textPaint centres both kinds of
     * label on their x, and axisPaint draws the base line.
     */
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint axisPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ChartEntry[] values = EMPTY;

    public LineChart(Context context) {
        this(context, null);
    }

    public LineChart(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LineChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        linePaint.setColor(0xFFFF811E);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(2 * density);
        pointPaint.setColor(0xFFFF811E);
        pointPaint.setStyle(Paint.Style.FILL);
        axisPaint.setColor(0xFFDDDDDD);
        axisPaint.setStrokeWidth(density);
        textPaint.setColor(0xFF999999);
        textPaint.setTextSize(11 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * Clears the chart.
     */
    public void reset() {
        values = EMPTY;
        invalidate();
    }

    /**
     * Shows the entries in the given order; null clears the chart.
     */
    public void setValues(ChartEntry[] entries) {
        // Cloning keeps later changes to the caller's array out of the chart; the entries
        // themselves cannot change, since their fields are final.
        values = entries == null ? EMPTY : entries.clone();
        invalidate();
    }

    public ChartEntry[] getValues() {
        // Returns a copy, so callers cannot change what is drawn except through setValues.
        return values.clone();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float density = getResources().getDisplayMetrics().density;
        float textHeight = textPaint.getTextSize();
        // The 16 dp side margins keep the first and last labels, which are centred on the edge
        // points, inside the view.
        float left = getPaddingLeft() + 16 * density;
        float right = getWidth() - getPaddingRight() - 16 * density;
        // The top and bottom margins are each one text height plus 8 dp: room above for the value
        // label over the highest point, and below for the entry labels.
        float top = getPaddingTop() + textHeight + 8 * density;
        float bottom = getHeight() - getPaddingBottom() - textHeight - 8 * density;
        // The axis is drawn before the checks, so an empty or cramped chart still shows its base
        // line.
        canvas.drawLine(left, bottom, right, bottom, axisPaint);
        // When there is no data or the view is too small for a plot, nothing more is drawn.
        if (values.length == 0 || right <= left || bottom <= top) {
            return;
        }

        // min and max start from the first entry, which exists once the empty check has passed.
        int min = values[0].value;
        int max = values[0].value;
        for (ChartEntry entry : values) {
            min = Math.min(min, entry.value);
            max = Math.max(max, entry.value);
        }
        // Example: a plot 300 px wide with 4 entries gives 100 px between points. A single entry
        // gives a step of 0 and is centred instead.
        float step = values.length == 1 ? 0 : (right - left) / (values.length - 1);
        Path path = new Path();
        float[] xs = new float[values.length];
        float[] ys = new float[values.length];
        for (int i = 0; i < values.length; i++) {
            // Y example with min 60, max 100, top 20 and bottom 220: the value 80 lands at 220 -
            // 20 * 200 / 40 = 120, halfway up. The int difference is multiplied by a float, so the
            // scaling is done in float.
            xs[i] = values.length == 1 ? (left + right) / 2 : left + step * i;
            // All values equal: the line runs through the middle of the plot.
            ys[i] = max == min ? (top + bottom) / 2
                    : bottom - (values[i].value - min) * (bottom - top) / (max - min);
            // The path starts at the first point and joins each later point with a straight
            // segment.
            if (i == 0) {
                path.moveTo(xs[i], ys[i]);
            } else {
                path.lineTo(xs[i], ys[i]);
            }
        }
        // The line is drawn first, so the points and labels are painted over it.
        canvas.drawPath(path, linePaint);
        for (int i = 0; i < values.length; i++) {
            canvas.drawCircle(xs[i], ys[i], 3 * density, pointPaint);
            // The value label sits 6 dp above the point's centre; since textPaint centres text,
            // the label is centred over the point.
            canvas.drawText(String.valueOf(values[i].value), xs[i], ys[i] - 6 * density, textPaint);
            // A null label skips only the text under the axis; the point and its value are still
            // drawn.
            if (values[i].label != null) {
                // drawText's y is the text baseline, so adding one text height and 4 dp puts the
                // label just under the axis.
                canvas.drawText(values[i].label, xs[i], bottom + textHeight + 4 * density, textPaint);
            }
        }
    }

    /**
     * One immutable data point: an int value and an optional label.
     */
    public static class ChartEntry {
        private final int value;
        private final String label;

        public ChartEntry(int value, String label) {
            this.value = value;
            this.label = label;
        }

        public int getValue() {
            return value;
        }

        public String getLabel() {
            return label;
        }
    }
}
