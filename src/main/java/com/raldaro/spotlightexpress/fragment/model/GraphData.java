/*
 * Holds one chart sample: a millisecond timestamp, a float value and a numeric flag that defaults
 * to true. ViewData fills arrays of these from GraphPoint lists.
 */
package com.raldaro.spotlightexpress.fragment.model;

public class GraphData {

    private long timestamp;  //millis
    private float value;
    /**
     * Only setisNumeric changes this flag; neither constructor sets it, so both leave it true.
     */
    private boolean isNumeric = true;

    public GraphData() {

    }

    public long getTimestamp() {
        return timestamp;
    }

    public float getValue() {
        return value;
    }

    public boolean isNumeric() {
        return isNumeric;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setValue(float value) {
        this.value = value;
    }

    public void setisNumeric(boolean isNumeric) {
        this.isNumeric = isNumeric;
    }

    public GraphData(long timestamp, float value) {
        this.timestamp = timestamp;
        this.value = value;
    }

}
