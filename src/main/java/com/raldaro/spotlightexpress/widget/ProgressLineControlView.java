/*
 * Draws one horizontal stroke along the view's top edge, whose length is the progress percentage
 * of the width.
 */
package com.raldaro.spotlightexpress.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.core.content.ContextCompat;

import com.raldaro.spotlightexpress.R;

public class ProgressLineControlView extends CustomView {
    private int progress = 0;
    private int lineWidth;
    private int lineColor;

    public ProgressLineControlView(Context context) {
        super(context);
        lineColor = ContextCompat.getColor(context, R.color.progress_line);
    }

    public ProgressLineControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        lineColor = ContextCompat.getColor(context, R.color.progress_line);
        // The width is read from index 0 of the CircleControlView styleable, defaulting to 6 px.
        // The one-argument constructor leaves lineWidth at 0, which Android draws as a hairline.
        TypedArray defaultValues = context.obtainStyledAttributes(attrs, R.styleable.CircleControlView);
        try {
            final int defaultLineSize = 6;
            lineWidth = defaultValues.getDimensionPixelSize(0, defaultLineSize);
        } finally {
            defaultValues.recycle();
        }
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Paint paint = new Paint();
        paint.setAntiAlias(true);

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(lineWidth);
        // With width 300 and progress 40, the line ends at x = 120.
        int progressX = (int) (getWidth() * progress / 100.0f);
        paint.setColor(lineColor);

        canvas.drawLine(0, 0, progressX, 0, paint);
    }
}
