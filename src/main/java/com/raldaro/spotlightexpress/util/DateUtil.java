/*
 * Converts between date strings and epoch milliseconds and formats timestamps and durations for
 * display. The ISO pattern is shared by UTC parsing, local-time conversion and UTC formatting.
 * Each call builds its own SimpleDateFormat, so no formatter instance is shared between calls or
 * threads.
 */
package com.raldaro.spotlightexpress.util;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtil {

    /**
     * The Z is a quoted literal, not a zone field, so the formatter's zone must be set to UTC, as
     * each method using this pattern does.
     */
    private static String isoPattern = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";

    /**
     * Returns first minus second in milliseconds, which is negative when first is earlier. It
     * returns 0 if either string fails to parse, which looks the same as equal times.
     */
    public static long getTimeDifference(String first, String sec, String format) {
        SimpleDateFormat formatTime = new SimpleDateFormat(format, Locale.getDefault());

        try {
            Date firstT = formatTime.parse(first);
            Date secondT = formatTime.parse(sec);

            long diff = firstT.getTime() - secondT.getTime();

            return diff; // In milliseconds
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return 0;
    }

    public static long parseUtcMillis(String utc) {
        SimpleDateFormat datetimeFormat = new SimpleDateFormat(isoPattern, Locale.getDefault());
        datetimeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        // The current time is what gets returned when the string does not match the pattern.
        long timestamp = System.currentTimeMillis();
        try {
            timestamp = datetimeFormat.parse(utc).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return timestamp;
    }

    public static String formatTimestamp(long timestamp) {
        String timestampStr = String.valueOf(timestamp);
        // Compares digit counts with the current time to tell seconds from milliseconds. A
        // 13-digit now and a 10-digit seconds value give offset 3, so the value is multiplied by
        // 1000, while a millisecond value gives offset 0 and is kept as is.
        long offset = String.valueOf(System.currentTimeMillis()).length() - timestampStr.length();
        long normalized = offset < 3 ? timestamp : timestamp * 1000;

        DateFormat format;
        // English locales get a compact pattern such as "5 Mar 14:07", and other locales use the
        // locale's medium date with a short time.
        if (Locale.getDefault().getLanguage().equalsIgnoreCase("en")) {
            format = new SimpleDateFormat("d MMM HH:mm", Locale.getDefault());
        } else {
            format = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT);
        }
        return format.format(normalized);
    }

    public static String formatDate(long timestamp, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
        // Uses the device's default time zone, unlike the UTC methods.
        return format.format(timestamp);
    }

    public static String toLocalTime(String utc) {
        // If parsing fails, the original string is returned unchanged.
        String result = utc;
        SimpleDateFormat datetimeFormat = new SimpleDateFormat(isoPattern, Locale.getDefault());
        datetimeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            long timestamp = datetimeFormat.parse(utc).getTime();
            result = formatTimestamp(timestamp);
        } catch (ParseException ignore) {
        }
        return result;
    }

    /**
     * For exchange with the services, so the digits are Latin whatever the device's locale.
     */
    public static String formatUtc(long timestamp) {
        SimpleDateFormat datetimeFormat = new SimpleDateFormat(isoPattern, Locale.US);
        datetimeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        return datetimeFormat.format(new Date(timestamp));
    }

    public static String formatDuration(long total) {
        long remainder = total;
        // Negative totals are shown as zero. For example, 90061000 ms gives 1d 01:01:01, and the
        // day count has no upper limit.
        if (total < 0) remainder = 0;

        long s = (remainder / 1000) % 60;
        long m = ((remainder / 1000) / 60) % 60;
        long h = (((remainder / 1000) / 60) / 60) % 24;
        long d = (((remainder / 1000) / 60) / 60) / 24;

        return String.format(Locale.getDefault(), "%dd %02d:%02d:%02d", d, h, m, s);
    }
}
