/*
 * Holds the result of parsing one monitored-server response. Single values live in a map of
 * AlarmFilter objects and arrays in a map of Object[], each keyed by name, alongside an
 * observation time. getControlStringValue and getControlValue read the first map and turn missing
 * or null details into "" or 0.
 */
package com.raldaro.spotlightexpress.http.parse;

import com.raldaro.spotlightexpress.util.StringUtils;
import com.raldaro.spotlightexpress.fragment.model.AlarmFilter;

import java.util.Hashtable;
import java.util.Map;

public class MonitorModel {
    private Map<String, AlarmFilter> controlDataMap;
    private Map<String, Object[]> dataArrayMap;
    private long observationTime;

    public MonitorModel() {
        // Both maps are Hashtables, so putting a null key or value throws NullPointerException.
        this.controlDataMap = new Hashtable<>();
        this.dataArrayMap = new Hashtable<>();
    }

    public Map<String, AlarmFilter> getControlDataMap() {
        return this.controlDataMap;
    }

    /**
     * A key with no entry, a null detail, and the literal text "null" in any case all come back as
     * "".
     */
    public String getControlStringValue(String key) {
        AlarmFilter f = controlDataMap.get(key);
        if (f == null) {
            return "";
        }
        String value = f.getDetail();
        if (value == null || value.equalsIgnoreCase("null")) {
            return "";
        }
        return value;
    }

    /**
     * "42" gives 42, while "" or any text that StringUtils.isNumeric rejects gives 0.
     */
    public int getControlValue(String key) {
        String value = getControlStringValue(key);
        if (value.isEmpty()) {
            return 0;
        } else if (StringUtils.isNumeric(value)) {
            return Integer.parseInt(value);
        }
        return 0;
    }

    public Map<String, Object[]> getDataArrayMap() {
        return dataArrayMap;
    }

    public long getObservationTime() {
        return observationTime;
    }

    /**
     * The two put overloads write to separate maps, so one key can hold both a filter and an
     * array; a repeated key replaces the earlier value in its map.
     */
    public void put(String key, AlarmFilter filter) {
        this.controlDataMap.put(key, filter);
    }

    public void put(String key, Object[] objs) {
        this.dataArrayMap.put(key, objs);
    }

    public void setObservationTime(long observationTime) {
        this.observationTime = observationTime;
    }
}
