/*
 * A ShapeDrawable that also carries a label, caption, tooltip, color and rank, each held in a
 * field with a plain getter and setter; the constructor only hands the shape to ShapeDrawable.
 */
package com.raldaro.spotlightexpress.fragment.model;

import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.Shape;

public class LabeledShapeDrawable extends ShapeDrawable {

	private String label;
	private String caption;
	private String tooltip;
	/**
	 * Kept only in this field; nothing in this class applies it to the drawable's paint.
	 */
	private int color;
	private int rank;

	public LabeledShapeDrawable(Shape s) {
		super(s);
	}

	public String getLabel() {
		return label;
	}

	public String getCaption() {
		return caption;
	}

	public int getColor(){
	    return color;
	}
	
	public int getRank(){
	    return rank;
	}
	
	
	public String getTooltip(){
        return tooltip;
    }
	
	public void setLabel(String label) {
		this.label = label;
	}

	public void setCaption(String caption) {
		this.caption = caption;
	}

	public void setColor(int color) {
	    this.color = color;
    }
	
	public void setRank(int rank) {
        this.rank = rank;
    }
	
	public void setTooltip(String tooltip) {
        this.tooltip = tooltip;
    }

}
