package com.raldaro.spotlightexpress.start;

import android.app.Activity;

import com.raldaro.spotlightexpress.R;

/**
 * The steps that the start command can take on the screen it is on.
 */
final class Steps {

    private Steps() {
    }

    static void run(String step, Activity activity) {
        switch (step) {
            case "heatmap":
                click(activity, R.id.tab_1);
                break;
            case "alarms":
                click(activity, R.id.tab_2);
                break;
            case "summary":
                click(activity, R.id.tab_3);
                break;
            case "refresh":
                click(activity, R.id.feedback_icon);
                break;
            case "ok":
                click(activity, R.id.button_ok);
                break;
            case "back":
                activity.onBackPressed();
                break;
            default:
                throw new IllegalArgumentException("unknown step " + step);
        }
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }
}
