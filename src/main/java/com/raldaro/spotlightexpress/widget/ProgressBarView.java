/*
 * Draws a bar of 20 gray blocks with a fill proportional to value over maxValue, and a text line
 * beneath it showing the value, the maximum and a zero mark. The setters only store value, units,
 * maximum and color, then invalidate. onDraw derives the sizes, positions and label placement
 * again on every frame.
 */
package com.raldaro.spotlightexpress.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;
import android.graphics.Paint.Style;
import android.util.AttributeSet;
import android.view.View;

import com.raldaro.spotlightexpress.application.SpotlightExpressApplication;
import com.raldaro.spotlightexpress.util.ThemeResources;

public class ProgressBarView extends View {

    private int fillColor = ThemeResources.getSuccessColor();
    private float value = 0, maxValue = 100;
    private String units = "%", maxUnits = "%";

    /**
     * When digits is true the value is shown as an integer; otherwise it is shown as a float such
     * as "42.0".
     */
    private boolean virtualized = false, digits = false;
    private Paint fill = new Paint(), empty = new Paint(), text = new Paint();

    public ProgressBarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ProgressBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProgressBarView(Context context) {
        super(context);
    }

    public void refreshFillColor() { fillColor = ThemeResources.getSuccessColor(); }

    /**
     * Resets the scale to percent with decimal text.
     */
    public void setPercentage(float percent, int c) {
        value = percent;
        digits = false;
        fillColor = c;
        maxValue = 100;
        maxUnits = units = "%";
        invalidate();
    }

    /**
     * Leaves digits and fillColor as they were.
     */
    public void setValueWithUnits(float value, String units, float max, String maxUnits) {
        this.value = value;
        this.units = units;
        this.maxValue = max;
        this.maxUnits = maxUnits;
        invalidate();
    }

    public void setValueWithUnitsAndColor(float value, String units, float max, String maxUnits, int color) {
        this.value = value;
        this.units = units;
        this.maxValue = max;
        this.maxUnits = maxUnits;
        this.fillColor = color;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        empty.setColor(Color.GRAY);
        empty.setStyle(Style.FILL);

        text.setColor(Color.WHITE);
        text.setStyle(Style.FILL);
        final float scale = SpotlightExpressApplication.getInstance().textScale;
        // Text size is in raw pixels, stepped by the app's text scale.
        if (scale <= 1) {
            text.setTextSize(8.0f);
        } else if (scale > 1 && scale < 2) {
            text.setTextSize(14.0f);
        } else if (scale >= 2 && scale < 3) {
            text.setTextSize(24.0f);
        } else if (scale >= 3) {
            text.setTextSize(40.0f);
        }
        text.setAntiAlias(true);

        FontMetrics fm = text.getFontMetrics();
        int height = (int) Math.ceil(fm.descent - fm.ascent);

        // The bar takes the view height minus one text line, which sits underneath.
        int barHeight = this.getHeight()-height;

        fill.setColor(fillColor);
        fill.setStyle(Style.FILL);

        float percent = value/maxValue;

        // check for conversion between megabytes and gigabytes
        if (units.equals("MB") && maxUnits.equals("GB"))
            percent = value / (maxValue * 1024);

        // figure out where the end is
        String max = String.valueOf((int) maxValue) + "%";
        float len = text.measureText(max);
        if (!maxUnits.equals("%")) {
            max = maxValue + maxUnits;
            len = text.measureText(max);
        }
        // Width reserved at the right for the maximum label.
        int endPosition = (int) len;

        // The 20 blocks are 5 units each and there are 19 one-unit gaps, which makes 119 units.
        // With width 400 and a 30 px label, each unit is about 3.04 px and each block about 15 px.
        float pixelsPerSegement = (getWidth()-endPosition-8)/119.0f;
        int startX = 0;

        for (int i = 0; i<20; i++) {
            float segmentEnd = (int) (5*pixelsPerSegement) + startX;
            canvas.drawRect(startX, 0, segmentEnd, barHeight, empty);

            // After the loop, startX is the end of the last block plus one gap; it serves as the
            // bar length and as the x of the maximum label.
            startX = (int) (segmentEnd+pixelsPerSegement);
        }

        float fillPosition = startX*percent;

        // A fill under one pixel is widened to 1 px so a tiny nonzero value still shows.
        if (fillPosition>0 && fillPosition<1)
            canvas.drawRect(0, 0, 1, barHeight, fill);
        else
            canvas.drawRect(0, 0, (int) fillPosition, barHeight, fill);

        if (percent>0) {
            String barString;
            if (digits) {
                barString = String.valueOf((int) value);
            } else {
                barString = String.valueOf(value);
            }

            // check if there is enough room to draw the text
            if (percent<.15) {
                canvas.drawText(barString+units, 25, barHeight+height, text);
            }
            else if (percent>.7) {
                // Above 70 percent the value label sits at the middle of the fill.
                int x = (int) (percent/2*startX);
                canvas.drawText(barString+units, x, barHeight+height, text);
            }
            else if (percent<=.7 && percent >=.15) {
                int x = (int) fillPosition;
                canvas.drawText(barString+units, x, barHeight+height, text);
            }
        }
        else if (virtualized)
            canvas.drawText("Not Virtualized", 0, barHeight+height, text);

        // The maximum label is dropped above 60 percent, where the value label is placed further
        // right.
        if (percent<=.6) {
            if (maxUnits.equals("%")) {
                canvas.drawText(String.valueOf((int) maxValue) + "%", startX, barHeight+height, text);
            }
            else {
                canvas.drawText(maxValue+maxUnits, startX, barHeight+height, text);
            }
        }
        if (percent>=.15) {
            canvas.drawText("0", 0, barHeight+height, text);
        }
    }

    public void setVM(boolean vm) {
        virtualized = vm;
    }

    public void setValue(float val) {
        this.value = val;
        maxValue = 100;
        maxUnits = units = "%";
        invalidate();
    }

    /**
     * Sets integer display but leaves units unchanged, unlike the float overload, which resets
     * units but not digits.
     */
    public void setValue(int val) {
        this.value = val;
        digits = true;
        maxValue = 100;
        invalidate();
    }
}
