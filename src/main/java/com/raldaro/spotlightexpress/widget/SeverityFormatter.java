/*
 * Passes null as SpotlightLineFormatter's colour, then sets the vertex paint from severityColor
 * once the parent is built.
 */
package com.raldaro.spotlightexpress.widget;

/**
 * Draws the alarm raised points as dots in the alarm's severity colour, with no line and no fill.
 */
public class SeverityFormatter extends SpotlightLineFormatter {

	public SeverityFormatter(Integer severityColor) {
		super(null);
		initVertexPaint(severityColor);
	}

}
