/*
 * Group view holder that adds an icon view, a name view and a subtitle view for an item row.
 */
package com.raldaro.spotlightexpress.activity.model;

import android.widget.ImageView;
import android.widget.TextView;

import com.raldaro.spotlightexpress.widget.CustomTextView;

public class GroupItemViewHolder extends GroupViewHolder {
	
	public ImageView ivIcon;
	public CustomTextView tvName;
	public TextView tvSubtitle;
}
