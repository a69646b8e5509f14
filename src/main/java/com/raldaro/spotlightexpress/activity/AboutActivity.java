/*
 * Shows the About screen with the installed version appended to a title string, and lets the user
 * drag that title up or down with a finger. When the finger lifts while the app is active, the
 * title's absolute top margin is compared with 0.66 of the logo height plus the title's original
 * margin. If it reaches that distance, the LogMailer sends the log. The title always springs back
 * to its original margin on release. A configuration change sets the logo's top margin to 30dp in
 * portrait and 40dp otherwise.
 */
package com.raldaro.spotlightexpress.activity;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raldaro.spotlightexpress.R;
import com.raldaro.spotlightexpress.activity.model.LogMailer;
import com.raldaro.spotlightexpress.application.SpotlightExpressApplication;
import com.raldaro.spotlightexpress.util.DensityUtils;

public class AboutActivity extends BaseActivity {
	 
	/**
	 * The title's top margin as inflated, captured once in onCreate; each release restores it, and
	 * it is added to the send-log threshold.
	 */
	private int titleTopMargin;
	/**
	 * Raw Y of the previous move event; 0 means no drag is in progress, so the next move only
	 * seeds it.
	 */
	private int dragStartY = 0;
	private ImageView logoView;
	private LogMailer aboutPresenter;
	private LinearLayout headerLayout;

	/** 
	 * 点击事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_left:
			finish();
			break;
		default:
			break;
		}
	}

	/** 
	 * 重新设置视图参数
	 */
	@Override
	public void onConfigurationChanged(Configuration config) {
		super.onConfigurationChanged(config);
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) logoView.getLayoutParams();
		// Height greater than width counts as portrait (30dp); landscape and square screens both
		// get 40dp.
		if (getScreenHeight() > getScreenWidth()) {
			layoutParams.setMargins(0, DensityUtils.getInstance(this.getApplicationContext()).dpToPx(30), 0, 0);
		} else {
			layoutParams.setMargins(0, DensityUtils.getInstance(this.getApplicationContext()).dpToPx(40), 0, 0);
		}
		headerLayout.updateViewLayout(logoView, layoutParams);
	}

	/**
	 * 创建视图
	 */
	@SuppressLint("ClickableViewAccessibility")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		// 设置当前已安装的版本信息
		String title = getString(R.string.setting_item_version_title) + SpotlightExpressApplication.appVersion;
		logoView = (ImageView) findViewById(R.id.logoImage);
		final LinearLayout.LayoutParams logoParams = (LinearLayout.LayoutParams) logoView.getLayoutParams();
		final TextView titleView = (TextView) findViewById(R.id.text_version);
		titleView.setText(title);
		final LinearLayout.LayoutParams titleParams = (LinearLayout.LayoutParams) titleView.getLayoutParams();
		// Read before any drag, because the listener mutates this same titleParams object in
		// place.
		titleTopMargin = titleParams.topMargin;

		// 文字拖动手势控制
		titleView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getActionMasked()) {
				case MotionEvent.ACTION_MOVE:
					int curY = (int) event.getRawY();
					// The first move of a drag only records its position, so its delta is zero
					// rather than the whole distance from 0.
					if (dragStartY == 0) {
						dragStartY = curY;
					}
					// Adds the change since the last event, e.g. margin 20, previous Y 500, now
					// 460 gives 20 + 460 - 500 = -20, so dragging up goes negative.
					titleParams.topMargin = titleParams.topMargin + curY - dragStartY;
					titleView.setLayoutParams(titleParams);
					dragStartY = curY;
					break;
				case MotionEvent.ACTION_UP:
					if (app.active) {
						// Absolute value, so either direction counts; e.g. logo height 150 and
						// original margin 20 give a threshold of 99 + 20 = 119, and a margin of
						// -130 passes it.
						double offset = Math.abs(titleParams.topMargin);
						if (offset >= logoParams.height * 0.66 + titleTopMargin) {
							aboutPresenter.sendLog();
						}
					}
					// Cleared so the next gesture seeds a fresh start instead of jumping from this
					// one's last position.
					dragStartY = 0;
					titleParams.topMargin = titleTopMargin;
					titleView.setLayoutParams(titleParams);
					break;
				}
				// Consuming every event keeps the later MOVE and UP events coming to this view.
				return true;
			}
		});
		findViewById(R.id.button_left).setOnClickListener(AboutActivity.this);

		headerLayout = (LinearLayout) findViewById(R.id.logo_view);
		startScreenTimer("About");
		// Created last in onCreate; the touch handler only reads it on ACTION_UP, after creation.
		aboutPresenter = new LogMailer(this);
	}
}
