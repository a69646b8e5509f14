/*
 * Reads the display metrics of a context's resources to turn dp into pixels and to report the
 * screen size in pixels.
 */
package com.raldaro.spotlightexpress.util;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Converts density-independent pixels and reports the screen size.
 */
public class DensityUtils {

    private final DisplayMetrics metrics;

    private DensityUtils(Context context) {
        metrics = context.getResources().getDisplayMetrics();
    }

    public static DensityUtils getInstance(Context context) {
        // Builds a new instance on each call; nothing is cached between calls.
        return new DensityUtils(context);
    }

    public int dpToPx(int dp) {
        // Rounds to the nearest pixel; 10 dp at density 1.5 gives 15, and 3 dp gives 5, since 4.5
        // rounds up.
        return Math.round(dp * metrics.density);
    }

    public static int dpToPx(Context context, float dp) {
        // The same conversion for fractional dp, without keeping an instance.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public int getScreenWidth() {
        return metrics.widthPixels;
    }

    public int getScreenHeight() {
        return metrics.heightPixels;
    }
}
