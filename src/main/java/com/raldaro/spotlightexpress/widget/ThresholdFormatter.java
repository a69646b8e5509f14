package com.raldaro.spotlightexpress.widget;

import com.androidplot.ui.SeriesRenderer;
import com.androidplot.xy.LineAndPointFormatter;
import com.androidplot.xy.XYPlot;

/**
 * Draws the threshold as a line in the alarm's severity colour, with no vertex dots and no fill.
 */
public class ThresholdFormatter extends LineAndPointFormatter {
	@Override
	public Class<? extends SeriesRenderer> getRendererClass() {
		return LegendLineRenderer.class;
	}

	@Override
	public SeriesRenderer getRendererInstance(XYPlot plot) {
		return new LegendLineRenderer(plot);
	}

	public ThresholdFormatter(Integer severityColor) {
		super(severityColor, null, null, null);
	}

}
