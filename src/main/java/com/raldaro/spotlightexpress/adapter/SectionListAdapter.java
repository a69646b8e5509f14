/*
 * An ArrayAdapter of section list items that keeps the list it was built with, so getItems returns
 * that same list; add only delegates to ArrayAdapter.
 */
package com.raldaro.spotlightexpress.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.raldaro.spotlightexpress.model.SectionListItem;

import java.util.List;

/**
 * Array adapter that also keeps a reference to the list of its items.
 */
public class SectionListAdapter extends ArrayAdapter<SectionListItem> {
    /**
     * Same object passed to super in the constructor, not a copy.
     */
    private List<SectionListItem> items;

    public SectionListAdapter(final Context context,
                              final int resource,
                              final List<SectionListItem> objects) {
        super(context, resource, objects);
        this.items = objects;
    }

    @Override
    public void add(final SectionListItem item) {
        super.add(item);
    }

    public List<SectionListItem> getItems() {
        return items;
    }

}
