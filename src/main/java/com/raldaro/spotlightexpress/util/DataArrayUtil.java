/*
 * Static helpers: regex checks on numeric text, conversions of GraphData arrays into new mutable
 * lists, and writing usage figures into a ValueItem. All four list conversions return the result
 * of toList, so they behave the same.
 */
package com.raldaro.spotlightexpress.util;

import com.raldaro.spotlightexpress.fragment.model.GraphData;
import com.raldaro.spotlightexpress.fragment.model.listitems.ValueItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Checks on numeric text, and conversions of GraphData arrays for the graphs and intents.
 */
public class DataArrayUtil {

    /**
     * Accepts integers and decimals with an optional sign, e.g. "42", "-1.5", ".5".
     */
    public static boolean isNumeric(String value) {
        // The pattern must match the whole string, so "5." and "+3" pass, while "", ".", "1e3" and
        // " 1" fail; null gives false.
        return value != null && value.matches("[-+]?(\\d+\\.?\\d*|\\.\\d+)");
    }

    /**
     * Accepts whole numbers that fit in a long, e.g. "1500000000000".
     */
    public static boolean isLongNumber(String value) {
        // The regex allows only an optional minus and digits; parseLong then rejects values beyond
        // the long range, such as 9223372036854775808.
        if (value == null || !value.matches("-?\\d+")) {
            return false;
        }
        try {
            Long.parseLong(value);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public static ArrayList<GraphData> toList(GraphData[] data) {
        // A null array gives an empty list; otherwise the list is a separate copy, so adding to it
        // leaves the array unchanged.
        return data == null ? new ArrayList<GraphData>() : new ArrayList<>(Arrays.asList(data));
    }

    public static List<GraphData> toGraphList(GraphData[] data) {
        return toList(data);
    }

    public static List<GraphData> toGraphData(GraphData[] data) {
        return toList(data);
    }

    /**
     * The points as a list that Gson writes as a JSON array.
     */
    public static ArrayList<GraphData> toSerializable(GraphData[] data) {
        return toList(data);
    }

    /**
     * Shows used against total megabytes in the item's gauge, in the given colour and severity.
     */
    public static void setUsageGauge(ValueItem item, float used, float total, int color, int severity) {
        // Passes used and total, each with the unit MB, along with the colour and severity.
        item.setFloatUnitColored(used, "MB", total, "MB", color, severity);
    }

    /**
     * Shows part as a percentage of total (0 when total is 0) in the given colour and severity.
     */
    public static void applyUsageRatio(ValueItem item, float part, float total, int color, int severity) {
        // For example, part 30 and total 120 give 25.0.
        float percent = total == 0 ? 0 : part * 100f / total;
        item.setFloatColored(percent, color, severity);
    }
}
