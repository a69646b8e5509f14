/*
 * Lets the user choose between default and custom severity colors: each choice sets the static
 * SpotlightExpressApplication.configMode, stores the matching string under the severity color
 * preference and moves the checkmark at once. Done returns result 114 with an empty intent, so the
 * caller must read the preference again itself. The screen opens with the checkmark matching what
 * is stored.
 */
package com.raldaro.spotlightexpress.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.raldaro.spotlightexpress.R;
import com.raldaro.spotlightexpress.application.SpotlightExpressApplication;
import com.raldaro.spotlightexpress.comms.GlobalDefines;
import com.raldaro.spotlightexpress.util.PreferenceStore;

/**
 *
 * the activity class to handle the severity color setting
 * 
 */
public class SeverityColorSettingActivity extends BaseActivity {
	private PreferenceStore prefs = PreferenceStore.getInstance(this,
			"SpotlightFrefsFile");

	@Override
	public void onClick(View v) {
		// The base handler runs first for every tap, before the choices below.
		super.onClick(v);
		switch (v.getId()) {
			case R.id.config_custombtn :
				SpotlightExpressApplication.configMode = GlobalDefines.DisplayMode.CUSTOM;
				// The preference is written immediately, so the choice persists even if the screen
				// is left without pressing done.
				prefs.putString(getString(R.string.set_severitycolor),
						getString(R.string.common_custom_value));
				// custom checkmark is visible
				findViewById(R.id.default_checkmark).setVisibility(View.INVISIBLE);
				findViewById(R.id.custom_checkmark).setVisibility(View.VISIBLE);
				break;

			case R.id.config_defaultbtn :
				SpotlightExpressApplication.configMode = GlobalDefines.DisplayMode.DEFAULT;
				prefs.putString(getString(R.string.set_severitycolor),
						getString(R.string.act_severitycolor_default_value));
				// default checkmark is visible
				findViewById(R.id.default_checkmark).setVisibility(View.VISIBLE);
				findViewById(R.id.custom_checkmark).setVisibility(View.INVISIBLE);
				break;

			case R.id.btn_done :
				setResult(114, new Intent());
				finish();
				break;

			default :
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.severity_color_dispay_setting);
		// A missing preference counts as default; any stored value other than the default string
		// shows the custom checkmark.
		String currentSetting = prefs
				.getString(getString(R.string.set_severitycolor));
		if (currentSetting == null
				|| getString(R.string.act_severitycolor_default_value)
						.equals(currentSetting)) {
			// no custom setting is found
			// default checkmark is visible
			findViewById(R.id.default_checkmark).setVisibility(View.VISIBLE);
			findViewById(R.id.custom_checkmark).setVisibility(View.INVISIBLE);
		} else {
			// custom checkmark is visible
			findViewById(R.id.default_checkmark).setVisibility(View.INVISIBLE);
			findViewById(R.id.custom_checkmark).setVisibility(View.VISIBLE);
		}
		findViewById(R.id.btn_done).setOnClickListener(this);
		findViewById(R.id.config_custombtn).setOnClickListener(this);
		findViewById(R.id.config_defaultbtn).setOnClickListener(this);
	}
}
