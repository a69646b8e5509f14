/*
 * Builds a themed dialog from the common_dialog layout, sizes its window to 80% of the screen
 * width and keeps references to the message text, icon and two buttons. Callers fill it after
 * construction through setMessage and the two button setters. The icon keeps the visibility the
 * layout gives it until showIcon makes it visible.
 */
package com.raldaro.spotlightexpress.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raldaro.spotlightexpress.R;

public class MessageDialog extends Dialog {
	private ImageView iconView;
	private Button confirmButton;
	private Button cancelButton;
	private TextView messageView;
	private Context context;

	public MessageDialog(Context context) {
		this(context, R.style.SpotlightExpressDialog);
	}

	private void initViews() {
		DisplayMetrics display = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(display);
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// A 1080 px wide screen gives a dialog 864 px wide.
		lp.width = (int) (display.widthPixels * 0.8);
		getWindow().setAttributes(lp);

		confirmButton = (Button) findViewById(R.id.confirm);
		cancelButton = (Button) findViewById(R.id.cancel);
		messageView = (TextView) findViewById(R.id.message);

		ImageView imageview = (ImageView) findViewById(R.id.imageview);

		LinearLayout ll_top = (LinearLayout) findViewById(R.id.ll_top);
		RelativeLayout rl_images = (RelativeLayout) findViewById(R.id.rl_images);
		iconView = (ImageView) findViewById(R.id.icon);

		LinearLayout ll_bottom = (LinearLayout) findViewById(R.id.ll_bottom);
		TextView resultSuggest = (TextView) findViewById(R.id.result_suggest);
	}

	public void showIcon() {
		if (iconView != null) {
			iconView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The layout is set and the context stored before initViews, which needs both the inflated
	 * views and the context.
	 */
	public MessageDialog(Context context, int theme) {
		super(context, theme);
		setContentView(R.layout.common_dialog);
		this.context = context;
		initViews();
	}

	public void setMessage(String message) {
		messageView.setText(message);
	}

	public void setConfirmButton(String text, View.OnClickListener listener) {
		// A null, empty or blank label hides the button instead of showing it, so that action is
		// dropped. Otherwise the given listener replaces any earlier one.
		if (text == null || text.trim().length() <= 0) {
			confirmButton.setVisibility(View.GONE);
		} else {
			confirmButton.setVisibility(View.VISIBLE);
			confirmButton.setText(text);
			confirmButton.setOnClickListener(listener);
		}
	}

	public void setCancelButton(String text, View.OnClickListener listener) {
		if (text == null || text.trim().length() <= 0) {
			cancelButton.setVisibility(View.GONE);
		} else {
			cancelButton.setVisibility(View.VISIBLE);
			cancelButton.setText(text);
			cancelButton.setOnClickListener(listener);
		}
	}

}
