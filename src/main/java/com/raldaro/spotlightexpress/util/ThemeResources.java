/*
 * Supplies colours, drawables and drawable resource IDs for severity levels and status icons. Most
 * getters read SpotlightExpressApplication.configMode on every call and pick one resource for
 * DisplayMode.DEFAULT and another for any other mode, so a mode change takes effect on the next
 * call. PriorityHelper maps its levels 1 to 5 to the success, accent, warning, highlight and alert
 * colours and to the primary, secondary, warning, highlight and status drawables here.
 */
package com.raldaro.spotlightexpress.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

import com.raldaro.spotlightexpress.R;
import com.raldaro.spotlightexpress.application.SpotlightExpressApplication;
import com.raldaro.spotlightexpress.comms.GlobalDefines;

public class ThemeResources {
    /**
     * colorGreen through colorRed are the DEFAULT-mode colours, colorSeaGreen through colorGold
     * serve the other mode, and colorGray serves both.
     */
    private static int colorGreen = Color.rgb(0, 128, 1);
    private static int colorTeal = Color.rgb(0x06, 0x9F, 0xAB);
    private static int colorYellow = Color.rgb(248, 219, 36);
    private static int colorBrown = Color.rgb(181, 100, 0);
    private static int colorRed = Color.rgb(199, 21, 12);
    private static int colorGray = Color.rgb(80, 80, 80);
    private static int colorSeaGreen = Color.rgb(0x00, 0x9F, 0x78);
    private static int colorBlue = Color.rgb(0x00, 0x77, 0xB8);
    private static int colorSkyBlue = Color.rgb(0x00, 0xB6, 0xF1);
    private static int colorOrange = Color.rgb(250, 163, 0);
    private static int colorGold = Color.rgb(254, 230, 54);

    /**
     * PriorityHelper uses this for level 0 and out-of-range levels, and it does not depend on the
     * mode.
     */
    public static Drawable getDefaultDrawable(Context context) {
        return context.getResources().getDrawable(R.drawable.bubble_level_0);
    }

    /**
     * Gray is used for level 0 in both modes.
     */
    public static int getGrayColor() {
        return colorGray;
    }

    /**
     * Used for level 5: red in DEFAULT mode and gold otherwise.
     */
    public static int getAlertColor() {
        return SpotlightExpressApplication.configMode == GlobalDefines.DisplayMode.DEFAULT ? colorRed : colorGold;
    }

    /**
     * The level 5 bubble, with the mobius variant outside DEFAULT mode, and each call loads a new
     * Drawable.
     */
    public static Drawable getStatusDrawable(Context context) {
        return SpotlightExpressApplication.configMode == GlobalDefines.DisplayMode.DEFAULT ?
                context.getResources().getDrawable(R.drawable.bubble_level_5) :
                context.getResources().getDrawable(R.drawable.bubble_mobius_level_5);
    }

    /**
     * The IconRes getters return resource IDs rather than Drawables, so they need no Context.
     */
    public static int getStatusIconRes() {
        return SpotlightExpressApplication.configMode == GlobalDefines.DisplayMode.DEFAULT ?
                R.drawable.ic_status_red : R.drawable.ic_status_offset;
    }

    /**
     * Used for level 2: teal in DEFAULT mode and blue otherwise.
     */
    public static int getAccentColor() {
        return SpotlightExpressApplication.configMode == GlobalDefines.DisplayMode.DEFAULT ?
                colorTeal : colorBlue;
    }

    public static int getAccentIconRes() {
        return SpotlightExpressApplication.configMode == GlobalDefines.DisplayMode.DEFAULT ?
                R.drawable.ic_information_teal : R.drawable.ic_information_blue;
    }

    /**
     * The level 2 bubble.
     */
    public static Drawable getSecondaryDrawable(Context context) {
        return SpotlightExpressApplication.configMode == GlobalDefines.DisplayMode.DEFAULT ?
                context.getResources().getDrawable(R.drawable.bubble_level_2) :
                context.getResources().getDrawable(R.drawable.bubble_mobius_level_2);
    }

    /**
     * Used for level 3: yellow in DEFAULT mode and sky blue otherwise.
     */
    public static int getWarningColor() {
        return SpotlightExpressApplication.configMode == GlobalDefines.DisplayMode.DEFAULT ?
                colorYellow : colorSkyBlue;
    }

    /**
     * The level 3 bubble.
     */
    public static Drawable getWarningDrawable(Context context) {
        return SpotlightExpressApplication.configMode == GlobalDefines.DisplayMode.DEFAULT ?
                context.getResources().getDrawable(R.drawable.bubble_level_3) :
                context.getResources().getDrawable(R.drawable.bubble_mobius_level_3);
    }

    public static int getWarningIconRes() {
        return SpotlightExpressApplication.configMode == GlobalDefines.DisplayMode.DEFAULT ?
                R.drawable.ic_replication_yellow : R.drawable.ic_replication_blue;
    }

    /**
     * Used for level 4: brown in DEFAULT mode and orange otherwise.
     */
    public static int getHighlightColor() {
        return SpotlightExpressApplication.configMode == GlobalDefines.DisplayMode.DEFAULT ?
                colorBrown : colorOrange;
    }

    /**
     * The level 4 bubble.
     */
    public static Drawable getHighlightDrawable(Context context) {
        return SpotlightExpressApplication.configMode == GlobalDefines.DisplayMode.DEFAULT ?
                context.getResources().getDrawable(R.drawable.bubble_level_4) :
                context.getResources().getDrawable(R.drawable.bubble_mobius_level_4);
    }

    public static int getAltIconRes() {
        return SpotlightExpressApplication.configMode == GlobalDefines.DisplayMode.DEFAULT ?
                R.drawable.ic_successful_green : R.drawable.ic_successful_sea_green;
    }

    /**
     * Used for level 1 and as the fallback for unknown levels: green in DEFAULT mode and sea green
     * otherwise.
     */
    public static int getSuccessColor() {
        return SpotlightExpressApplication.configMode == GlobalDefines.DisplayMode.DEFAULT ?
                colorGreen : colorSeaGreen;
    }

    /**
     * The green success icon. It is the same in every mode.
     */
    public static int getSuccessIconRes() {
        return R.drawable.ic_success_green;
    }

    /**
     * The level 1 bubble.
     */
    public static Drawable getPrimaryDrawable(Context context) {
        return SpotlightExpressApplication.configMode == GlobalDefines.DisplayMode.DEFAULT ?
                context.getResources().getDrawable(R.drawable.bubble_level_1) :
                context.getResources().getDrawable(R.drawable.bubble_mobius_level_1);
    }

    /**
     * The icon for a server without a known severity. It is the same in every mode.
     */
    public static int getDefaultIconRes() {
        return R.drawable.bubble_level_0;
    }

    public static int getSeverityOneIconRes() {
        // In DEFAULT mode this is the same resource that getSuccessIconRes returns.
        return SpotlightExpressApplication.configMode == GlobalDefines.DisplayMode.DEFAULT ?
                R.drawable.ic_success_green : R.drawable.ic_successful_sea_green;
    }

    public static int getSeverityThreeIconRes() {
        // Outside DEFAULT mode this shares its icon with getWarningIconRes.
        return SpotlightExpressApplication.configMode == GlobalDefines.DisplayMode.DEFAULT ?
                R.drawable.alert_yellow : R.drawable.ic_replication_blue;
    }

    public static int getSeverityFourIconRes() {
        // The same icon in every mode.
        return R.drawable.ic_priority_orange;
    }

    public static int getSeverityFiveIconRes() {
        // Outside DEFAULT mode this returns the yellow alert icon that getSeverityThreeIconRes
        // uses in DEFAULT mode.
        return SpotlightExpressApplication.configMode == GlobalDefines.DisplayMode.DEFAULT ?
                R.drawable.ic_priority_high : R.drawable.alert_yellow;
    }

    /**
     * The severityNBackground methods return the background resource for severity level N.
     */
    public static int severityOneBackground() {
        // The same resource that getPrimaryDrawable loads, returned as an ID.
        return SpotlightExpressApplication.configMode == GlobalDefines.DisplayMode.DEFAULT ?
                R.drawable.bubble_level_1 : R.drawable.bubble_mobius_level_1;
    }

    public static int severityTwoBackground() {
        // The same resource that getSecondaryDrawable loads.
        return SpotlightExpressApplication.configMode == GlobalDefines.DisplayMode.DEFAULT ?
                R.drawable.bubble_level_2 : R.drawable.bubble_mobius_level_2;
    }

    public static int severityThreeBackground() {
        // The same resource that getWarningDrawable loads.
        return SpotlightExpressApplication.configMode == GlobalDefines.DisplayMode.DEFAULT ?
                R.drawable.bubble_level_3 : R.drawable.bubble_mobius_level_3;
    }

    public static int severityFourBackground() {
        // The same resource that getHighlightDrawable loads.
        return SpotlightExpressApplication.configMode == GlobalDefines.DisplayMode.DEFAULT ?
                R.drawable.bubble_level_4 : R.drawable.bubble_mobius_level_4;
    }

    public static int severityFiveBackground() {
        // The same resource that getStatusDrawable loads.
        return SpotlightExpressApplication.configMode == GlobalDefines.DisplayMode.DEFAULT ?
                R.drawable.bubble_level_5 : R.drawable.bubble_mobius_level_5;
    }
}
