/*
 * Handles touches in dispatchTouchEvent before ListView sees them. A down event records the start
 * point and the row under it. The first move beyond touch slop decides between a vertical scroll
 * and a horizontal swipe; the moves of a swipe drag that row's offset, and up or cancel snaps the
 * row open or closed. Rows come from MenuAdapter, which wraps each adapter view in a
 * SwipeMenuLayout with a menu from the creator and records the row's position. openLayout
 * remembers the last row left open so that a later down can close it, and closingTouch drops the
 * rest of that gesture.
 */
package com.raldaro.listview.menu;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.WrapperListAdapter;

/**
 * ListView whose rows open a menu of buttons when swiped to the left. Each row view from the
 * adapter is wrapped in a SwipeMenuLayout whose menu the menu creator fills. A swipe that ends
 * past half the menu width leaves the menu open; the next touch outside that menu closes it.
 */
public class SwipeMenuListView extends ListView {
    /**
     * Gesture not yet classified; it stays with ListView until a move passes the slop.
     */
    private static final int TOUCH_STATE_NONE = 0;
    /**
     * A horizontal swipe owns the gesture, and moves go to the row instead of the list.
     */
    private static final int TOUCH_STATE_X = 1;
    /**
     * Vertical movement; the rest of the gesture is left to ListView.
     */
    private static final int TOUCH_STATE_Y = 2;

    private SwipeMenuCreator menuCreator;
    private OnSwipeListener onSwipeListener;
    private OnMenuItemClickListener onMenuItemClickListener;
    private MenuAdapter menuAdapter;
    private boolean swipeEnabled = true;

    /**
     * Distance in pixels a finger must move before a gesture is classified, taken from the
     * system's scaled touch slop.
     */
    private int touchSlop;
    private int touchState = TOUCH_STATE_NONE;
    private float downX;
    private float downY;
    /**
     * The row's offset when the swipe began, so a drag that starts on an open row continues from
     * its open position.
     */
    private int startOffset;
    /** Row under the finger since the last down event, or null. */
    private SwipeMenuLayout touchLayout;
    /** Row whose menu was last left open. */
    private SwipeMenuLayout openLayout;
    /** Set when a down event only closed an open menu; the rest of that gesture is dropped. */
    private boolean closingTouch = false;

    public SwipeMenuListView(Context context) {
        super(context);
        // Each constructor reads the slop, because dispatchTouchEvent needs it however the view is
        // created.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public SwipeMenuListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // A null adapter is passed through unwrapped, which clears the list.
        menuAdapter = adapter == null ? null : new MenuAdapter(adapter);
        super.setAdapter(menuAdapter);
    }

    /**
     * Used for rows created after this call, so it may be set after the adapter.
     */
    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        this.menuCreator = menuCreator;
    }

    /**
     * Turning swiping off also closes an open menu.
     */
    public void setSwipEnable(boolean enable) {
        swipeEnabled = enable;
        if (!enable && openLayout != null) {
            openLayout.closeMenu();
        }
    }

    public void setOnSwipeListener(OnSwipeListener onSwipeListener) {
        this.onSwipeListener = onSwipeListener;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener onMenuItemClickListener) {
        this.onMenuItemClickListener = onMenuItemClickListener;
    }

    /**
     * Called by a row when one of its menu items is tapped. The menu closes unless the listener
     * returns true.
     */
    void onMenuItemClick(SwipeMenuLayout layout, int index) {
        // Stays open only when a listener exists and returns true; with no listener the menu
        // always closes.
        boolean keepOpen = false;
        if (onMenuItemClickListener != null) {
            keepOpen = onMenuItemClickListener.onMenuItemClick(layout.getPosition(), layout.getMenu(), index);
        }
        if (!keepOpen) {
            layout.closeMenu();
        }
    }

    private boolean canSwipe(SwipeMenuLayout layout) {
        // Touches outside any row, and rows whose menu has no items, never swipe.
        if (!swipeEnabled || layout == null || layout.getMenuWidth() == 0) {
            return false;
        }
        ListAdapter adapter = menuAdapter.getWrappedAdapter();
        // Only a GroupMenuAdapter can refuse a position; with any other adapter every row can
        // swipe.
        return !(adapter instanceof GroupMenuAdapter)
                || ((GroupMenuAdapter) adapter).isPositionSelectable(layout.getPosition());
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            downX = event.getX();
            downY = event.getY();
            touchState = TOUCH_STATE_NONE;
            closingTouch = false;
            // Off any row, pointToPosition gives -1, the index becomes negative, getChildAt
            // returns null, and touchLayout ends up null.
            View child = getChildAt(pointToPosition((int) downX, (int) downY) - getFirstVisiblePosition());
            touchLayout = child instanceof SwipeMenuLayout ? (SwipeMenuLayout) child : null;
            // The isOpen check matters because openLayout can already be closed, for example after
            // a menu tap or when the row was recycled.
            if (openLayout != null && openLayout.isOpen()) {
                // Only a touch on the open menu itself reaches the list; any other touch just
                // closes the menu.
                boolean onMenu = touchLayout == openLayout
                        && downX >= openLayout.getRight() - openLayout.getOpenOffset();
                if (!onMenu) {
                    openLayout.closeMenu();
                    closingTouch = true;
                    // Returning true without calling super means ListView never sees this down, so
                    // no click, press or scroll starts from it.
                    return true;
                }
            }
            break;

        case MotionEvent.ACTION_MOVE:
            if (closingTouch) {
                // Every move of a gesture whose down only closed a menu is consumed.
                return true;
            }
            if (touchState == TOUCH_STATE_NONE) {
                float dx = Math.abs(event.getX() - downX);
                float dy = Math.abs(event.getY() - downY);
                // Vertical is tested first, so a diagonal move past the slop on both axes becomes
                // a scroll.
                if (dy > touchSlop) {
                    touchState = TOUCH_STATE_Y;
                } else if (dx > touchSlop && canSwipe(touchLayout)) {
                    touchState = TOUCH_STATE_X;
                    // Before it is used here, canSwipe has already ruled out a null touchLayout.
                    startOffset = touchLayout.getOpenOffset();
                    if (onSwipeListener != null) {
                        onSwipeListener.onSwipeStart(touchLayout.getPosition(), touchLayout);
                    }
                    // The list and the row drop their press, long press and scroll for this
                    // gesture.
                    MotionEvent cancel = MotionEvent.obtain(event);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(cancel);
                    cancel.recycle();
                    if (getParent() != null) {
                        // Keeps ancestor views from taking over the horizontal drag.
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                }
            }
            if (touchState == TOUCH_STATE_X) {
                // Moving left raises the offset; from closed, a finger going from x 300 to 180
                // gives 120, which setOpenOffset then clamps to the menu width.
                touchLayout.setOpenOffset(startOffset + (int) (downX - event.getX()));
                // Consumed, so ListView gets no moves while a row is being swiped.
                return true;
            }
            break;

        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            if (closingTouch) {
                return true;
            }
            if (touchState == TOUCH_STATE_X) {
                touchState = TOUCH_STATE_NONE;
                // Half the menu width decides; with a 210 menu an offset of 120 (above 105) opens
                // fully, while 100 closes.
                if (touchLayout.getOpenOffset() > touchLayout.getMenuWidth() / 2) {
                    touchLayout.openMenu();
                    // Only an opened row is remembered; after a close openLayout may still point
                    // at an old row, and isOpen filters that out on the next down.
                    openLayout = touchLayout;
                } else {
                    touchLayout.closeMenu();
                }
                if (onSwipeListener != null) {
                    onSwipeListener.onSwipeEnd(touchLayout.getPosition());
                }
                // The up is consumed, so releasing a swipe never counts as a click on the row.
                return true;
            }
            break;

        default:
            break;
        }

        return super.dispatchTouchEvent(event);
    }

    /**
     * Hands the adapter's rows to the list inside SwipeMenuLayouts; everything else is the wrapped
     * adapter's.
     */
    private class MenuAdapter implements WrapperListAdapter {
        private ListAdapter adapter;

        MenuAdapter(ListAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return adapter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SwipeMenuLayout layout;
            // A recycled view comes from ListView's pool for the same item view type, which is
            // taken from the wrapped adapter.
            if (convertView instanceof SwipeMenuLayout) {
                // A recycled row starts closed and gets the adapter's view for its new position.
                layout = (SwipeMenuLayout) convertView;
                // Closes first, because the recycled row may have been left open at another
                // position.
                layout.closeMenu();
                layout.setContentView(adapter.getView(position, layout.getContentView(), parent));
            } else {
                SwipeMenu menu = new SwipeMenu();
                if (menuCreator != null) {
                    // Without a creator the menu stays empty, its width is 0, and the row cannot
                    // swipe.
                    menuCreator.create(menu);
                }
                // The row keeps the menu built here for its whole life, including after it is
                // recycled to other positions.
                layout = new SwipeMenuLayout(adapter.getView(position, null, parent), menu, SwipeMenuListView.this);
            }
            // Set on both paths, so swipe and click callbacks report the row's current position.
            layout.setPosition(position);
            return layout;
        }

        @Override
        public boolean areAllItemsEnabled() {
            // This and the remaining methods delegate unchanged, so enabled state, ids, view types
            // and observers all come from the wrapped adapter.
            return adapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return adapter.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            adapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            adapter.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return adapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return adapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            return adapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return adapter.isEmpty();
        }
    }

    /**
     * Told when a horizontal swipe takes over a gesture, and again when it is released, with the
     * row's position.
     */
    public interface OnSwipeListener {
        void onSwipeStart(int position, SwipeMenuLayout layout);

        void onSwipeEnd(int position);
    }

    public interface OnMenuItemClickListener {
        /**
         * Returning true keeps the menu open after the tap.
         */
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }
}
