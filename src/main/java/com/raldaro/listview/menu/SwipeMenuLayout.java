/*
 * Builds the menu views once from the SwipeMenu's items and keeps them beside the content, both
 * shifted left by openOffset. The list changes that offset while the finger moves and fixes it on
 * release. Measuring sizes the row to its content and forces the menu to the content's height and
 * to the sum of the item widths. Both onLayout and every offset change place the two children by
 * hand, so the menu sits past the right edge until it is pushed in. Item clicks go back to the
 * list with the item's index.
 */
package com.raldaro.listview.menu;

import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * One row of a SwipeMenuListView: the adapter's row view with the menu laid out just past its
 * right edge. The open offset pushes both to the left, so at full offset the whole menu shows.
 */
public class SwipeMenuLayout extends FrameLayout {
    private View contentView;
    private LinearLayout menuView;
    private SwipeMenu menu;
    /**
     * Sum of the item widths, fixed at construction; 0 when the menu has no items, and canSwipe
     * then refuses the row.
     */
    private int menuWidth;
    /**
     * How far, in pixels, the content and menu are shifted left; 0 means closed.
     */
    private int openOffset = 0;
    /**
     * Adapter position last set by MenuAdapter; a recycled row is given its new position.
     */
    private int position;

    SwipeMenuLayout(View contentView, SwipeMenu menu, final SwipeMenuListView listView) {
        super(contentView.getContext());
        this.contentView = contentView;
        this.menu = menu;

        // The menu is a row of item views; each holds its icon first, then its title.
        menuView = new LinearLayout(getContext());
        menuView.setOrientation(LinearLayout.HORIZONTAL);
        List<SwipeMenuItem> items = menu.getMenuItems();
        for (int i = 0; i < items.size(); i++) {
            SwipeMenuItem item = items.get(i);
            LinearLayout itemView = new LinearLayout(getContext());
            itemView.setOrientation(LinearLayout.VERTICAL);
            itemView.setGravity(Gravity.CENTER);
            itemView.setBackground(item.getBackground());
            if (item.getIcon() != null) {
                ImageView iconView = new ImageView(getContext());
                iconView.setImageDrawable(item.getIcon());
                itemView.addView(iconView);
            }
            if (item.getTitle() != null) {
                TextView titleView = new TextView(getContext());
                titleView.setText(item.getTitle());
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getTitleSize());
                titleView.setTextColor(item.getTitleColor());
                titleView.setGravity(Gravity.CENTER);
                itemView.addView(titleView);
            }
            // Copied to a final local so that each listener reports its own item's index.
            final int index = i;
            itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    listView.onMenuItemClick(SwipeMenuLayout.this, index);
                }
            });
            menuView.addView(itemView, new LinearLayout.LayoutParams(item.getWidth(), LayoutParams.MATCH_PARENT));
            // Running total; for example, items 90 and 120 pixels wide give a menu 210 wide.
            menuWidth += item.getWidth();
        }

        // Content is child 0 and the menu child 1; setContentView relies on putting new content
        // back at index 0.
        addView(contentView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(menuView, new LayoutParams(menuWidth, LayoutParams.MATCH_PARENT));
    }

    public LinearLayout getMenuView() {
        return menuView;
    }

    View getContentView() {
        return contentView;
    }

    /**
     * The adapter may hand back a new view instead of the recycled one; it then replaces the old
     * content.
     */
    void setContentView(View view) {
        // Getting the same view back means the adapter reused it, so nothing is removed or added.
        if (view != contentView) {
            removeView(contentView);
            contentView = view;
            addView(contentView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    SwipeMenu getMenu() {
        return menu;
    }

    int getMenuWidth() {
        return menuWidth;
    }

    int getPosition() {
        return position;
    }

    void setPosition(int position) {
        this.position = position;
    }

    int getOpenOffset() {
        return openOffset;
    }

    boolean isOpen() {
        // Any offset above zero counts as open, including a row that is only partly dragged.
        return openOffset > 0;
    }

    /**
     * Moves the row without a layout pass, so it follows the finger. The offset is kept within
     * 0..menu width.
     */
    void setOpenOffset(int offset) {
        // With a 210-wide menu, 250 becomes 210 and -30 becomes 0.
        openOffset = Math.max(0, Math.min(offset, menuWidth));
        // Uses the current size; before the first layout the width is 0, so the children get no
        // real area until onLayout runs.
        placeChildren(getWidth(), getHeight());
    }

    void openMenu() {
        setOpenOffset(menuWidth);
    }

    void closeMenu() {
        setOpenOffset(0);
    }

    private void placeChildren(int width, int height) {
        // For example, with width 400, menu 210 and offset 210, the content spans -210 to 190 and
        // the menu 190 to 400, filling the right end.
        contentView.layout(-openOffset, 0, width - openOffset, height);
        menuView.layout(width - openOffset, 0, width - openOffset + menuWidth, height);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The row is as high as its content, and the menu is stretched to that height.
        measureChild(contentView, widthMeasureSpec, heightMeasureSpec);
        int height = contentView.getMeasuredHeight();
        menuView.measure(MeasureSpec.makeMeasureSpec(menuWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        // Width follows the parent's spec, while height is the content's; content 64 pixels tall
        // makes the menu 64 tall too.
        setMeasuredDimension(resolveSize(contentView.getMeasuredWidth(), widthMeasureSpec), height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Only the size is used, because children are placed relative to this view.
        placeChildren(right - left, bottom - top);
    }
}
