/*
 * Edits one stored account passed in the "account" extra. It offers a switch to make it the
 * current user, a sample-data switch and a remove button. The sample-data switch gets its first
 * state from update(), which also records it as the baseline, and only later toggles are posted
 * through SampleDataModel. Pressing back works out whether sample data changed for the current
 * account and resets the data engine. It then switches the current user if asked, returns result
 * 104 and broadcasts a heatmap refresh when needed. Remove drops the account, promotes the first
 * remaining user or logs out, and rewrites account.txt.
 */
package com.raldaro.spotlightexpress.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.raldaro.spotlightexpress.R;
import com.raldaro.spotlightexpress.activity.model.SampleDataModel;
import com.raldaro.spotlightexpress.application.SpotlightExpressApplication;
import com.raldaro.spotlightexpress.http.AuthManager;
import com.raldaro.spotlightexpress.http.request.HttpRequestException;
import com.raldaro.spotlightexpress.http.utils.JsonParser;
import com.raldaro.spotlightexpress.interfaces.IUpdateListerner;
import com.raldaro.spotlightexpress.model.UserInfo;
import com.raldaro.spotlightexpress.util.FileStorage;
import com.raldaro.spotlightexpress.util.PreferenceStore;

import java.util.List;

public class AccountActivity extends BaseActivity implements IUpdateListerner<Boolean> {

	private UserInfo								userAccount;
	private Switch									enableSwitch;
	private View									progressView;
	private Switch									currentUserSwitch;

	/**
	 * 示例数据开关的更新器
	 */
	private SampleDataModel							accountPresenter;
	/**
	 * Null until the first update() arrives; while null, switch changes are not posted and
	 * saveSettingsIfChanged reports no change.
	 */
	private Boolean									initialChecked	= null;

	// 绑定点击事件
	private void bindClickListeners() {
		findViewById(R.id.remove_button).setOnClickListener(this);
	}

	/**
	 * True only when the baseline is known, the switch now differs from it and this is the current
	 * account. Turning it off while servers exist clears the live servers; any other change clears
	 * and reloads filters and marks the data unloaded.
	 */
	private boolean saveSettingsIfChanged() {
		if (initialChecked != null && enableSwitch.isChecked() != initialChecked.booleanValue()
				&& isCurrentAccount()) {
			if (!dataEngine.getAllServers().isEmpty() && !enableSwitch.isChecked()) {
				dataEngine.clearServersForLive();
			} else {
				dataEngine.clearAndReloadFilters();
				dataEngine.setDataLoaded(false);
			}
			return true;
		}
		return false;
	}

	/**
	 * 切换当前账户
	 */
	private void switchAccount() {
		// Runs only when the switch was turned on for a non-current account; for the current
		// account the switch is locked on.
		if (currentUserSwitch.isChecked() && !isCurrentAccount()) {
			usageTracker.trackEventDetails("SpotlightMobile.UserAccounts",
					userAccount.getUserName(), userAccount.getUserName());
			SpotlightExpressApplication application = SpotlightExpressApplication
					.getInstance();
			// Clears the previous user's tokens and marks the data unloaded before reloading the
			// cache for the new user, whose name is then saved as "current_account".
			AuthManager.getInstance().clearTokens();
			account.setCurrentUser(userAccount);
			account.setLoggedIn(true);
			dataEngine.setDataLoaded(false);
			application.reloadCachedData();
			PreferenceStore.getInstance(this,
					"SpotlightFrefsFile").putString(
					"current_account", userAccount.getUserName());
			Intent intent = new Intent();
			// The switchUser flag lets the caller tell a switch apart from a removal, which
			// returns the same code 104 without it.
			intent.putExtra("switchUser", true);
			intent.putExtra("account", userAccount);
			this.setResult(104, intent);
		}
		finish();
	}

	/**
	 * Accounts are matched by user name only.
	 */
	private boolean isCurrentAccount() {
		return account.getCurrentUser().getUserName()
				.equals(userAccount.getUserName());
	}

	// 绑定页面组件的事件
	private void bindViews() {
		TextView userNameField = (TextView) findViewById(R.id.textview_account_name);
		userAccount = (UserInfo) getIntent().getExtras().get("account");
		// With no account extra, nothing is bound and accountPresenter stays null.
		if (null != userAccount) {
			if (isCurrentAccount()) {
				// The current account cannot be switched away from here: its switch is locked on
				// and dimmed to 0.3 alpha.
				currentUserSwitch.setClickable(false);
				currentUserSwitch.setChecked(true);
				currentUserSwitch.setAlpha(0.3f);
			} else {
				currentUserSwitch.setChecked(false);
			}
			userNameField.setText(userAccount.getUserName());

			accountPresenter = new SampleDataModel(this, userAccount);
		}
	}

	/**
	 * 更新开关状态并记录初始值
	 */
	@Override
	public void update(String lastUpdateDate, Boolean data) {
		progressView.setVisibility(View.VISIBLE);
		// setChecked fires onSwitchChanged. For the first value the baseline is still null, so the
		// loaded state is not posted back.
		if (data) {
			enableSwitch.setChecked(true);
		} else {
			enableSwitch.setChecked(false);
		}
		// Only the first value is the starting one: the answer to the switch's own post is not.
		if (initialChecked == null) {
			initialChecked = new Boolean(data.booleanValue());
		}
	}

	@Override
	public void updateException(HttpRequestException exception) {

	}

	/** 
	 * 点击事件
	 */
	@Override
	public void onClick(View v) {
		if (R.id.remove_button == v.getId()) {
			SpotlightExpressApplication application = SpotlightExpressApplication
					.getInstance();
			// Removal happens first, so accounts below holds only the remaining users.
			account.removeUser(userAccount.getUserName());
			List<UserInfo> accounts = account.getUsers();
			// If the removed account was current, its tokens and its "_filter_groups.txt" file go.
			// The first remaining user becomes current; with none left, the user is logged out,
			// widgets are told to update and "current_account" is set to null.
			if (account.isCurrentUser(userAccount)) {
				AuthManager.getInstance().clearTokens();
				FileStorage.deleteFile(this,
						userAccount.getUserName() + "_filter_groups.txt");
				if (accounts != null && accounts.size() > 0) {
					account.setCurrentUser(accounts.get(0));
					PreferenceStore.getInstance(this,
							"SpotlightFrefsFile").putString(
							"current_account",
							accounts.get(0).getUserName());
					application.reloadCachedData();
				} else {
					account.getCurrentUser().clearUserInfo();
					account.setLoggedIn(false);
					application.reloadCachedData();
					dataEngine
							.broadcastUpdate("com.raldaro.spotlightexpress.widget.UPDATE_ALL");
					PreferenceStore.getInstance(this,
							"SpotlightFrefsFile").putString(
							"current_account", null);
				}
				dataEngine.setDataLoaded(false);
			}
			// The remaining list is written to account.txt in every removal case.
			String accountJson = JsonParser.toJson(accounts);
			FileStorage.writeFile(getApplicationContext(),
					"account.txt", accountJson);
			Intent intent = new Intent();
			intent.putExtra("account", userAccount);
			setResult(104, intent);
			finish();
		} else if (R.id.button_left == v.getId()) {
			// Must run before switchAccount: it checks isCurrentAccount against the user who was
			// current while the switch was edited.
			boolean changed = saveSettingsIfChanged();
			switchAccount();
			finish();
			if (changed) {
				// The refresh extra is 1 when sample data is now on and -1 when it is off.
				Intent refresh = new Intent("com.raldaro.spotlightexpress.heatmap.refresh");
				if (enableSwitch.isChecked()) {
					refresh.putExtra("refresh", 1);
				} else {
					refresh.putExtra("refresh", -1);
				}
				//refresh the change
				app.sendBroadcast(refresh);
			}
		}
		super.onClick(v);
	}

	/**
	 * activity的创建
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account);
		findViewById(R.id.button_left).setOnClickListener(this);
		currentUserSwitch = (Switch) findViewById(R.id.switch_current_user);
		enableSwitch = (Switch) findViewById(R.id.switch_sample_data);
		// 监听Switch改变
		enableSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> onSwitchChanged(buttonView, isChecked));

		progressView = findViewById(R.id.progress_view);
		bindViews();
		bindClickListeners();
		startScreenTimer("UserEdit");

	}

	/**
	 * Ignores changes until the baseline exists, so the programmatic set from the first update()
	 * is not sent back.
	 */
	private void onSwitchChanged(CompoundButton buttonView, boolean isChecked) {
		if (initialChecked != null) {
			accountPresenter.updateSampleData(isChecked);
		}
	}

}
