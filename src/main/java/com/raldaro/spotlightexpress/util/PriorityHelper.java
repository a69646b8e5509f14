package com.raldaro.spotlightexpress.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldaro.spotlightexpress.R;

import java.util.Locale;

/**
 * Maps priority levels 0 to 5 to names, theme colours and bubble drawables, applies them to views,
 * and runs an indicator animation whose speed comes from a refresh rate. Colours and drawables
 * come from ThemeResources, so they follow the current display mode. Level 0 means no priority,
 * and levels 1 to 5 run NORMAL, INFORMATION, LOW, MEDIUM and HIGH.
 */
public class PriorityHelper {
    public static void setPriorityText(int priority, TextView priorityText) {
        priorityText.setText(getPriorityName(priority));
    }

    public static void setPriorityIcon(Context context, int priority, View priorityIcon) {
        // The view must be an ImageView, or the cast throws a ClassCastException.
        ImageView icon = (ImageView) priorityIcon;
        icon.setImageDrawable(themeDrawableForLevel(context, priority));
    }

    public static void setPriorityTextColor(int priority, TextView priorityText) {
        priorityText.setTextColor(themeColorForLevel(priority));
    }

    public static void setPriorityBackground(int priority, View priorityBackground) {
        priorityBackground.setBackgroundColor(themeColorForLevel(priority));
    }

    /**
     * Matching ignores case because the string is upper-cased with the US locale. NORMAL and any
     * unrecognised string give 1, so this never returns 0, and priorityStr must not be null.
     */
    public static int parsePriority(String priorityStr) {
        int priority = 0;
        String priorityUpperCase = priorityStr.toUpperCase(Locale.US);
        switch (priorityUpperCase) {
            case "NORMAL":
            default:
                priority = 1;
                break;
            case "INFORMATION":
                priority = 2;
                break;
            case "LOW":
                priority = 3;
                break;
            case "MEDIUM":
                priority = 4;
                break;
            case "HIGH":
                priority = 5;
                break;
        }
        return priority;
    }

    public static int parseLevel(String level) {
        // Unlike parsePriority, NORMAL and unknown strings give 0 here, so "foo" gives 0 where
        // parsePriority gives 1.
        int priority = 0;
        if (level.equalsIgnoreCase("HIGH")) {
            priority = 5;
        } else if (level.equalsIgnoreCase("MEDIUM")) {
            priority = 4;
        } else if (level.equalsIgnoreCase("LOW")) {
            priority = 3;
        } else if (level.equalsIgnoreCase("INFORMATION")) {
            priority = 2;
        }
        return priority;
    }

    public static String getPriorityName(int priority) {
        switch (priority) {
            case 1:
                return "NORMAL";
            case 5:
                return "HIGH";
            case 4:
                return "MEDIUM";
            case 3:
                return "LOW";
            case 2:
                // Level 2 is named INFO here, while both parsers match INFORMATION.
                return "INFO";
            case 0:
            default:
                // Level 0 and any out-of-range value give an empty name.
                return "";
        }
    }

    public static int getPriorityColor(int priority) {
        // Level 0 is shown in the level 1 colour here, instead of the gray that themeColorForLevel
        // gives for 0.
        if (priority == 0) {
            priority = 1;
        }
        return themeColorForLevel(priority);
    }

    private static int themeColorForLevel(int level) {
        switch (level) {
            case 0:
                return ThemeResources.getGrayColor();
            case 1:
                return ThemeResources.getSuccessColor();
            case 2:
                return ThemeResources.getAccentColor();
            case 3:
                return ThemeResources.getWarningColor();
            case 4:
                return ThemeResources.getHighlightColor();
            case 5:
                return ThemeResources.getAlertColor();
        }
        // Values outside 0 to 5 fall back to the success colour.
        return ThemeResources.getSuccessColor();
    }

    private static Drawable themeDrawableForLevel(Context context, int level) {
        switch (level) {
            case 1:
                return ThemeResources.getPrimaryDrawable(context);
            case 2:
                return ThemeResources.getSecondaryDrawable(context);
            case 3:
                return ThemeResources.getWarningDrawable(context);
            case 4:
                return ThemeResources.getHighlightDrawable(context);
            case 5:
                return ThemeResources.getStatusDrawable(context);
        }
        // Level 0 and any value outside 1 to 5 get the default bubble.
        return ThemeResources.getDefaultDrawable(context);
    }

    public static void animateIndicator(Context context, ImageView view, int refreshRate) {
        // Returns when the rate is 0, before the division below can run.
        if (refreshRate == 0) return;
        // Clearing first stops any running indicator animation before the new one starts.
        view.clearAnimation();

        Animation operatingAnim = AnimationUtils.loadAnimation(context, R.anim.refresh_interval_indicator);
        LinearInterpolator lin = new LinearInterpolator();

        // This is integer division, so a rate of 30 gives 100/30 = 3 and a duration of 3000 ms,
        // and any rate above 100 gives 0 ms.
        operatingAnim.setDuration((100 / refreshRate) * 1000);
        operatingAnim.setInterpolator(lin);
        view.startAnimation(operatingAnim);
    }
}
