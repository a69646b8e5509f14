/*
 * Writes info-level log lines only while the public enabled flag is true, and any caller can
 * switch that flag.
 */
package com.raldaro.spotlightexpress.util;

import android.util.Log;

public class DebugLog {
    public static boolean enabled = true;

    public static void logInfo(String source, String report) {
        if (!enabled) return;
        Log.i(source, report);
    }
}
