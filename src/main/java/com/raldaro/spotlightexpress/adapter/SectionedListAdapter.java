/*
 * Wraps a SectionListAdapter and groups runs of consecutive items whose headers share a title into
 * sections. Two passes build the arrays: countSections counts the runs, then buildSections fills
 * one header per run and each run's item count. These arrays feed a ListSectionIndexer.
 * getHeaderState reports where a position sits in its section for the pinned header, and onScroll
 * pushes the first visible position to a PinnedHeaderListView. A data observer rebuilds the arrays
 * and reinitialises the indexer whenever the wrapped adapter's data changes or is invalidated.
 */
package com.raldaro.spotlightexpress.adapter;

import android.database.DataSetObserver;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.AbsListView;
import android.widget.SectionIndexer;

import com.raldaro.spotlightexpress.model.ListSectionIndexer;
import com.raldaro.spotlightexpress.model.SectionHeader;
import com.raldaro.spotlightexpress.model.SectionListItem;
import com.raldaro.spotlightexpress.widget.PinnedHeaderListView;

public abstract class SectionedListAdapter extends GroupHeaderRenderer implements
		PinnedHeaderListView.PinnedHeaderAdapter, SectionIndexer, AbsListView.OnScrollListener {

	protected SectionListAdapter listAdapter;
	protected LayoutInflater inflater;
	protected ListSectionIndexer sectionIndexer;
	private SectionHeader[] sectionHeaders;
	/**
	 * Despite the name, buildSections stores each section's item count here, e.g. [2, 3] for items
	 * A, A, B, B, B.
	 */
	private int[] sectionPositions;
	private int sectionCount = 0;
	/**
	 * When false, getHeaderState always returns 0.
	 */
	protected boolean headersEnabled = true;

	/**
	 * 构造方法
	 * 
	 * @param inflater
	 */
	public SectionedListAdapter(LayoutInflater inflater, SectionListAdapter sectionBaseListAdapter) {
		this.listAdapter = sectionBaseListAdapter;
		this.inflater = inflater;

		// Without a wrapped adapter, no observer is registered and sectionIndexer stays null.
		if (sectionBaseListAdapter != null) {
			// 监听适配器数据变化重新分组
			sectionBaseListAdapter.registerDataSetObserver(dataObserver);
			// The indexer is created only if the wrapped adapter has items at construction.
			if (this.listAdapter.getItems() != null) {
				countSections();
				sectionIndexer = new ListSectionIndexer(sectionHeaders, sectionPositions);
			}
		}

	}
 
	/**
	 * 根据子列表项第一行创建固定头和分组索引
	 */
	private void buildSections() {
		// Sized from sectionCount, so countSections must have run first; an empty list gives empty
		// arrays and skips the loop.
		sectionHeaders = new SectionHeader[sectionCount];
		sectionPositions = new int[sectionCount];

		int sectionIndex = 0;
		SectionHeader lastSection = null;
		int sectionItemsCount = 0;
		final int itemsCount = listAdapter.getCount();
		// 通过遍历分组列表子项创建section
		for (int i = 0; i < itemsCount; i++) {
			// Trace for A, A, B, B, B: the boundaries at 0 and 2 reset the count. B's start writes
			// 2 for A, and the last item writes 2 + 1 = 3 for B.
			sectionItemsCount++;
			Object item = listAdapter.getItem(i);
			SectionListItem sectionBaseListItem = (SectionListItem) item;
			SectionHeader header = sectionBaseListItem.getSectionHeader();
			if (!isSameSection(lastSection, header)) {
				sectionHeaders[sectionIndex] = header;
				// A section's size is written when the next section starts.
				if (sectionIndex != 0) {
					sectionPositions[sectionIndex - 1] = sectionItemsCount;
				}
				// Each run restarts from 0 at its boundary item, so its count holds the next
				// section's first item instead of its own, which gives the same total.
				sectionItemsCount = 0;
				++sectionIndex;
				lastSection = header;
			}
			if (i == itemsCount - 1) {
				// The last item closes the final section; the +1 counts the boundary item that the
				// reset left out.
				sectionPositions[sectionIndex - 1] = sectionItemsCount + 1;
			}
		}
	}

	/**
	 * A null first header matches only null; otherwise titles are compared, and the second header
	 * must be non-null.
	 */
	private boolean isSameSection(SectionHeader section1, SectionHeader section2) {
		if (section1 == null) {
			return section2 == null;
		}
		return section1.getTitle().equals(section2.getTitle());
	}

	/**
	 * First pass counts title runs so buildSections can size its arrays, then builds them.
	 */
	private void countSections() {
		// 统计分组个数
		sectionCount = 0;
		SectionHeader lastItem = null;
		for (int i = 0, itemCount = listAdapter.getCount(); i < itemCount; i++) {
			SectionListItem sectionListItem = (SectionListItem) listAdapter.getItem(i);
			if (!isSameSection(lastItem, sectionListItem.getSectionHeader())) {
				sectionCount++;
				lastItem = sectionListItem.getSectionHeader();
			}
		}
		buildSections();
	}

	@Override
	/**
	 * 设置固定头显示状态
	 */
	public int getHeaderState(int position) {
		// 不开启固定头
		if (!headersEnabled) {
			return 0;
		}
		// 没有分组索引返回 0
		if (sectionIndexer == null || position < 0) {
			return 0;
		}
		if (2 == position) {
			Log.d("", "");
		}
		// 当前位置是本分组最后一项时返回 2
		int nextSectionPosition = getPositionForSection(getSectionForPosition(position) + 1);
		if (-1 != nextSectionPosition && position == nextSectionPosition - 1) {
			return 2;
		}
		return 1;
	}

	@Override
	public int getCount() {
		// Reports 0 rows when there is no wrapped adapter.
		if (listAdapter != null) {
			return listAdapter.getCount();
		} else {
			return 0;
		}
	}

	@Override
	public Object getItem(int position) {
		return listAdapter.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		return listAdapter.getItemId(position);
	}

	@Override
	public int getPositionForSection(int section) {
		if (sectionIndexer == null) {
			return -1;
		}
		return sectionIndexer.getPositionForSection(section);
	}

	@Override
	public int getSectionForPosition(int position) {
		if (sectionIndexer == null) {
			return -1;
		}
		return sectionIndexer.getSectionForPosition(position);
	}

	@Override
	public Object[] getSections() {
		if (sectionIndexer == null) {
			// A single empty title stands in when there is no indexer.
			return new String[] { "" };
		} else {
			return sectionIndexer.getSections();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Only a PinnedHeaderListView gets the first visible position for its header.
		if (view instanceof PinnedHeaderListView) {
			((PinnedHeaderListView) view).updatePinnedHeader(firstVisibleItem);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	/**
	 * Both callbacks recount the sections and reload the existing indexer with the new arrays, so
	 * headers track the wrapped adapter's data.
	 */
	private final DataSetObserver dataObserver = new DataSetObserver() {

		@Override
		public void onChanged() {
			super.onChanged();
			// 列表项更新时重新建立section
			if (listAdapter != null) {
				countSections();
				sectionIndexer.initSections(sectionHeaders, sectionPositions);
			}
		}

		@Override
		public void onInvalidated() {
			super.onInvalidated();
			if (listAdapter != null) {
				countSections();
				sectionIndexer.initSections(sectionHeaders, sectionPositions);
			}

		}

	};

}
