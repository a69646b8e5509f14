/*
 * Holds what a dialog shows: its content text, button texts and click listeners, filled through
 * setters and read back through getters. Only the content, the positive and negative texts and the
 * two custom listeners have accessors in this class.
 */
package com.raldaro.spotlightexpress.model;

import android.content.DialogInterface;
import android.view.View;

public class DialogProperty {
    private String content;
    private String positiveBtnText;
    private String negativeBtnText;
    private String title;
    private String neutralBtnText;
    private int icon;
    private DialogInterface.OnClickListener positiveBtnListener;
    private DialogInterface.OnClickListener negativeBtnListener;
    private DialogInterface.OnClickListener neutralBtnListener;
    /**
     * These two take View.OnClickListener, which receives only the clicked view, while the button
     * listeners above use DialogInterface.OnClickListener, which also receives the dialog and the
     * button.
     */
    private View.OnClickListener customPositiveListener;
    private View.OnClickListener customNegativeListener;
    private View contentView;

    public String getContent() {
        return content;
    }

    public View.OnClickListener getCustomNegativeListener() { return customNegativeListener; }

    public View.OnClickListener getCustomPositiveListener() { return customPositiveListener; }

    public String getNegativeBtnText() {
        return negativeBtnText;
    }

    public String getPositiveBtnText() {
        return positiveBtnText;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setNegativeBtnText(String negativeBtnText) {
        this.negativeBtnText = negativeBtnText;
    }

    public void setPositiveBtnText(String positiveBtnText) {
        this.positiveBtnText = positiveBtnText;
    }

    public void setCustomNegativeListener(View.OnClickListener customNegativeListener) { this.customNegativeListener = customNegativeListener; }

    public void setCustomPositiveListener(View.OnClickListener customPositiveListener) { this.customPositiveListener = customPositiveListener; }
}
