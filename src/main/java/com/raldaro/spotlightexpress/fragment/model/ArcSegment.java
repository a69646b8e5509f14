/*
 * An immutable pair of a sweep angle in degrees and a colour int, one slice of the ring built by
 * SeverityRingData.
 */
package com.raldaro.spotlightexpress.fragment.model;

public class ArcSegment {
    private int color;
    private int angle;

    public ArcSegment(int angle, int color) {
        this.angle = angle;
        this.color = color;
    }

    public int getColor() {
        return color;
    }

    public int getAngle() {
        return angle;
    }
}
