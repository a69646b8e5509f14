/*
 * Hands severityColor straight to SpotlightLineFormatter and, unlike SeverityFormatter, never
 * calls initVertexPaint.
 */
package com.raldaro.spotlightexpress.widget;

/**
 * Draws the threshold as a line in the alarm's severity colour, with no vertex dots and no fill.
 */
public class ThresholdFormatter extends SpotlightLineFormatter {

	public ThresholdFormatter(Integer severityColor) {
		super(severityColor);
	}

}
