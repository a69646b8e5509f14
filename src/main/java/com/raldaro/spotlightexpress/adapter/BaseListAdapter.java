package com.raldaro.spotlightexpress.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * The base adapter used for populating list views.
 * 
 * @param <T>
 *            the object type used in the list view.
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {
	/**
	 * The list is held by reference. Changes made by its owner show after notifyDataSetChanged.
	 */
	private List<T> items;
	private Context context;

	public BaseListAdapter(Context context, List<T> items) {
		this.context = context;
		this.items = items;
	}

	/**
	 * Inflates a view using the specified layout.
	 * 
	 * @param layoutRsId
	 *            the view layout to inflate.
	 * @return the inflated view.
	 */
	protected View inflateLayout(int layoutRsId) {
		LayoutInflater mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with no parent, so the caller attaches the view itself.
		return mInflater.inflate(layoutRsId, null);
	}

	/**
	 * Returns the list count.
	 * 
	 * @see android.widget.Adapter#getCount()
	 */
	@Override
	public int getCount() {
		// A null list counts as empty.
		return (items != null && items.size() != 0) ? items.size() : 0;
	}

	/**
	 * Returns the object at the specified position if the list is valid;
	 * otherwise returns null.
	 * 
	 * @param position
	 *            the index of the list item to return.
	 * 
	 * @see android.widget.Adapter#getItem(int)
	 */
	@Override
	public Object getItem(int position) {
		// A null or empty list gives null. On a non-empty list, an out-of-range position throws
		// from List.get.
		return (items != null && items.size() != 0) ? items.get(position)
				: null;
	}

	/**
	 * Returns the item id given its position in the list.
	 * 
	 * @param position
	 *            the index of the list item to return.
	 * 
	 * @see android.widget.Adapter#getItemId(int)
	 */
	@Override
	public long getItemId(int position) {
		// The id is the position, so ids are not stable when items are added or removed.
		return position;
	}

	/**
	 * Returns the view for common processing there provides row view.
	 * 
	 * @see android.widget.Adapter#getView(int, android.view.View,
	 *      android.view.ViewGroup)
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Every row comes from the subclass's getRowView.
		return getRowView(position, convertView, parent);
	}

	/**
	 * Gets the view data for the specified item.
	 * 
	 * @param position
	 *            the position of the item within the adapter's data set of the
	 *            item to return
	 * @param convertView
	 *            the old view to reuse, if possible. Note: You should check
	 *            that this view is non-null and of an appropriate type before
	 *            using. If it is not possible to convert this view to display
	 *            the correct data, this method can create a new view.
	 * @param parent
	 *            the parent that this view will eventually be attached to
	 * @return a view corresponding to the data at the specified position.
	 */
	protected abstract View getRowView(int position, View convertView,
			ViewGroup parent);
}
