/*
 * Draws a ring made of consecutive coloured arcs, one per ArcSegment, starting at the bottom and
 * running clockwise. Radius and stroke width come from XML attributes and set both the preferred
 * size, via CustomView.measureDimension, and the arc bounds. Segments come from
 * setControlViewDataList, or from setDefaultColor as one full-circle segment. hasData only records
 * whether the last list passed in was nonempty; clearData resets that flag without changing what
 * is drawn.
 */
package com.raldaro.spotlightexpress.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.raldaro.spotlightexpress.R;
import com.raldaro.spotlightexpress.fragment.model.ArcSegment;

import java.util.ArrayList;
import java.util.List;

public class CircleControlView extends CustomView {
    private List<ArcSegment> segments;
    private int radius;
    private int strokeWidth;
    private RectF arcBounds;
    /**
     * Set by setControlViewDataList and cleared by clearData; the drawing never reads it.
     */
    private boolean hasData = false;

    public CircleControlView(Context context) {
        super(context);
    }

    public void clearData() {
        hasData = false;
    }

    public boolean hasData() {
        return hasData;
    }

    @Override
    protected int measureHeight(int measureSpec) {
        // Preferred size is the diameter plus one stroke width, for example radius 110 and stroke
        // 4 give 224 px.
        int preferred = radius * 2 + strokeWidth;
        return measureDimension(measureSpec, preferred);
    }

    @Override
    protected int measureWidth(int measureSpec) {
        int preferred = radius * 2 + strokeWidth;
        return measureDimension(measureSpec, preferred);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // arcBounds is set only by the attrs constructor, so a view made with the one-argument
        // constructor draws nothing.
        if (arcBounds == null)
            return;

        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);

        // An offset of (0, 0) leaves the bounds as they are.
        arcBounds.offset(0, 0);
        if (segments != null) {
            // Angles are in degrees, and each arc starts where the previous one ended. For
            // example, segments of 90 and 270 draw from 90 to 180, then from 180 to 450.
            int currentAngle = 0;
            for (ArcSegment seg : segments) {
                paint.setColor(seg.getColor());
                // drawArc measures 0 degrees at the 3 o'clock position and sweeps clockwise for
                // positive angles, so adding 90 starts the ring at the bottom.
                canvas.drawArc(arcBounds, 90 + currentAngle, seg.getAngle(), false, paint);
                currentAngle += seg.getAngle();
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(measureWidth(widthMeasureSpec), measureHeight(heightMeasureSpec));
    }

    public void setControlViewDataList(List<ArcSegment> segments) {
        // The new list is stored by reference and left as the caller gave it.
        this.segments = segments;

        // hasData depends only on whether the list is empty, not on the segment angles.
        if (segments.size() > 0)
            hasData = true;
        else
            hasData = false;

        invalidate();
    }

    public void setDefaultColor(int color) {
        // Replaces every segment with one full circle and leaves hasData as it was. A new list, so
        // none that a caller passed is changed.
        segments = new ArrayList<>();
        segments.add(new ArcSegment(360, color));
        invalidate();
    }

    public CircleControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleControlView);
        try {
            // getDimensionPixelSize takes its default in pixels, so a missing radius gives 110 px
            // and a missing stroke width gives 4 px.
            radius = a.getDimensionPixelSize(R.styleable.CircleControlView_radius, 110);
            strokeWidth = a.getDimensionPixelSize(R.styleable.CircleControlView_strokeWidth, 4);
            segments = new ArrayList<>();
            segments.add(new ArcSegment(360, getResources().getColor(R.color.color_bbbdbf)));
            // Bounds run from (stroke, stroke) to (2r, 2r). With r 110 and stroke 4 that is 4 to
            // 220, an oval 216 px across inside the 224 px view.
            arcBounds = new RectF(strokeWidth, strokeWidth, radius * 2, radius * 2);
        } finally {
            // The TypedArray is recycled even if reading an attribute throws.
            a.recycle();
        }
    }
}
