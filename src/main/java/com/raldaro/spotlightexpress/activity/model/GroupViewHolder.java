/*
 * Holds public text view references for callers to set and read: a header view, seven numbered
 * count views and dsTypeTv.
 */
package com.raldaro.spotlightexpress.activity.model;

import android.widget.TextView;

public class GroupViewHolder {
	public TextView tvHeader;
	public TextView tvCountOfOne;
	public TextView tvCountOfTwo;
	public TextView tvCountOfThree;
	public TextView tvCountOfFour;
	public TextView tvCountOfFive;
	public TextView tvCountOfSix;
	public TextView tvCountOfSeven;
	public TextView dsTypeTv;
}
