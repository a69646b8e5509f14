/*
 * Feeds GraphData points to an androidplot XYSeries: x is time in intervals relative to baseTime,
 * and y is the point's value. It also tracks the value and timestamp extremes, and size reports 0
 * until setDataPoints supplies a list.
 */
package com.raldaro.spotlightexpress.fragment.model;

import com.androidplot.xy.XYSeries;

import java.util.ArrayList;
import java.util.List;

public class TrendSeries implements XYSeries {
	/**
	 * 300,000 ms makes one x unit five minutes unless setIntervalMs changes it.
	 */
	private long intervalMs = 300000;
	private List<GraphData> dataPoints = new ArrayList<GraphData>();
	private long minTimestamp = Long.MAX_VALUE;
	private long maxTimestamp = Long.MIN_VALUE;
	private float minValue = Float.MAX_VALUE;
	private float maxValue = Float.MIN_VALUE;
	private long baseTime = System.currentTimeMillis();

	private String title;

	public TrendSeries(String title, long baseTime) {
		this.title = title;
		this.baseTime = baseTime;
		dataPoints = null;
	}
	
	public float getMaxValue(){
	    return maxValue;
	}
	
	public long getMinTimestamp(){
	    return minTimestamp;
	}
	
	public float getMinValue(){
        return minValue;
    }
	
	public List<GraphData> getDataPoints() {
		return dataPoints;
	}

	public void setIntervalMs(long intervalMs) {
		this.intervalMs = intervalMs;
	}

	/**
	 * Keeps the given list and seeds the value range from its first point. The timestamp range is
	 * never reset, so across calls it widens to cover every list passed in.
	 */
	public synchronized void setDataPoints(List<GraphData> dataPoints) {
		this.dataPoints = dataPoints;
		if(dataPoints.size()>0){
		    this.maxValue  = dataPoints.get(0).getValue();
	        this.minValue  = dataPoints.get(0).getValue() ;
		}
		for (GraphData p : dataPoints) {
			Long t = p.getTimestamp();
			Float y = p.getValue();
			
			if (t < minTimestamp) {
				minTimestamp = t;
			}

			if (t > maxTimestamp) {
				maxTimestamp = t;
			}

			if (y < minValue) {
				minValue = y;
			}

			if (y > maxValue) {
				maxValue = y;
			}
		}
	}
	
	@Override
	public String getTitle() {
		return title;
	}

	/**
	 * With baseTime 1,000,000, a timestamp of 400,000 and a 300,000 ms interval, x is
	 * -(600,000/300,000) = -2; points after baseTime get a positive x.
	 */
	@Override
	public Number getX(int i) {
		// offset from the base time, in intervals
		return -((float) (baseTime - dataPoints.get(i).getTimestamp()) / (float) intervalMs);
	}

	@Override
	public Number getY(int i) {
		return dataPoints.get(i).getValue();
	}

	@Override
	public int size() {
		if (dataPoints != null)
			return dataPoints.size();
		else
			return 0;
	}

}
