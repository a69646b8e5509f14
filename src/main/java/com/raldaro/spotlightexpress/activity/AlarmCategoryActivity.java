/*
 * Lets the user pick one of six alarm categories. The category from the "currentCategory" extra is
 * highlighted at start. Tapping a row records its display name and moves the highlight to that
 * row's icon. Apply returns result 123 with the name in "category", and cancel closes without a
 * result. Icon numbers do not follow row order: storage uses icon 3, performance 6, HA/DR 2,
 * operational 5, infrastructure 4 and availability 1.
 */
package com.raldaro.spotlightexpress.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import com.raldaro.spotlightexpress.R;

import java.util.Locale;

public class AlarmCategoryActivity extends BaseActivity {
 
	/**
	 * Replaced by the intent extra in bindViews, so it is null when that extra is absent; apply
	 * then returns null.
	 */
	private String selectedCategory = "";

	/**
	 * 高亮选中项
	 */
	private void highlightCategory(String category) {
		// A null or empty category leaves every icon unhighlighted.
		if (category != null
				&& !category.isEmpty()) {
			// Lower-casing with Locale.ROOT lets the mixed-case names set in onClick, such as
			// "HA/DR", match these lower-case cases on any device locale.
			switch (category.toLowerCase(Locale.ROOT)) {
			case "storage":
				findViewById(R.id.selected_icon_3).setBackgroundResource(
						R.drawable.lightgrey_button_border);
				break;
			case "performance":
				findViewById(R.id.selected_icon_6).setBackgroundResource(
						R.drawable.lightgrey_button_border);
				break;
			case "ha/dr":
				findViewById(R.id.selected_icon_2).setBackgroundResource(
						R.drawable.lightgrey_button_border);
				break;
			case "operational":
				findViewById(R.id.selected_icon_5).setBackgroundResource(
						R.drawable.lightgrey_button_border);
				break;
			case "infrastructure":
				findViewById(R.id.selected_icon_4).setBackgroundResource(
						R.drawable.lightgrey_button_border);
				break;
			case "availability":
				findViewById(R.id.selected_icon_1).setBackgroundResource(
						R.drawable.lightgrey_button_border);
				break;
			// An unrecognised non-empty name highlights the availability icon, though
			// selectedCategory keeps the unknown text.
			default:
				findViewById(R.id.selected_icon_1).setBackgroundResource(
						R.drawable.lightgrey_button_border);
				break;
			} 
		}
	}

	/**
	 * Looks up selected_icon_1 to selected_icon_6 by name at runtime (i + 1 gives 1..6) and makes
	 * each transparent.
	 */
	private void clearHighlights() {
		String packageName = this.getApplicationContext().getPackageName();
		for (int i = 0; i < 6; ++i) {
			int id = this.getResources().getIdentifier("selected_icon_"+ (i + 1), "id", packageName);
			findViewById(id).setBackgroundColor(Color.TRANSPARENT);
		}
	}

	/**
	 * 页面组件绑定
	 */
	private void bindViews() {
		findViewById(R.id.button_cancel).setOnClickListener(this);
		findViewById(R.id.button_apply).setOnClickListener(this);
		findViewById(R.id.row_availability).setOnClickListener(this);
		findViewById(R.id.row_ha_dr).setOnClickListener(this);
		findViewById(R.id.row_infrastructure).setOnClickListener(this);
		findViewById(R.id.row_performance).setOnClickListener(this);
		findViewById(R.id.row_operational).setOnClickListener(this);
		findViewById(R.id.row_storage).setOnClickListener(this);
		selectedCategory = this.getIntent().getStringExtra("currentCategory");
		highlightCategory(selectedCategory);
	}

	/** 
	 * 点击事件
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
		int id = v.getId();
		// Every click clears all highlights first, so only the row just tapped ends up
		// highlighted.
		clearHighlights();
		switch (id) {
		case R.id.button_apply:
			Intent intent = new Intent();
			intent.putExtra("category", selectedCategory);
			// Result code 123 carries the selection under "category".
			this.setResult(123, intent);
			finish();
			break;
		case R.id.button_cancel:
			finish();
			break;
		case R.id.row_availability:
			selectedCategory = "Availability";
			findViewById(R.id.selected_icon_1).setBackgroundResource(
					R.drawable.lightgrey_button_border);
			break;
		case R.id.row_ha_dr:
			selectedCategory = "HA/DR";
			findViewById(R.id.selected_icon_2).setBackgroundResource(
					R.drawable.lightgrey_button_border);
			break;
		case R.id.row_infrastructure:
			selectedCategory = "Infrastructure";
			findViewById(R.id.selected_icon_4).setBackgroundResource(
					R.drawable.lightgrey_button_border);
			break;
		case R.id.row_performance:
			selectedCategory = "Performance";
			findViewById(R.id.selected_icon_6).setBackgroundResource(
					R.drawable.lightgrey_button_border);
			break;
		case R.id.row_operational:
			selectedCategory = "Operational";
			findViewById(R.id.selected_icon_5).setBackgroundResource(
					R.drawable.lightgrey_button_border);
			break;
		case R.id.row_storage:
			selectedCategory = "Storage";
			findViewById(R.id.selected_icon_3).setBackgroundResource(
					R.drawable.lightgrey_button_border);
			break;
		}
	}

	/**
	 *Activity的创建
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_category);
		bindViews();
		startScreenTimer("AlarmSnooze");
	}
}
