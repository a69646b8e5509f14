/*
 * Mutable description of one menu button. SwipeMenuLayout reads its getters once when it builds
 * the row, so calling a setter afterwards does not change that row.
 */
package com.raldaro.listview.menu;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * One button of a swipe menu. An item without icon and title, such as a divider, shows only its
 * background. The title size is in sp and the width in pixels.
 */
public class SwipeMenuItem {
    private Context context;
    private Drawable background;
    /**
     * Width in pixels; it is 0 until set, which gives a zero-width button that adds nothing to the
     * menu width.
     */
    private int width;
    private Drawable icon;
    private String title;
    /**
     * 0 until set, which gives a zero-size title.
     */
    private int titleSize;
    /**
     * 0 until set, which as an ARGB colour is fully transparent text.
     */
    private int titleColor;

    public SwipeMenuItem(Context context) {
        this.context = context;
    }

    public Drawable getBackground() {
        return background;
    }

    public int getWidth() {
        return width;
    }

    public Drawable getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }

    public int getTitleSize() {
        return titleSize;
    }

    public int getTitleColor() {
        return titleColor;
    }

    public void setBackground(Drawable background) {
        this.background = background;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setIcon(int resId) {
        // Loads the drawable at once from the context given to the constructor, so that context
        // must not be null.
        this.icon = context.getDrawable(resId);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitleSize(int titleSize) {
        this.titleSize = titleSize;
    }

    public void setTitleColor(int titleColor) {
        this.titleColor = titleColor;
    }
}
