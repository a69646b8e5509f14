/*
 * Lets the user pick a snooze length, one of five fixed spans or a custom date and time chosen in
 * SnoozeTimePickerActivity, and snoozes the alarms passed in the "alarmList" extra through the
 * inherited snoozeAlarms. selectedOptionId tracks the chosen row and decides which duration
 * getSnoozeMillis returns; a checkmark, or for the custom row its time text, marks the choice.
 * When snoozing finishes, onSnoozeDone returns result 100; if the account is not logged in, an
 * error dialog is shown and closing it ends the screen.
 */
package com.raldaro.spotlightexpress.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.raldaro.spotlightexpress.R;
import com.raldaro.spotlightexpress.http.SnoozeAckAlarms;
import com.raldaro.spotlightexpress.model.Alarm;
import com.raldaro.spotlightexpress.model.DialogProperty;
import com.raldaro.spotlightexpress.util.DateUtil;
import com.raldaro.spotlightexpress.util.DialogFactory;
import com.raldaro.spotlightexpress.widget.MessageDialog;

import java.util.List;

/**
 *
 * the activity to snooze Alarm
 * 
 */
public class SnoozeAlarmActivity extends SnoozeAckAlarms {
	/**
	 * Parallel to labelIds, index for index.
	 */
	private int[] optionIds = {R.id.option_5min, R.id.option_10min, R.id.option_15min, R.id.option_30min,
			R.id.option_1hr, R.id.option_custom};
	private int[] labelIds = {R.string.snooze_5min, R.string.snooze_10min, R.string.snooze_15min,
			R.string.snooze_30min, R.string.snooze_1hour, R.string.snooze_custom};
	/**
	 * Starts on five minutes, matching the checkmark bindViews shows on the first option.
	 */
	private int selectedOptionId = R.id.option_5min;
	private TextView customTimeText;
	private List<Alarm> alarms;
	private MessageDialog errorDialog;

	/**
	 * get the snooze time in milliseconds
	 */
	private long getSnoozeMillis() {
		long millis = 0;
		switch (selectedOptionId) {
			// Fixed spans are minutes times 60000, so 5 min is 300000 ms and 1 hour is 3600000 ms.
			case R.id.option_5min :
				millis = 300000L;
				break;
			case R.id.option_10min :
				millis = 600000L;
				break;
			case R.id.option_15min :
				millis = 900000L;
				break;
			case R.id.option_30min :
				millis = 1800000L;
				break;
			case R.id.option_1hr :
				millis = 3600000L;
				break;
			case R.id.option_custom :
				// The custom span is the difference DateUtil computes between the picked text and
				// now, both in "dd MMM HH:mm" form, taken at snooze time rather than when the time
				// was picked.
				String customTime = customTimeText.getText().toString();
				String now = DateUtil.formatDate(System.currentTimeMillis(), "dd MMM HH:mm");
				millis = DateUtil.getTimeDifference(customTime, now, "dd MMM HH:mm");
				break;
			// An unknown selection yields 0.
			default :
		}
		return millis;
	}

	/**
	 * Show error dialog
	 */
	private void showErrorDialog(String msg) {
		// The dialog is built once and reused, so later calls show the message from the first
		// call.
		if (errorDialog == null) {
			DialogProperty dialogProperty = new DialogProperty();
			dialogProperty.setContent(msg);
			dialogProperty.setPositiveBtnText(getString(R.string.act_add_alert_dialog_positive_button));
			dialogProperty.setCustomPositiveListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					errorDialog.dismiss();
					finish();
				}
			});
			errorDialog = DialogFactory.createDialog(this, dialogProperty);
		}
		errorDialog.show();
	}

	private void bindViews() {
		View cancel = findViewById(R.id.button_cancel);
		cancel.setOnClickListener(this);
		View snooze = findViewById(R.id.button_snooze);
		snooze.setOnClickListener(this);

		for (int i = 0; i < optionIds.length; i++) {
			View option = findViewById(optionIds[i]);
			TextView optionText = (TextView) option.findViewById(R.id.setting_text);
			optionText.setText(labelIds[i]);
			findViewById(optionIds[i]).setOnClickListener(this);
			// Only the first option, the default selection, starts checked.
			if (i == 0) {
				findViewById(optionIds[i]).findViewById(R.id.checkmark).setBackgroundResource(R.drawable.ic_checkmark);
			} else {
				findViewById(optionIds[i]).findViewById(R.id.checkmark).setBackgroundColor(Color.TRANSPARENT);
			}
		}
		customTimeText = (TextView) findViewById(R.id.option_custom).findViewById(R.id.setting_value);
	}

	@Override
	protected void onSnoozeDone() {
		Intent intent = new Intent();
		intent.putExtra(getString(R.string.act_AckAlarm), "OK");
		setResult(100, intent);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick returns no data and leaves the selection unchanged.
		if (data == null)
			return;
		String customTime = data.getStringExtra("customTime");
		if (customTime != null) {
			// A returned time replaces the previous choice: its checkmark is cleared and the
			// custom row becomes selected, marked by its text.
			customTimeText.setText(customTime);
			findViewById(selectedOptionId).findViewById(R.id.checkmark).setBackgroundColor(Color.TRANSPARENT);
			selectedOptionId = R.id.option_custom;
		}
	}

	@Override
	public void onClick(View v) {
		int sel = v.getId();
		int prevSelectedOption = selectedOptionId;
		switch (sel) {
			case R.id.option_5min :
				selectedOptionId = R.id.option_5min;
				findViewById(R.id.option_5min).findViewById(R.id.checkmark).setBackgroundResource(R.drawable.ic_checkmark);
				break;
			case R.id.option_10min :
				selectedOptionId = R.id.option_10min;
				findViewById(R.id.option_10min).findViewById(R.id.checkmark).setBackgroundResource(R.drawable.ic_checkmark);
				break;
			case R.id.option_15min :
				selectedOptionId = R.id.option_15min;
				findViewById(R.id.option_15min).findViewById(R.id.checkmark).setBackgroundResource(R.drawable.ic_checkmark);
				break;
			case R.id.option_30min :
				selectedOptionId = R.id.option_30min;
				findViewById(R.id.option_30min).findViewById(R.id.checkmark).setBackgroundResource(R.drawable.ic_checkmark);
				break;
			case R.id.option_1hr :
				selectedOptionId = R.id.option_1hr;
				findViewById(R.id.option_1hr).findViewById(R.id.checkmark).setBackgroundResource(R.drawable.ic_checkmark);
				break;
			case R.id.option_custom :
				Intent intent = new Intent(this, SnoozeTimePickerActivity.class);
				// Selection changes only when the picker returns, in onActivityResult, so the
				// clearing step below is skipped for this tap.
				startActivityForResult(intent, 130);
				break;
			case R.id.button_cancel :
				// Returns before the clearing step and the base handler.
				finish();
				return;
			case R.id.button_snooze :
				// Not being logged in blocks the snooze; the error dialog's button also finishes
				// the screen.
				if (!account.isLoggedIn()) {
					showErrorDialog(getString(R.string.ALM_TOO_STALE_TO_ACK));
				} else {
					long millis = getSnoozeMillis();
					alarms = (List<Alarm>) getIntent().getSerializableExtra("alarmList");
					snoozeAlarms(alarms, millis);
				}
				// Returns early too, so the base handler never sees this tap.
				return;
			default:
				break;
		}

		// Clears the previous choice, unless it is the one tapped again: the custom row by emptying
		// its time text, the others by hiding the checkmark.
		if (R.id.option_custom != sel && sel != prevSelectedOption) {
			if (R.id.option_custom == prevSelectedOption) {
				((TextView) findViewById(prevSelectedOption).findViewById(R.id.setting_value)).setText("");
			} else {
				findViewById(prevSelectedOption).findViewById(R.id.checkmark).setBackgroundColor(Color.TRANSPARENT);
			}
		}
		// Reached only for option taps and unknown ids.
		super.onClick(v);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.snooze_alarm);
		bindViews();
		startScreenTimer("AlarmSnooze");
	}
}
