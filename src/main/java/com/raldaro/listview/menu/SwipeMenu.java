/*
 * Holds a row's menu items in a mutable list that SwipeMenuLayout reads once, when it builds the
 * row.
 */
package com.raldaro.listview.menu;

import java.util.ArrayList;
import java.util.List;

/**
 * The items of one row's swipe menu, left to right in the order they were added.
 */
public class SwipeMenu {
    private List<SwipeMenuItem> menuItems = new ArrayList<SwipeMenuItem>();

    public void addMenuItem(SwipeMenuItem item) {
        menuItems.add(item);
    }

    public List<SwipeMenuItem> getMenuItems() {
        // Returns the live list, not a copy; items added after the row is built are never shown in
        // it.
        return menuItems;
    }
}
