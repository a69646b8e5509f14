/*
 * Rounds doubles and floats half-up to a given number of decimal places by way of BigDecimal.
 */
package com.raldaro.spotlightexpress.util;

import java.math.BigDecimal;

public class RoundingUtil {

    public static double roundDouble(int digits, double value) {
        // The BigDecimal keeps the exact binary value, so 2.675 is stored just below itself and
        // rounds to 2.67 at two digits.
        BigDecimal decimal = new BigDecimal(value);
        decimal = decimal.setScale(digits, BigDecimal.ROUND_HALF_UP);

        return decimal.doubleValue();
    }

    public static float roundFloat(int digits, float value) {
        BigDecimal decimal = new BigDecimal(value);
        decimal = decimal.setScale(digits, BigDecimal.ROUND_HALF_UP);
        return decimal.floatValue();
    }

    public static String roundToString(int digits, float value) {
        // Float.toString drops trailing zeros, so 1.50 becomes "1.5".
        return String.valueOf(RoundingUtil.roundFloat(digits, value));
    }
}
