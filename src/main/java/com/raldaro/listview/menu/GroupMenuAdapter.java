/*
 * Adapter base that lets a grouped list mark positions where SwipeMenuListView will not start a
 * swipe.
 */
package com.raldaro.listview.menu;

import android.widget.BaseAdapter;

/**
 * Base of the grouped adapters shown in a SwipeMenuListView. A row whose position is not
 * selectable, such as a group header, cannot be swiped open.
 */
public abstract class GroupMenuAdapter extends BaseAdapter {

    public boolean isPositionSelectable(int position) {
        // By default every position can be swiped; subclasses override this for headers.
        return true;
    }
}
