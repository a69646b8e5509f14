/*
 * Reuses SeverityFormatter unchanged; the int colour is boxed to the Integer that
 * SeverityFormatter expects.
 */
package com.raldaro.spotlightexpress.widget;

/**
 * Draws a series as dots in one colour, with no line and no fill.
 */
public class SeriesFormatter extends SeverityFormatter {

	public SeriesFormatter(int vertexColor) {
		super(vertexColor);
	}

}
