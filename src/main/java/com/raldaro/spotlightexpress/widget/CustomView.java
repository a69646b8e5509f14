/*
 * Base view that gives subclasses a shared Paint and a measuring helper. onMeasure passes each
 * MeasureSpec through measureWidth and measureHeight into measureDimension. Both return 0 here, so
 * subclasses such as CircleControlView override them to supply their preferred sizes.
 */
package com.raldaro.spotlightexpress.widget;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class CustomView extends View {
    protected Paint paint;

    public CustomView(Context context) {
        super(context);
        paint = new Paint();
    }

    public CustomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
    }

    /**
     * UNSPECIFIED uses the preferred size, AT_MOST uses the smaller of preferred and the limit,
     * and EXACTLY uses the limit. With preferred 224: AT_MOST 200 gives 200, and EXACTLY 300 gives
     * 300.
     */
    protected int measureDimension(int measureSpec, int preferred) {
        int result = preferred;
        int specSize = MeasureSpec.getSize(measureSpec);
        switch (MeasureSpec.getMode(measureSpec)) {
            case MeasureSpec.UNSPECIFIED: {
                result = preferred;
                break;
            }

            case MeasureSpec.AT_MOST: {
                result = Math.min(preferred, specSize);
                break;
            }

            case MeasureSpec.EXACTLY: {
                result = specSize;
                break;
            }
        }
        return result;
    }

    /**
     * A preferred size of 0 means the view takes space only when the parent fixes or offers it
     * under EXACTLY.
     */
    protected int measureHeight(int measureSpec) {
        return measureDimension(measureSpec, 0);
    }

    protected int measureWidth(int measureSpec) {
        return measureDimension(measureSpec, 0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(measureWidth(widthMeasureSpec), measureHeight(heightMeasureSpec));
    }


}
