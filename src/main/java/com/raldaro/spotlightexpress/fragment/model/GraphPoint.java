/*
 * A plain holder for one time-series sample, a millisecond timestamp and a float value, which
 * ViewData sorts and copies into GraphData.
 */
package com.raldaro.spotlightexpress.fragment.model;

public class GraphPoint {
    private long timestamp;  //millis
    private float value;

    public long getTimestamp() {
        return timestamp;
    }

    public float getValue() {
        return value;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setValue(float value) {
        this.value = value;
    }
}
