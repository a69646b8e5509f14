package com.raldaro.spotlightexpress.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.raldaro.spotlightexpress.R;

import java.util.List;
import java.util.Map;

/**
 * A simple adapter that paints rows matching one of up to three highlighted texts gray.
 */
public class HighlightSimpleAdapter extends SimpleAdapter
{
	private String firstHighlight = null;

	private String secondHighlight = null;
	
	private String thirdHighlight=null;

	public HighlightSimpleAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to)
	{
		super(context, data, resource, from, to);
	}

	/**
	 * Set separately; setHighlights does not change the third highlight.
	 */
	public void setThirdHighlight(String thirdHighlight)
	{
		this.thirdHighlight = thirdHighlight;
	}
	
	
	/**
	 * Sets the highlights.
	 * 
	 * @param firstHighlight
	 *            the first highlighted item.
	 * @param secondHighlight
	 *            the second highlighted item.
	 */
	public void setHighlights(String firstHighlight, String secondHighlight)
	{
		this.firstHighlight = firstHighlight;
		this.secondHighlight = secondHighlight;
	}

	/**
	 * Gets the view.
	 * 
	 * @param position
	 *            the position of the view in the list.
	 * @param convertView
	 *            the existing view.
	 * @param parent
	 *            the parent view group.
	 * @return the view.
	 * 
	 * @see android.widget.SimpleAdapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// convertView is ignored so each row is inflated fresh. Non-matching rows never reset
		// their background, so a recycled gray row would otherwise stay gray.
		View view = super.getView(position, null, parent);
		TextView textView = (TextView) view.findViewById(R.id.section_item);
		// The comparison is case-insensitive. A null highlight never matches, because
		// equalsIgnoreCase(null) is false.
		if (textView.getText().toString().equalsIgnoreCase(firstHighlight))
		{
			view.setBackgroundColor(Color.GRAY);
		} 
		else if (textView.getText().toString().equalsIgnoreCase(secondHighlight))
		{
			view.setBackgroundColor(Color.GRAY);
		}
		else if (textView.getText().toString().equalsIgnoreCase(thirdHighlight))
		{
			view.setBackgroundColor(Color.GRAY);
		}
		return view;
	}
}
