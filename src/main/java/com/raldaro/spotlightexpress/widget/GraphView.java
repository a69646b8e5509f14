/*
 * Draws a small line chart of GraphData points scaled so that one hour of timestamps spans the
 * view's width and the min to max value range spans its height. The x position is measured from
 * the last point's timestamp. A white dot steps through the points on a Handler loop that setData
 * and attachment start, while setData with fewer than two points and detachment stop it. One point
 * draws a single small dot, and no data draws "--". The line colour comes from PriorityHelper for
 * lineColor, unless setCustomLineColor gave a value other than 1, which also hides the moving dot.
 */
package com.raldaro.spotlightexpress.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import com.raldaro.spotlightexpress.fragment.model.GraphData;
import com.raldaro.spotlightexpress.util.PriorityHelper;

import java.util.List;

public class GraphView extends View {
    /**
     * Static, so every GraphView shares it, and whichever was measured last sets it for all. It is
     * the y of the min value, with 0 being the y of the max.
     */
    private static float baselineY = 29;

    private List<GraphData> data;
    /**
     * Posts to the Looper of the thread that created the view.
     */
    private Handler handler = new Handler();
    private int currentIndex = 0;

    private Paint linePaint;
    private Paint dotPaint;

    private boolean paintsInitialized = false;
    private float minValue;
    private float maxValue;
    private float yScale = 0.1f;
    private float xScale = 0.1f;
    private int strokeWidth = 5;

    /**
     * Passed to PriorityHelper.getPriorityColor on each draw, not used as a colour itself.
     */
    public int lineColor = 1;

    private Paint textPaint = new Paint();

    /**
     * The value 1 means no custom colour. Any other value overrides the line colour and hides the
     * moving dot.
     */
    private int customLineColor = 1;

    public GraphView(Context context) {
        super(context);
    }

    public GraphView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void updateScale() {
        int width = getMeasuredWidth();
        if (width == 0)
            return;

        // With fewer than two points the scales keep their previous values, 0.1 initially.
        if (data == null || data.size() < 2)
            return;

        // Milliseconds per pixel, with one hour across the width. The division is done on longs,
        // so a width of 700 gives 5142 rather than 5142.86.
        xScale = (60 * 60 * 1000L) / width;
        // Value units per pixel, so min sits at baselineY and max at 0. For example, baselineY 100
        // with min 0 and max 50 gives 0.5, and a value of 25 is drawn at y 50.
        yScale = (maxValue - minValue) / baselineY;
    }

    public void setData(List<GraphData> data, int color, float min, float max) {
        this.data = data;
        this.lineColor = color;
        this.currentIndex = 0;
        this.minValue = min;
        this.maxValue = max;

        if (data == null || data.size() < 2) {
            invalidate();

            handler.removeCallbacks(scrollRunnable);
        } else {
            // The dot starts at the last point and first moves 500 ms later.
            currentIndex = data.size() - 1;
            handler.removeCallbacks(scrollRunnable);
            handler.postDelayed(scrollRunnable, 500);
        }
    }

    Runnable scrollRunnable = new Runnable() {

        @Override
        public void run() {
            // Steps the dot back one point every 100 ms and wraps to the last point after index 0.
            // The runnable keeps reposting itself until setData receives fewer than two points or
            // the view is detached from its window.
            currentIndex--;

            // Wraps from index 0 back to the last point, so the dot cycles without stopping.
            if (data != null && currentIndex == -1)
                currentIndex = data.size() - 1;

            handler.postDelayed(scrollRunnable, 100);
            invalidate();
        }
    };

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Paints are built once, on the first draw. A later setStrokeWidth therefore doesn't
        // change the line.
        if (!paintsInitialized) {
            PaintFlagsDrawFilter paintFlagsDrawFilter = new PaintFlagsDrawFilter(0,
                    Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
            canvas.setDrawFilter(paintFlagsDrawFilter);

            linePaint = new Paint();
            linePaint.setStrokeWidth(strokeWidth);
            linePaint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            linePaint.setStyle(Paint.Style.FILL_AND_STROKE);

            dotPaint = new Paint();
            dotPaint.setColor(Color.WHITE);
            linePaint.setStrokeWidth(strokeWidth);
            dotPaint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            dotPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            paintsInitialized = true;
        }

        // The colour is reapplied on every draw, so changes from setData or setCustomLineColor
        // show at the next invalidate.
        linePaint.setColor(PriorityHelper.getPriorityColor(lineColor));
        if (customLineColor != 1)
            linePaint.setColor(customLineColor);

        updateScale();

        if (data != null && data.size() >= 2) {
            // yScale is 0 when min equals max, and 1 is used so that the divisions below stay
            // finite.
            if (yScale == 0)
                yScale = 1.0f;

            // The last point is placed at x 0 and each earlier point at its time difference from
            // it divided by xScale.
            long timeOffset = data.get(data.size() - 1).getTimestamp();
            float prevY = baselineY - (data.get(data.size() - 1).getValue() - minValue) / yScale;
            float prevX = 0;

            for (int i = data.size() - 2; i >= 0; i--) {
                // The cast truncates each x to a whole pixel.
                float x = (int) ((data.get(i).getTimestamp() - timeOffset) / xScale);
                float y = baselineY - (data.get(i).getValue() - minValue) / yScale;
                canvas.drawLine(prevX, prevY, x, y, linePaint);

                prevX = x;
                prevY = y;
            }

            // The dot is drawn only when no custom colour is set.
            if (customLineColor == 1) {
                float lastGraphX = (int) ((data.get(currentIndex).getTimestamp() - timeOffset) / xScale);
                float lastGraphY = baselineY - (data.get(currentIndex).getValue() - minValue) / yScale;
                canvas.drawCircle(lastGraphX, lastGraphY, 3, dotPaint);
            }
        } else if (data != null && data.size() == 1) {
            // A single point is drawn as a radius-2 dot at the left edge, halfway up the baseline.
            canvas.drawCircle(0, baselineY / 2f, 2, linePaint);
        } else {
            textPaint.setColor(Color.rgb(186, 188, 190));
            textPaint.setStrokeWidth(3);
            textPaint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            textPaint.setStyle(Paint.Style.FILL_AND_STROKE);

            // Placed about at the centre, shifted 10 px left to allow for the text width.
            canvas.drawText("--", getWidth() / 2 - 10, getHeight() / 2, textPaint);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Attached again, the dot resumes stepping where the detach stopped it.
        if (data != null && data.size() >= 2) {
            handler.removeCallbacks(scrollRunnable);
            handler.postDelayed(scrollRunnable, 500);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(scrollRunnable);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (getMeasuredHeight() != 0) {
            // Setting the baseline one less than the height puts the min value on the bottom pixel
            // row, for example 100 for a 101 px view.
            baselineY = getMeasuredHeight() - 1;

            updateScale();
        }
    }

    public void setCustomLineColor(int color) {
        customLineColor = color;
    }

    public void setStrokeWidth(int width) {
        // Takes effect only before the first draw, when linePaint is created.
        strokeWidth = width;
    }
}
