/*
 * Line formatter that makes androidplot draw its series with LegendLineRenderer, so legends use
 * that icon; the constructors take a line color and an optional fill color, passing null for
 * vertex color and point labels.
 */
package com.raldaro.spotlightexpress.widget;

import com.androidplot.ui.SeriesRenderer;
import com.androidplot.xy.LineAndPointFormatter;
import com.androidplot.xy.XYPlot;

public class SpotlightLineFormatter extends LineAndPointFormatter {
	@Override
	public Class<? extends SeriesRenderer> getRendererClass() {
		return LegendLineRenderer.class;
	}

	@Override
	public SeriesRenderer getRendererInstance(XYPlot plot) {
		return new LegendLineRenderer(plot);
	}

	public SpotlightLineFormatter(Integer lineColor) {
		super(lineColor, null, null, null);
	}

	public SpotlightLineFormatter(Integer lineColor, Integer fillColor) {
		super(lineColor, null, fillColor, null);
	}

}
