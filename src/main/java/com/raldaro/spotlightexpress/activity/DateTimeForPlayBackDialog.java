/*
 * Lets the user pick a playback time, stored in the application's shared fixed-clock fields that
 * other screens read. On open, the picker shows the fixed time, or the current time when the fixed
 * clock is off. Set turns the fixed clock on with the picked time, Now turns it off and stores the
 * current time, and each button returns the same result code before closing.
 */
package com.raldaro.spotlightexpress.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.raldaro.spotlightexpress.R;
import com.raldaro.spotlightexpress.application.SpotlightExpressApplication;
import com.raldaro.spotlightexpress.comms.GlobalDefines;
import com.raldaro.spotlightexpress.widget.DateTimePicker;

public class DateTimeForPlayBackDialog extends Activity implements View.OnClickListener {
	private DateTimePicker dateTimePicker;
	public SpotlightExpressApplication app;
	public DateTimeForPlayBackDialog(){
		app = SpotlightExpressApplication.getInstance();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.SetBtn:
			app.useFixedClock = true;
			app.fixedClockMillis = this.dateTimePicker.getValusMS();
			break;
		case R.id.NowBtn:
			app.useFixedClock = false;
			app.fixedClockMillis = System.currentTimeMillis();
			break;
		case R.id.CancelBtn:
			this.finish();
			break;
		}
		setResult(GlobalDefines.DATE_DIALOG_RESULTCODE, new Intent());
		finish();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.selectdatetime_layout);
		dateTimePicker = new DateTimePicker(this);
		LinearLayout layout = (LinearLayout)findViewById(R.id.dateTimePickerResource);
		layout.addView(dateTimePicker);
		// When the fixed clock is off the stored time is refreshed first, so the picker opens on
		// the current time rather than an old value.
		if (!app.useFixedClock) {
			app.fixedClockMillis = System.currentTimeMillis();
		}
		dateTimePicker.setDateTime(app.fixedClockMillis);
		View setBtn = findViewById(R.id.SetBtn);
		View nowBtn = findViewById(R.id.NowBtn);
		View cancelBtn = findViewById(R.id.CancelBtn);
		cancelBtn.setOnClickListener(this);
		setBtn.setOnClickListener(this);
		nowBtn.setOnClickListener(this);
	}
}
