/*
 * Shared base for the app's screens: it installs a common layout with a title and a cancel/confirm
 * bar, and gives subclasses helpers for the title, the buttons, the loading views, dialogs and a
 * spinner dialog. onCreate must run before any view helper, since it sets the layout and binds the
 * bar's views. onDestroy removes the broadcast registration and stops a screen timer started
 * through startScreenTimer. A main-thread Handler drives the spinner dialog through messages 10
 * (show) and 11 (hide), and startLoadingTimeout schedules a hide so the spinner closes itself
 * after 15 seconds. The application's fixed-clock flag decides whether loading is shown and how
 * the playback title reads.
 */
package com.raldaro.spotlightexpress.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.raldaro.spotlightexpress.R;
import com.raldaro.spotlightexpress.application.EnvironmentManager;
import com.raldaro.spotlightexpress.application.SpotlightExpressApplication;
import com.raldaro.spotlightexpress.model.AccountModel;
import com.raldaro.spotlightexpress.model.DataEngineModel;
import com.raldaro.spotlightexpress.model.DialogProperty;
import com.raldaro.spotlightexpress.usage.UsageTracker;
import com.raldaro.spotlightexpress.util.DateUtil;
import com.raldaro.spotlightexpress.util.DensityUtils;
import com.raldaro.spotlightexpress.util.DialogFactory;
import com.raldaro.spotlightexpress.widget.AutoSearchClearEditText;
import com.raldaro.spotlightexpress.widget.MessageDialog;

import java.util.UUID;

/**
 * Subclasses receive click events for the bar's buttons through onClick, because this activity is
 * registered as their listener.
 */
public abstract class BaseActivity extends Activity implements View.OnClickListener {
	/**
	 * The three loading views are never assigned here; subclasses must set all of them before
	 * updateLoadingView has any effect, and before calling showLoading directly.
	 */
	protected ProgressBar progressBar;
	protected TextView messageText;
	protected ImageView messageImage;
	private TextView titleView;
	private MessageDialog customDialog;
	private Button cancelButton;
	private Button confirmButton;
	public SpotlightExpressApplication app;
	protected AccountModel account;
	protected DataEngineModel dataEngine;
	public UsageTracker usageTracker;
	/**
	 * Id of the timer started by startScreenTimer, kept with its name so onDestroy can stop it; a
	 * second call replaces both, so only the latest timer is stopped.
	 */
	protected UUID screenTimerId;
	private String screenTimerName;
	/**
	 * Id of the running EnterPlayback timer while the fixed clock is in use, or null when none is
	 * running.
	 */
	protected UUID playbackId;
	private ProgressDialog progressDialog;
    /**
     * Shared singletons are fetched at construction, so they are available to subclasses before
     * onCreate.
     */
    public BaseActivity(){
		this.app = SpotlightExpressApplication.getInstance();
		this.account = AccountModel.getInstance();
		this.dataEngine = DataEngineModel.getInstance();
		this.usageTracker = UsageTracker.getInstance();
	}

	/**
	 * Needs base_layout to be the content view, which onCreate sets first; the ids must exist
	 * there or the listener calls fail.
	 */
	private void bindViews(){
		this.titleView = findViewById(R.id.title_label);
		this.cancelButton = findViewById(R.id.cancle_button);
		this.confirmButton = findViewById(R.id.confirm_button);

		this.cancelButton.setOnClickListener(this);
		this.confirmButton.setOnClickListener(this);
	}

	/**
	 * Consumes every touch event by returning true, and launches sign-in with request code 103
	 * only when the finger lifts, so one press and release opens the screen once.
	 */
	private boolean onTouchReleased(View view, MotionEvent event) {
		if (MotionEvent.ACTION_UP == event.getAction()) {
			startSignIn(103);
		}
		return true;
	}

	public void showLoading(){
		this.progressBar.setVisibility(View.VISIBLE);
		this.messageImage.setVisibility(View.GONE);
		this.messageText.setText(this.getString(R.string.progressbar_loading));
	}

	protected void startSignIn(int requestCode){
		startActivityForResult(new Intent(this, DibSignInActivity.class), requestCode);
	}

	/**
	 * When loading is requested but the fixed clock is on, the idle state is shown instead; for
	 * example loading=true with useFixedClock=true hides the bar and shows the image.
	 */
	protected void updateLoadingView(boolean loading){
		if(this.progressBar == null || this.messageImage == null || this.messageText == null)
			return;
		if(loading && !app.useFixedClock)
			showLoading();
		else{
			this.progressBar.setVisibility(View.INVISIBLE);
			this.messageImage.setVisibility(View.VISIBLE);
		}
	}

	@SuppressLint("ClickableViewAccessibility")
	protected void bindTouchListener(){
		// Requires a view with id abort_change_button_iv in the current layout.
		findViewById(R.id.abort_change_button_iv).setOnTouchListener(this::onTouchReleased);
	}

	public void inflateIntoContainer(int resId){
		LinearLayout linearLayout = (LinearLayout)findViewById(R.id.container);
		LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent, so the root's XML layout params are not applied; the next
		// line sets match-parent params explicitly before adding.
		View inflate = inflater.inflate(resId, null);
		inflate.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		linearLayout.addView(inflate);
	}

	protected void clearFocusAndHideKeyboard(AutoSearchClearEditText editText){
		// Turning focusable off drops the current focus; turning focusable-in-touch-mode back on
		// makes the field focusable again on the next tap.
		editText.setFocusable(false);
		editText.setFocusableInTouchMode(true);
		InputMethodManager imm = (InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}

	public void dismissDialog()
	{
		if (customDialog != null)
		{
			customDialog.dismiss();
		}
	}

	public void dismissProgressDialog(){
		// The queued hide message finds the dialog no longer showing and does nothing.
		messageHandler.sendEmptyMessage(11);
		progressDialog.dismiss();
	}

	protected void startScreenTimer(String timertype){
		// Name and id are stored together because stopTimer needs both in onDestroy.
		screenTimerName = timertype;
		screenTimerId = usageTracker.startTimer(timertype);
	}

	public int getScreenWidth() {
		return DensityUtils.getInstance(this).getScreenWidth();
	}

	public int getScreenHeight() {
		return DensityUtils.getInstance(this).getScreenHeight();
	}

	public void setButtonsEnabled(boolean enabled) {
		// Buttons are looked up by id again rather than through the bound fields; both always
		// share one state, white and enabled or grey and disabled.
		TextView cancleButton = (TextView)findViewById(R.id.cancle_button);
		TextView confirmButton = (TextView)findViewById(R.id.confirm_button);
		if (enabled) {
			cancleButton.setTextColor(Color.WHITE);
			cancleButton.setEnabled(true);
			confirmButton.setTextColor(Color.WHITE);
			confirmButton.setEnabled(true);

		} else {
			cancleButton.setTextColor(Color.GRAY);
			cancleButton.setEnabled(false);
			confirmButton.setTextColor(Color.GRAY);
			confirmButton.setEnabled(false);
		}
	}

	@Override
	public void onClick(View view) {
		// Only the cancel button is handled here; confirm clicks have no effect unless a subclass
		// overrides onClick.
		if(view.getId() == R.id.cancle_button){
			this.finish();
			return;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// hide title bar
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Content is set after the window feature request, because Android rejects feature
		// requests once content is added, and before bindViews, which looks the views up.
		setContentView(R.layout.base_layout);
		bindViews();
		// The same receiver is registered for three actions; onReceive handles only screen on and
		// off, and the connectivity broadcast falls through its switch.
		registerReceiver(screenReceiver, new IntentFilter(Intent.ACTION_SCREEN_ON));
		registerReceiver(screenReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
		registerReceiver(screenReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.signed_in_menu_items, menu);
		return true;
	}

	@Override
	protected void onDestroy(){
		super.onDestroy();
		// One unregister call removes the receiver from all the filters it was registered with.
		if(screenReceiver != null)
			unregisterReceiver(screenReceiver);
		// Stops the timer started by startScreenTimer, if one was started.
		if (screenTimerId != null)  {
			usageTracker.stopTimer(screenTimerId, screenTimerName);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the screen and consumes the key; other keys get default handling.
		if(KeyEvent.KEYCODE_BACK == keyCode) {
			this.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the stored intent lets onResume read push extras delivered to an already
		// running instance.
		setIntent(intent);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Returns true for every item, so the event counts as handled even for items other than
		// settings.
		if (R.id.menu_item_settings == item.getItemId()) {
			startActivity(new Intent(this, SettingsActivity.class));
		}
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (this.getIntent().getBooleanExtra("GooglePush", false)) {
			// The flag is cleared on the stored intent before launching, so a later resume does
			// not open the notification detail again.
			this.getIntent().putExtra("GooglePush", false);
			String message = this.getIntent().getStringExtra("Message");
			Intent intent = new Intent(this, NotificationDetailActivity.class);
			intent.putExtra("PushMessage", message);
			startActivity(intent);
			overridePendingTransition(R.anim.activity_forward_in, R.anim.activity_forward_out);
		}

			// Reapplied on each resume, so the background follows the current environment.
			applyEnvironmentBackground();

	}

	@SuppressLint("All")
    protected void setPlaybackTitle(String newTitle) {
        TextView labelTextView = (TextView)findViewById(R.id.time_label);
        // In fixed-clock mode each call starts a new EnterPlayback timer and shows the title with
        // the fixed time; otherwise newTitle is unused, any running timer is stopped and the
        // loading views are set idle.
        if (app.useFixedClock) {
            playbackId = usageTracker.startTimer("EnterPlayback");
			labelTextView.setText(newTitle + " as at " + DateUtil.formatTimestamp(app.fixedClockMillis));
        }
        else  {
            if (playbackId != null) {
                usageTracker.stopTimer(playbackId, "EnterPlayback");
                playbackId = null;
            }		
			updateLoadingView(false);
           
        }
    }
	@Override
	public void setTitle(int titleId) {
		String title = getString(titleId);
		setTitleText(title);
	}

	protected void applyEnvironmentBackground() {
		View rootView = findViewById(R.id.layout_root);
		if (rootView != null) {
			// Test and Development get their own colours and any other environment gets the login
			// background; nothing happens if the layout lacks layout_root.
			EnvironmentManager.Environment env = EnvironmentManager.getInstance().getEnvironment();
			if (env == EnvironmentManager.Environment.Test) {
				rootView.setBackgroundResource(R.color.background_Testing);
			} else if (env == EnvironmentManager.Environment.Development) {
				rootView.setBackgroundResource(R.color.background_Development);
			} else {
				rootView.setBackgroundResource(R.color.login_background);
			}
		}
	}
	@SuppressLint("HandlerLeak")
	private Handler messageHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg != null){
				int what = msg.what;
				try {
					// 10 shows the progress dialog, 11 hides it
					if(10 == what){
						// Built once and reused; back can cancel it but touches outside cannot.
						if(progressDialog == null){
							progressDialog = new ProgressDialog(BaseActivity.this);
							progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
							progressDialog.setMessage(getResources().getString(R.string.progressdialog_timeout));
							progressDialog.setCancelable(true);
							progressDialog.setCanceledOnTouchOutside(false);
						}
						if(!progressDialog.isShowing()){
							progressDialog.show();
						}
					}else if(11 == what){
						if(progressDialog != null && progressDialog.isShowing()){
							progressDialog.dismiss();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};

	public void setTitleText(String title) {
		if (titleView != null) {
			titleView.setText(title);
		}
	}

	public void setButtons(int cancelTextID, int titleTextID,  int confirmTextID) {
		// A resource id of 0 means that element has no text and is hidden.
		String cancelText = (cancelTextID == 0) ? null : getString(cancelTextID);
		String title = (titleTextID == 0) ? null : getString(titleTextID);
		String confirm = (confirmTextID == 0) ? null : getString(confirmTextID);
		setDialogTexts(cancelText, title, confirm);
	}

	public void setDialogTexts(String cancelText, String titleText, String confirmText){
		// A null text hides the button, but a non-null text does not make it visible again, so a
		// button hidden once stays hidden.
		if( cancelText == null )
		{
			cancelButton.setVisibility(View.GONE);
		}
		else
		{
			cancelButton.setText(cancelText);
		}


		if( confirmText == null )
		{
			confirmButton.setVisibility(View.GONE);
		}
		else
		{
			confirmButton.setText(confirmText);
		}

		setTitleText(titleText);
	}
	public void showDialog(String popBtnTxt, String nagBtnTxt, String contentStr,
	                        View.OnClickListener positiveListener, View.OnClickListener negativeListener){
		// The dialog is built only on the first call; later calls show that same dialog and ignore
		// their arguments.
		if (customDialog == null)
		{
			DialogProperty property = new DialogProperty();
			property.setContent(contentStr);
			property.setPositiveBtnText(popBtnTxt);
			property.setCustomPositiveListener(positiveListener);
			property.setNegativeBtnText(nagBtnTxt);
			property.setCustomNegativeListener(negativeListener);
			customDialog = DialogFactory.createDialogWithButtons(this, property);
		}
		if (!isDestroyed()){
			customDialog.show();
		}
	}
	public void setContentVisible(boolean showContent){
		// Exactly one of the loading and content views is visible after each call.
		View loadingView = findViewById(R.id.LoadingLayout);
		View contentView = findViewById(R.id.contentLinyLayout);
		if (showContent) {
			loadingView.setVisibility(View.GONE);
			contentView.setVisibility(View.VISIBLE);
		} else {
			loadingView.setVisibility(View.VISIBLE);
			contentView.setVisibility(View.GONE);
		}
	}

	public void startLoadingTimeout() {
		// Pending hide messages are removed first, so a timeout from an earlier call cannot close
		// the spinner early; for example calls at 0 s and 10 s leave one hide at 25 s.
		if(messageHandler.hasMessages(11)){
			messageHandler.removeMessages(11);
		}
		messageHandler.sendEmptyMessage(10);
		// 15000 ms is the spinner's timeout unless dismissProgressDialog hides it sooner.
		messageHandler.sendEmptyMessageDelayed(11, 15000L);
	}

	/**
	 * Empty hooks that subclasses override to react to the screen turning on or off.
	 */
	protected void onScreenOn() {

	}

	protected void onScreenOff() {
	}

	BroadcastReceiver screenReceiver = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action == null) return;

			switch (action) {
				case Intent.ACTION_SCREEN_ON:
					onScreenOn();
					break;
				case Intent.ACTION_SCREEN_OFF:
					onScreenOff();
					break;
			}
		}

	};
}
