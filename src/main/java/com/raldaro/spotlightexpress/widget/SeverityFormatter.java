package com.raldaro.spotlightexpress.widget;

import com.androidplot.ui.SeriesRenderer;
import com.androidplot.xy.LineAndPointFormatter;
import com.androidplot.xy.XYPlot;

/**
 * Draws the alarm raised points as dots in the alarm's severity colour, with no line and no fill.
 */
public class SeverityFormatter extends LineAndPointFormatter {
	@Override
	public Class<? extends SeriesRenderer> getRendererClass() {
		return LegendLineRenderer.class;
	}

	@Override
	public SeriesRenderer getRendererInstance(XYPlot plot) {
		return new LegendLineRenderer(plot);
	}

	public SeverityFormatter(Integer severityColor) {
		super(null, severityColor, null, null);
	}

}
