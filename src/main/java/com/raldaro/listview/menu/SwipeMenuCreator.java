/*
 * Callback the list uses to fill each new row's empty menu.
 */
package com.raldaro.listview.menu;

/**
 * Fills the swipe menu of one row. SwipeMenuListView calls it once for each row view it creates.
 */
public interface SwipeMenuCreator {
    void create(SwipeMenu menu);
}
