/*
 * Group view holder that also keeps a reference to a reorder view.
 */
package com.raldaro.spotlightexpress.activity.model;

import android.view.View;

public class EditConnectionViewHolder extends GroupViewHolder{
	public View reorderView;
}
