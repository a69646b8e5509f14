/*
 * Lets the user type a message and acknowledge the alarms passed in the "alarmList" extra through
 * the inherited acknowledgeAlarms. A user who is not logged in gets an error dialog instead, and
 * its OK button closes the screen. When the inherited snooze/acknowledge work completes,
 * onSnoozeDone returns result 101 with "OK" under the key read from R.string.result. Any click
 * other than submit closes the screen.
 */
package com.raldaro.spotlightexpress.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.raldaro.spotlightexpress.R;
import com.raldaro.spotlightexpress.http.SnoozeAckAlarms;
import com.raldaro.spotlightexpress.model.DialogProperty;
import com.raldaro.spotlightexpress.util.DialogFactory;
import com.raldaro.spotlightexpress.widget.MessageDialog;

import java.util.List;

public class AcknowledgeActivity extends SnoozeAckAlarms {

	private EditText messageInput;

	private MessageDialog dialog;

	/** 
	 * 错误提示
	 */
	private void showErrorDialog(String message) {
		// The dialog is built once and reused on later errors; its OK button both dismisses it and
		// finishes the activity.
		if (dialog == null) {
			DialogProperty property = new DialogProperty();
			property.setContent(message);
			property.setPositiveBtnText(getString(R.string.btn_ok));
			property.setCustomPositiveListener(new View.OnClickListener() {
				@Override 
				public void onClick(View v) {
					dialog.dismiss();
					finish();
				}
			});
			dialog = DialogFactory.createDialog(AcknowledgeActivity.this,
					property);
		}
		dialog.show();
	}

	// 页面组件的绑定
	private void bindViews() {
		messageInput = (EditText) findViewById(R.id.edit_text);
		findViewById(R.id.button_cancel).setOnClickListener(this);
		findViewById(R.id.button_submit).setOnClickListener(this);
	}

	@Override
	protected void onSnoozeDone() {
		Intent intent = new Intent();
		intent.putExtra(getString(R.string.result), "OK");
		setResult(101, intent);
		finish();
	}

	@Override
	public void onClick(View v) {
		// Submit returns early and leaves the screen open until onSnoozeDone or the error dialog
		// closes it.
		if (R.id.button_submit == v.getId()) {
			if (!account.isLoggedIn()) {
				showErrorDialog(getString(R.string.read_only_info));
			} else {
				// The extra is read as a raw List and passed on without checking its element type.
				List alarms = (List) getIntent().getSerializableExtra("alarmList");
				acknowledgeAlarms(alarms, messageInput.getText().toString());
			}
			return;
		}
		// Cancel and any other click close the screen before the base handler runs.
		finish();
		super.onClick(v);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_acknowledge);
		setButtons(R.string.add_ctrl_title, R.string.result,
				R.string.add_ctrl_message);
		bindViews();
		startScreenTimer("AlarmACK");
	}
}
