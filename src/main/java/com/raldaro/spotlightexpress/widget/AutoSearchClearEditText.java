/*
 * An edit box for live search that shows a clear icon at its right end while it has focus and
 * holds text. A tap on that icon empties it, typed newlines are stripped, and each text change and
 * loss of focus is forwarded to an OnAutoSearchListener. setupClearIcon makes the view its own
 * focus listener and text watcher. A caller's setOnFocusChangeListener would therefore replace the
 * icon and focus-lost behaviour. Showing and hiding works by swapping the right compound drawable
 * between clearIcon and null.
 */
package com.raldaro.spotlightexpress.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;

import com.raldaro.spotlightexpress.R;

public class AutoSearchClearEditText extends AppCompatEditText implements
		View.OnFocusChangeListener, TextWatcher {
	/**
	 * Held here so the icon survives being removed from the compound drawables while hidden.
	 */
	private Drawable clearIcon;

	public interface OnAutoSearchListener {
		void onFocusLost();

		void onSearchTextChanged(String text);
	}

	private OnAutoSearchListener searchListener;
	/**
	 * Copy of the focus state, set in onFocusChange and read by onTextChanged.
	 */
	private boolean hasFocus;

	public AutoSearchClearEditText(Context context) {
		this(context, null);
	}

	public AutoSearchClearEditText(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.editTextStyle);
	}

	public AutoSearchClearEditText(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		setupClearIcon();
	}

	private void setupClearIcon() {
		// Index 2 is the right-hand drawable. One set in XML is reused, and delete_btn is the
		// fallback.
		clearIcon = getCompoundDrawables()[2];
		if (clearIcon == null) {
			clearIcon = getResources().getDrawable(R.drawable.delete_btn);
		}
		// setCompoundDrawables uses the drawable's own bounds, so they must be set here. The left
		// edge of -5 widens the drawn area by 5 px toward the text.
		clearIcon.setBounds(-5, 0, clearIcon.getIntrinsicWidth(),
				clearIcon.getIntrinsicHeight());

		// Default hide the clear button
		setClearIconVisible(false);

		setOnFocusChangeListener(this);
		addTextChangedListener(this);
	}

	@Override
	public void afterTextChanged(Editable arg0) {
		String wholeText = arg0.toString();
		// Removes every newline and trims the ends, for example "abc\n" becomes "abc" with the
		// cursor at 3. setText runs this method again with the cleaned text, so the listener is
		// called twice with the same string.
		if (wholeText.contains("\n")) {
			wholeText = wholeText.replace("\n", "").trim();
			setText(wholeText);
			setSelection(wholeText.length());
		}

		// Called for every change, including the empty text that a tap on the clear icon produces.
		if (searchListener != null) {
			searchListener.onSearchTextChanged(wholeText);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence text, int start, int count,
			int after) {
	}

	/**
	 * Listener for the focus changes. When there is focus, show the clear
	 * button if it has texts. When no focus, call the onFocusLost listener.
	 */
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		this.hasFocus = hasFocus;
		if (hasFocus) {
			// Gaining focus shows the icon only if there is already text.
			setClearIconVisible(getText().length() > 0);
		} else {
			setClearIconVisible(false);

			if (searchListener != null) {
				searchListener.onFocusLost();
			}
		}

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		Log.i("tag", "textChanged");
		// While unfocused the icon stays hidden, even when text is set from code.
		if (hasFocus) {
			setClearIconVisible(getText().length() > 0);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			if (getCompoundDrawables()[2] != null) {
				// The hit area is the strip from width minus total right padding to the right
				// edge, which covers the icon and its padding. For example, with width 300 and
				// total right padding 48, any release at x above 252 clears the field.
				boolean isClearEvent = event.getX() > getWidth()
						- getTotalPaddingRight()
						&& event.getX() < getWidth() + getTotalPaddingRight();
				if (isClearEvent) {
					// Clearing goes through the text watcher, so the listener receives "" and the
					// icon hides. The event still reaches super below and moves the cursor.
					setText("");
				}
			}
		}

		return super.onTouchEvent(event);
	}

	/**
	 * Set the clear icon to be shown or not.
	 */
	public void setClearIconVisible(boolean visible) {
		Drawable icon = visible ? clearIcon : null;
		// Only the right drawable changes, and the other three are passed back unchanged.
		setCompoundDrawables(getCompoundDrawables()[0],
				getCompoundDrawables()[1], icon, getCompoundDrawables()[3]);
	}

	/**
	 * Set the OnFocusChanged listener. When this view lose the focus, the
	 * listener will be notified
	 */
	public void setOnAutoSearchListener(OnAutoSearchListener l) {
		searchListener = l;
	}
}
