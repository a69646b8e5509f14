/*
 * Draws the legend icon for series styled by SpotlightLineFormatter: the whole icon rectangle is
 * filled, a line spans its width and a point marks its centre, each only when the formatter has
 * that paint.
 */
package com.raldaro.spotlightexpress.widget;

import android.graphics.Canvas;
import android.graphics.RectF;

import com.androidplot.xy.LineAndPointFormatter;
import com.androidplot.xy.LineAndPointRenderer;
import com.androidplot.xy.XYPlot;

public class LegendLineRenderer extends LineAndPointRenderer<SpotlightLineFormatter> {

	public LegendLineRenderer(XYPlot plot) {
		super(plot);
	}

	@Override
	public void doDrawLegendIcon(Canvas canvas, RectF rect, LineAndPointFormatter formatter) {
		// The line sits 6 px above the icon's bottom edge; a bottom of 40 puts it at y 34.
		float offset = 6;
		float verticalCenter = rect.centerY();
		float horizontalCenter = rect.centerX();
		if (formatter.getFillPaint() != null) {
			canvas.drawRect(rect, formatter.getFillPaint());
		}
		if (formatter.getLinePaint() != null) {
			canvas.drawLine(rect.left, rect.bottom - offset, rect.right, rect.bottom - offset,
					formatter.getLinePaint());
		}
		if (formatter.getVertexPaint() != null) {
			canvas.drawPoint(horizontalCenter, verticalCenter, formatter.getVertexPaint());
		}

	}
}
