/*
 * Holds what a metric chart shows: the samples as GraphData, the newest time and value, the value
 * range, and a unit, severity and alarm marks that are only set from outside. arrayAdapte builds
 * the sample array and these derived fields from a GraphPoint list, and the setters can overwrite
 * any of them afterwards.
 */
package com.raldaro.spotlightexpress.fragment.model;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ViewData {

    private String unit;
    private int severity;
    private long curTime;
    private String curValue;
    private float minValue;
    private float maxValue;
    private GraphData[] dataArray;
    private String[] alarmMark;

    public ViewData() {

    }

    // Sorts newest first
    private Comparator<GraphPoint> graphModelComparator = new Comparator<GraphPoint>() {

        // Comparing the second timestamp to the first reverses the natural order, putting larger
        // timestamps first.
        @Override
        public int compare(GraphPoint _this, GraphPoint another) {
            Long thisTime = new Long(_this.getTimestamp());
            Long anotherTime = new Long(another.getTimestamp());
            return anotherTime.compareTo(thisTime);
        }
    };

    public void arrayAdapte(List<GraphPoint> tempList) {
        // A null list changes nothing, so any earlier array and values are kept.
        if (tempList == null)
            return;

        // The sort is in place, so the caller's list is left ordered newest first, and dataArray
        // keeps that order.
        Collections.sort(tempList, graphModelComparator);

        dataArray = new GraphData[tempList.size()];

        for (int i = 0; i < tempList.size(); i++) {

            // The first, newest point sets the current time, the current value and both bounds. An
            // empty list yields a zero-length array and leaves these fields as they were.
            if (i == 0) {
                curTime = tempList.get(0).getTimestamp();
                curValue = String.valueOf(tempList.get(0).getValue());
                minValue = tempList.get(0).getValue();
                maxValue = tempList.get(0).getValue();
            }

            // For example, values 4, 9 and 2 give minValue 2 and maxValue 9.
            float tempV = tempList.get(i).getValue();
            if (tempV < minValue) {
                minValue = tempV;
            }
            if (tempV > maxValue) {
                maxValue = tempV;
            }

            dataArray[i] = new GraphData();
            dataArray[i].setTimestamp(tempList.get(i).getTimestamp());
            dataArray[i].setValue(tempList.get(i).getValue());
        }
    }

    public String[] getAlarmMark() {
        return alarmMark;
    }

    public long getCurTime() {
        return curTime;
    }

    public String getCurValue() {
        return curValue;
    }

    public GraphData[] getDataArray() {
        return dataArray;
    }

    public float getMaxValue() {
        return maxValue;
    }

    public float getMinValue() {
        return minValue;
    }

    public int getSeverity() {
        return severity;
    }

    public String getUnit() {
        return unit;
    }

    public void setAlarmMark(String[] alarmMark) {
        this.alarmMark = alarmMark;
    }

    public void setCurTime(long curTime) {
        this.curTime = curTime;
    }

    public void setCurValue(String curValue) {
        this.curValue = curValue;
    }

    public void setDataArray(GraphData[] dataArray) {
        this.dataArray = dataArray;
    }

    public void setMaxValue(float maxValue) {
        this.maxValue = maxValue;
    }

    public void setMinValue(float minValue) {
        this.minValue = minValue;
    }

    public void setSeverity(int severity) {
        this.severity = severity;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

}
