package com.raldaro.spotlightexpress.widget;

import com.androidplot.ui.SeriesRenderer;
import com.androidplot.xy.LineAndPointFormatter;
import com.androidplot.xy.XYPlot;

/**
 * Draws a series as dots in one colour, with no line and no fill.
 */
public class SeriesFormatter extends LineAndPointFormatter {
	@Override
	public Class<? extends SeriesRenderer> getRendererClass() {
		return LegendLineRenderer.class;
	}

	@Override
	public SeriesRenderer getRendererInstance(XYPlot plot) {
		return new LegendLineRenderer(plot);
	}

	public SeriesFormatter(int vertexColor) {
		super(null, vertexColor, null, null);
	}

}
