/*
 * NumberPicker that gives any EditText child a fixed gray text color as it is added. All three
 * addView overloads apply it.
 */
package com.raldaro.spotlightexpress.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;

public class QNumberPicker extends NumberPicker {
    public QNumberPicker(Context context) {
        super(context);
    }

    public QNumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QNumberPicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        applyEditTextColor(child);
    }

    @Override
    public void addView(View child) {
        super.addView(child);
        applyEditTextColor(child);
    }

    @Override
    public void addView(View child, ViewGroup.LayoutParams params) {
        super.addView(child, params);
        applyEditTextColor(child);
    }

    /**
     * Children other than EditText are left untouched.
     */
    public void applyEditTextColor(View child) {
        if (child instanceof EditText) {
            ((EditText)child).setTextColor(Color.parseColor("#B5B5B5"));
        }
    }
}
