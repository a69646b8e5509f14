/*
 * Renders FilterEntry items into list_row_filter rows: the key as title, the value as subtitle,
 * and the level choosing the indicator's background drawable. Rows are recycled through a
 * ViewHolder stored as each view's tag, so inflation and view lookup happen only for new rows.
 */
package com.raldaro.spotlightexpress.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.raldaro.spotlightexpress.R;
import com.raldaro.spotlightexpress.fragment.model.FilterEntry;
import com.raldaro.spotlightexpress.util.ThemeResources;

import java.util.List;

public class ListItemAdapter extends BaseListAdapter {
	private LayoutInflater	inflater	= null;

	/**
	 * 构造方法
	 * 
	 * @param context
	 * @param list
	 */
	public ListItemAdapter(Context context, List list) {
		super(context, list);
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Holds a row's child views so recycled rows skip findViewById.
	 */
	public class ViewHolder {
		public TextView	titleView;
		public TextView	subtitleView;
		public View		indicatorView;
	}

	/**
	 * 设置list item显示行的状态标记
	 * 
	 * @param level
	 * @param indicator
	 */
	private void applyBackground(int level, View indicator) {
		// Level 0 uses a fixed drawable and 1 to 5 use themed icons. Any other level leaves the
		// background unchanged, which on a recycled row is the previous item's.
		switch (level) {
		case 0:
			indicator.setBackgroundResource(R.drawable.icon_minor);
			break;
		case 1:
			indicator.setBackgroundResource(ThemeResources.getSeverityOneIconRes());
			break;
		case 2:
			indicator.setBackgroundResource(ThemeResources.getAccentIconRes());
			break;
		case 3:
			indicator.setBackgroundResource(ThemeResources.getSeverityThreeIconRes());
			break;
		case 4:
			indicator.setBackgroundResource(ThemeResources.getAltIconRes());
			break;
		case 5:
			indicator.setBackgroundResource(ThemeResources.getStatusIconRes());
			break;
		}

	}

	/**
	 * 生成每一行的视图
	 */
	@SuppressLint("InflateParams")
	@Override
	protected View getRowView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		View view;
		// Inflate only when the list has no recycled view to reuse; otherwise the holder comes
		// back from its tag.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			view = inflater.inflate(R.layout.list_row_filter, null);
			viewHolder.titleView = (TextView) view.findViewById(R.id.text_title);
			viewHolder.subtitleView = (TextView) view.findViewById(R.id.text_subtitle);
			viewHolder.indicatorView = view.findViewById(R.id.indicator);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
			view = convertView;
		}
		// 获取对应组
		FilterEntry filterEntry = (FilterEntry) getItem(position);
		// 设置视图的显示
		viewHolder.titleView.setText(filterEntry.getKey());
		viewHolder.subtitleView.setText(filterEntry.getValue());
		applyBackground(filterEntry.getLevel(), viewHolder.indicatorView);
		return view;
	}
}
