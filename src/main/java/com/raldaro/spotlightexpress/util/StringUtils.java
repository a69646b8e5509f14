/*
 * Static, stateless string helpers: emptiness and digit checks, truncation, title casing, keeping
 * only letters and digits, and the pixel height of one line of text drawn with a Paint.
 */
package com.raldaro.spotlightexpress.util;

import android.graphics.Paint;

public class StringUtils {

    public static boolean isEmpty(String value) {
        return value == null || value.length() == 0;
    }

    public static boolean isNullOrEmpty(String value) {
        // Gives the same result as isEmpty: true for null and for an empty string, false for "  "
        // because whitespace is not trimmed.
        return isEmpty(value);
    }

    /**
     * Digits only, so that Integer.parseInt can follow: "42" passes, "-1", "4.2" and "" do not.
     */
    public static boolean isNumeric(String value) {
        if (isEmpty(value)) {
            return false;
        }
        for (int i = 0; i < value.length(); i++) {
            // Character.isDigit also accepts non-ASCII decimal digits, such as Arabic-Indic ones,
            // not only 0 to 9.
            if (!Character.isDigit(value.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Cuts the text to at most maxLength characters. A null text is returned as is.
     */
    public static String truncate(String value, int maxLength) {
        // A negative maxLength makes substring throw for any non-null text.
        if (value == null || value.length() <= maxLength) {
            return value;
        }
        return value.substring(0, maxLength);
    }

    /**
     * Trims the text and capitalizes its first letter; null gives "".
     */
    public static String formatTitle(String title) {
        if (title == null) {
            return "";
        }
        String trimmed = title.trim();
        if (trimmed.isEmpty()) {
            return trimmed;
        }
        // For example "  hello world " becomes "Hello world"; only the first character changes.
        return Character.toUpperCase(trimmed.charAt(0)) + trimmed.substring(1);
    }

    /**
     * Keeps only letters and digits, e.g. "SQLServer/Cloud" gives "SQLServerCloud".
     */
    public static String normalizeName(String name) {
        StringBuilder builder = new StringBuilder();
        // name must not be null: unlike formatTitle, it is read without a check.
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            if (Character.isLetterOrDigit(c)) {
                builder.append(c);
            }
        }
        return builder.toString();
    }

    /**
     * Height in pixels of one line of text drawn with the paint.
     */
    public static int getTextHeight(Paint paint) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        // ascent is negative and descent positive, so their difference is the full height; an
        // ascent of -11.2 and a descent of 2.9 give 14.1, rounded up to 15.
        return (int) Math.ceil(fm.descent - fm.ascent);
    }
}
