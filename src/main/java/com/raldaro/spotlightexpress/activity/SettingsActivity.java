/*
 * Builds the settings screen: labels each fixed row, shows the stored sort, grouping, start
 * screen, severity color and autosave values from the "SpotlightFrefsFile" preferences, and lists
 * every account twice, once in an edit list and once in a switch list with a checkmark on the
 * current user. Row taps open sub-screens with request code 0, and onActivityResult tells their
 * answers apart by result code alone, updating the shown value and logging changes through
 * usageTracker. Switching accounts clears tokens, reloads cached data and stores the new current
 * account, then sets result 112 for the caller.
 */
package com.raldaro.spotlightexpress.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.raldaro.spotlightexpress.R;
import com.raldaro.spotlightexpress.application.SpotlightExpressApplication;
import com.raldaro.spotlightexpress.http.AuthManager;
import com.raldaro.spotlightexpress.model.UserInfo;
import com.raldaro.spotlightexpress.util.PreferenceStore;

import java.util.List;

public class SettingsActivity extends BaseActivity {
	private TextView alarmSortOrderText;
	private TextView groupByText;
	private TextView startScreenText;
	private TextView severityText;

	private LinearLayout switchAccountsLayout;
	private LinearLayout editAccountsLayout;

	private PreferenceStore prefs = PreferenceStore.getInstance(this,
			"SpotlightFrefsFile");

	/**
	 * Never changed, so every sub-screen is started with 0 and only the result code identifies
	 * which one answered.
	 */
	private int requestCode = 0;

	/**
	 * Parallel to rowIds: entry i labels the row at rowIds[i], so both arrays must keep the same
	 * length and order.
	 */
	private int[] labelIds = { R.string.act_add_account,
			R.string.set_sign_in, R.string.set_alarmsort,
			R.string.set_grouping, R.string.set_startscreen,
			R.string.set_severitycolor_title, R.string.set_autosave,
			R.string.set_about, };

	private int[] rowIds = { R.id.row_add_account, R.id.row_sign_in,
			R.id.row_alarm_sort, R.id.row_alarm_grouping,
			R.id.row_set_startscreen, R.id.row_severity_color,
			R.id.row_autosave, R.id.row_about };

	/**
	 * Holds the current user's name captured when an edit row is tapped, so a later delete result
	 * can tell whether that user was the one removed.
	 */
	private String pendingAccountName = "";

	/**
	 * add a separator to the specified layout
	 * 
	 * @param layout
	 */
	@SuppressLint("InflateParams")
	private void addSeparator(LinearLayout layout) {
		LayoutInflater mInflater = LayoutInflater.from(this);
		View sepView = mInflater.inflate(R.layout.list_separator, null);
		layout.addView(sepView);

	}

	/**
	 * add a row to the specified layout
	 * 
	 * @param accountInfo
	 * @param layoutId
	 */
	private void addAccountRow(UserInfo accountInfo, int layoutId) {
		LayoutInflater mInflater = LayoutInflater.from(this);
		View row = mInflater.inflate(layoutId, null);
		// The tag carries the account to the click listeners, which read it back from the tapped
		// view.
		row.setTag(accountInfo);
		if (layoutId == R.layout.set_listimg_text) {
			row.setOnClickListener(createSwitchListener());
			UserInfo current = account.getCurrentUser();
			// Only the row whose user name matches the current user starts with a visible
			// checkmark.
			if (current.getUserName().equals(accountInfo.getUserName())) {
				row.findViewById(R.id.checkmark).setVisibility(View.VISIBLE);
			}
			switchAccountsLayout.addView(row);
		} else {
			row.setOnClickListener(createEditListener());
			editAccountsLayout.addView(row);
		}
		TextView text = (TextView) row.findViewById(R.id.setting_text);
		text.setText(accountInfo.getUserName());
	}

	/**
	 * load the account list
	 */
	private void loadAccounts() {
		List<UserInfo> users = account.getUsers();
		usageTracker.trackEvent("SpotlightMobile.UserAccounts", String.valueOf(users.size()));
		// Each user gets an edit row and a switch row, each followed by a separator, so both
		// layouts hold two children per user; separators have no text or checkmark, which is why
		// the lookups below skip null views.
		for (UserInfo accountInfo : users) {
			addAccountRow(accountInfo, R.layout.set_editing_text);
			addSeparator(editAccountsLayout);

			addAccountRow(accountInfo, R.layout.set_listimg_text);
			addSeparator(switchAccountsLayout);
		}
	}

	private void logIfChanged(TextView setting, String currentValue,
			String logSetting) {
		String value = setting.getText().toString();
		// Must run before the shown text is replaced, since the text still holds the old value;
		// nothing is logged when the value is unchanged.
		if (!value.equals(currentValue)) {
			usageTracker.trackEventDetails(logSetting, value, currentValue);
		}
	}

	private View.OnClickListener createEditListener() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Records who is current before AccountActivity can change it, for the handling of
				// result 104.
				UserInfo current = account.getCurrentUser();
				pendingAccountName = current.getUserName();
				Intent intent = new Intent(SettingsActivity.this,
						AccountActivity.class);
				UserInfo selected = (UserInfo) view.getTag();
				intent.putExtra("account", selected);
				startActivityForResult(intent, requestCode);
			}
		};
	}

	private View.OnClickListener createSwitchListener() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The checkmark moves at once, before the switch runs; tapping the account already
				// in use only redraws its checkmark, as switchToAccount returns early.
				clearCheckmarks();
				view.findViewById(R.id.checkmark).setVisibility(View.VISIBLE);

				UserInfo account = (UserInfo) view.getTag();
				usageTracker.trackEvent(
						"SpotlightMobile.UserAccounts", account.getUserName());
				switchToAccount(account);
			}
		};
	}

	private void clearCheckmarks() {
		// Only the switch list carries checkmarks; children without one, such as separators, are
		// skipped.
		for (int i = 0; i < switchAccountsLayout.getChildCount(); i++) {
			View row = switchAccountsLayout.getChildAt(i);
			View checkmark = row.findViewById(R.id.checkmark);
			if (checkmark != null) {
				checkmark.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * remove an account from the specified list layout
	 * 
	 * @param layout
	 * @param accountInfo
	 */
	private void removeAccountRow(LinearLayout layout, UserInfo accountInfo) {
		// Matches by the shown user name and removes only the first matching row, also dropping
		// its click listener.
		for (int i = 0; i < layout.getChildCount(); i++) {
			View row = layout.getChildAt(i);
			TextView text = (TextView) row.findViewById(R.id.setting_text);
			if (text != null) {
				String name = text.getText().toString();
				if (name != null && name.equals(accountInfo.getUserName())) {
					layout.removeView(row);
					row.setOnClickListener(null);
					row.setVisibility(View.GONE);
					break;
				}
			}
		}
	}

	/**
	 * show checkmark for the specified account
	 */
	private void showCheckmark(LinearLayout layout, UserInfo accountInfo) {
		// Clears the switch list first so at most one row stays checked, then checks the first row
		// whose name matches.
		clearCheckmarks();
		for (int i = 0; i < layout.getChildCount(); i++) {
			View row = layout.getChildAt(i);
			TextView text = (TextView) row.findViewById(R.id.setting_text);
			if (text != null) {
				String name = text.getText().toString();
				if (name != null && name.equals(accountInfo.getUserName())) {
					View checkmark = row.findViewById(R.id.checkmark);
					checkmark.setVisibility(View.VISIBLE);
					break;
				}
			}
		}
	}

	/**
	 * switch to account
	 * 
	 * @param switchAccount
	 */
	private void switchToAccount(UserInfo switchAccount) {
		UserInfo current = account.getCurrentUser();
		// Names are compared, so picking the account already in use does nothing, not even
		// logging.
		if (current.getUserName().equals(switchAccount.getUserName())) {
			return;
		}

		usageTracker.trackEventDetails("SpotlightMobile.UserAccounts", current.getUserName(),
				switchAccount.getUserName());
		// clear the tokens of the current session
		AuthManager.getInstance().clearTokens();
		SpotlightExpressApplication app = SpotlightExpressApplication
				.getInstance();
		// save the current account
		account.setCurrentUser(switchAccount);
		// set it to be the active account
		account.setLoggedIn(true);
		// Marks data as not loaded before the cache reload so the previous account's data is not
		// treated as loaded.
		dataEngine.setDataLoaded(false);
		// flush the cached data
		app.reloadCachedData();
		// update preference
		PreferenceStore store = PreferenceStore.getInstance(this,
				"SpotlightFrefsFile");
		// Stored under "current_account" in the same preferences file the screen reads its other
		// settings from.
		store.putString("current_account",
				switchAccount.getUserName());
		// Only sets the result; the activity stays open, and the caller receives 112 when it
		// finishes, the same code the done button sends.
		setResult(112);
	}

	private void bindViews() {
		// bind text for each row
		for (int i = 0; i < rowIds.length; i++) {
			// Every row uses a shared layout, so the label goes on its inner setting_text view.
			View row = findViewById(rowIds[i]);
			TextView text = (TextView) row.findViewById(R.id.setting_text);
			text.setText(labelIds[i]);
			findViewById(rowIds[i]).setOnClickListener(this);
		}

		// set sorting and grouping
		View alarmSortRow = findViewById(R.id.row_alarm_sort);
		alarmSortOrderText = (TextView) alarmSortRow
				.findViewById(R.id.setting_value);
		// Each preference is keyed by the text of the row's own label resource; a missing value
		// (null) shows the matching default string instead.
		String alarmSortOrder = prefs.getString(getString(R.string.set_alarmsort));
		if (alarmSortOrder == null) {
			alarmSortOrderText
					.setText(R.string.act_alarmsort_default_value);
		} else {
			alarmSortOrderText.setText(alarmSortOrder);
		}

		View groupByRow = findViewById(R.id.row_alarm_grouping);
		groupByText = (TextView) groupByRow.findViewById(R.id.setting_value);
		String groupBy = prefs.getString(getString(R.string.set_grouping));
		if (groupBy == null) {
			groupByText
					.setText(R.string.act_grouping_default_value);
		} else {
			groupByText.setText(groupBy);
		}
		// The shown sort and group values are logged each time the screen is built, whether stored
		// or default.
		usageTracker.trackEvent("SpotlightMobile.AlarmSortOrder", alarmSortOrderText
				.getText().toString());
		usageTracker.trackEvent("SpotlightMobile.AlarmGroupBy", groupByText.getText()
				.toString());

		// setup starting screen
		View startScreenSetting = findViewById(R.id.row_set_startscreen);
		startScreenText = (TextView) startScreenSetting
				.findViewById(R.id.setting_value);
		String startScreen = prefs.getString(getString(R.string.set_startscreen));
		if (startScreen == null) {
			startScreenText
					.setText(R.string.act_startscreen_default_value);
		} else {
			startScreenText.setText(startScreen);
		}

		usageTracker.trackEvent("SpotlightMobile.StartScreen",
				startScreenText.getText().toString());

		// severity color setting
		View severityColorSetting = findViewById(R.id.row_severity_color);
		severityText = (TextView) severityColorSetting
				.findViewById(R.id.setting_value);
		String severityColor = prefs
				.getString(getString(R.string.set_severitycolor));
		if (severityColor == null) {
			severityText
					.setText(getString(R.string.act_severitycolor_default_value));
		} else {
			severityText.setText(severityColor);
		}

		// OK button
		View ok = findViewById(R.id.button_done);
		ok.setOnClickListener(this);

		// setup account clicks
		switchAccountsLayout = (LinearLayout) findViewById(R.id.account_list_layout);
		editAccountsLayout = (LinearLayout) findViewById(R.id.editing_list_layout);
		// Both layouts must be found first, since loadAccounts adds rows to them.
		loadAccounts();

		Switch setting = (Switch) findViewById(R.id.switch_setting);
		// Autosave shows off unless the stored flag is true; toggling writes the flag at once and
		// mirrors it into app.active.
		if (prefs.getBoolean(getString(R.string.set_autosave), false)) {
			setting.setChecked(true);
		}
		setting.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compBtn, boolean isChecked) {
				prefs.putBoolean(getString(R.string.set_autosave), isChecked);
				app.active = isChecked;
			}

		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results 100, 101 and 102 carry the new value in extras keyed by the same label string
		// used as the preference key; the old text is logged against it before being replaced.
		if (100 == resultCode && data != null) {
			// startScreen Setting saved value
			// set startScreen status
			logIfChanged(startScreenText,
					data.getExtras().getString(getString(R.string.set_startscreen)),
					"SpotlightMobile.StartScreen");
			startScreenText.setText(data.getExtras().getString(
					getString(R.string.set_startscreen)));

		} else if (101 == resultCode
				&& data != null) {
			// groupby setting saved value
			// set group status
			logIfChanged(groupByText,
					data.getExtras().getString(getString(R.string.set_grouping)),
					"SpotlightMobile.AlarmGroupBy");
			groupByText.setText(data.getExtras().getString(
					getString(R.string.set_grouping)));
		} else if (102 == resultCode
				&& data != null) {
			// sortOrder setting saved value
			// set sort status
			logIfChanged(alarmSortOrderText,
					data.getExtras().getString(getString(R.string.set_alarmsort)),
					"SpotlightMobile.AlarmSortOrder");
			alarmSortOrderText.setText(data.getExtras().getString(
					getString(R.string.set_alarmsort)));
		} else if (104 == resultCode && data != null) {
			// For 104, switchUser false with an account means that account was removed, and true
			// means it should become the checked one.
			UserInfo result = (UserInfo) data.getExtras().get("account");
			boolean switchUser = data.getBooleanExtra("switchUser", false);
			if (!switchUser && result != null) {
				// remove from both lists
				removeAccountRow(editAccountsLayout, result);
				removeAccountRow(switchAccountsLayout, result);
				// if the current account is being deleted
				if (result.getUserName().equals(pendingAccountName)) {
					// then the checkmark needs to be replaced
					UserInfo current = account.getCurrentUser();
					// pendingAccountName was captured when the edit row was tapped; if it names
					// the removed account, the checkmark goes to whatever account.getCurrentUser()
					// now returns.
					showCheckmark(switchAccountsLayout, current);
				}
			} else if (switchUser && result != null) {
				// the user wants to switch the main account to the one selected
				// by moving the checkmark
				showCheckmark(switchAccountsLayout, result);
			}
		} else if (114 == resultCode) {
			// Result 114 carries no value, so the severity setting is read again from preferences,
			// with the default shown when none is stored.
			String severityColor = prefs
					.getString(getString(R.string.set_severitycolor));
			if (severityColor == null) {
				severityText
						.setText(getString(R.string.act_severitycolor_default_value));
			} else {
				severityText.setText(severityColor);
			}
		} else if (103 == resultCode) {
			// Result 103 rebuilds both account lists from scratch, so every row and separator is
			// recreated.
			switchAccountsLayout.removeAllViews();
			editAccountsLayout.removeAllViews();
			loadAccounts();
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
			case R.id.button_done :
				// Returns 112 like an account switch, then plays a slide-down exit.
				setResult(112);
				finish();
				overridePendingTransition(R.anim.slide_stay, R.anim.slide_down);
				break;
	
			case R.id.row_set_startscreen :
				// goto start screen selection activity
				intent = new Intent(SettingsActivity.this,
						StartScreenSettingActivity.class);
				startActivityForResult(intent, requestCode);
				break;
	
			case R.id.row_alarm_sort :
				// goto sort selection activity
				intent = new Intent(SettingsActivity.this,
						SortOrderSettingActivity.class);
				startActivityForResult(intent, requestCode);
				break;
	
			case R.id.row_alarm_grouping :
				// goto group selection activity
				intent = new Intent(SettingsActivity.this,
						GroupSettingActivity.class);
				startActivityForResult(intent, requestCode);
				break;
	
			// Both rows start the same sign-in flow with request code 0.
			case R.id.row_add_account :
			case R.id.row_sign_in :
				startSignIn(requestCode);
				break;
	
			case R.id.row_severity_color :
				intent = new Intent(SettingsActivity.this,
						SeverityColorSettingActivity.class);
				startActivityForResult(intent, requestCode);
				break;
	
			case R.id.row_about :
				// goto about activity
				intent = new Intent(SettingsActivity.this, AboutActivity.class);
				// About is started without a result, so it never reaches onActivityResult.
				startActivity(intent);
				break;
			default :
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		bindViews();
		startScreenTimer("Settings");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The sign-in row is shown only while no account exists; this is checked on every resume
		// so it reflects accounts added in sub-screens.
		if (account.getUsers().size() == 0) {
			// show users the option to sign in
			(findViewById(R.id.row_sign_in)).setVisibility(View.VISIBLE);
		} else {
			(findViewById(R.id.row_sign_in)).setVisibility(View.GONE);
		}
	}

}
