/*
 * Hosts the heat map, alarm list and server list pages under three tabs, keeping one current
 * fragment and the active filter section and pushing data engine results into whichever page is
 * showing. On create it restores the last saved page, becomes the data engine listener, resets to
 * sample data and starts a full refresh; update and updateException then feed results or errors
 * back into the pages and the loading view. The navigation screen returns a chosen section through
 * onActivityResult, which becomes the filter that updateFragments applies. A broadcast receiver
 * lets a refresh broadcast reload the heat map while that page is current.
 */
package com.raldaro.spotlightexpress.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailabilityLight;
import com.raldaro.spotlightexpress.R;
import com.raldaro.spotlightexpress.alarms.AlarmListFragment;
import com.raldaro.spotlightexpress.alarms.HeatMapFragment;
import com.raldaro.spotlightexpress.alarms.ServerListFragment;
import com.raldaro.spotlightexpress.application.SpotlightExpressApplication;
import com.raldaro.spotlightexpress.comms.GlobalDefines;
import com.raldaro.spotlightexpress.http.request.HttpRequestException;
import com.raldaro.spotlightexpress.model.AccountModel;
import com.raldaro.spotlightexpress.model.DataEngineModel;
import com.raldaro.spotlightexpress.model.FeatureToggleCache;
import com.raldaro.spotlightexpress.util.ActivityUtil;
import com.raldaro.spotlightexpress.util.DateUtil;
import com.raldaro.spotlightexpress.util.PreferenceStore;
import com.raldaro.spotlightexpress.util.ProductNames;
import com.raldaro.spotlightexpress.widget.MarkdownView;

/**
 * The Activity which handles the three tabs, and shows the proper fragment for
 * each tab as it is selected.
 */
public class MainActivity extends TabBaseActivity {

    private final static String TAG = MainActivity.class.getSimpleName();
    /**
     * Set in onCreate to the most recently created instance.
     */
    public static MainActivity instance;
    /**
     * False between onPause and onResume; maybeShowSampleData checks it so the sample data dialog
     * opens only while this activity is in the foreground.
     */
    private boolean resumed = true;
    /**
     * Selected section name passed to each page's load call; it starts as "All" and is replaced by
     * the section name returned from the navigation screen in onActivityResult.
     */
    public String filter = "All";
    /**
     * Receives the heat map refresh broadcast registered in onCreate; it acts only while the heat
     * map is the current page.
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (currentFragment instanceof HeatMapFragment) {
                // The "refresh" extra picks the action: an intent without it reads as -1, which
                // reloads the map and its servers for the current filter, while 1 reloads the map
                // and shows the loading state instead; other values do nothing.
                int refreshType = intent.getIntExtra("refresh", -1);
                switch (refreshType) {
                    case -1:
                        ((HeatMapFragment) currentFragment).refreshHeatMap();
                        ((HeatMapFragment) currentFragment).loadServers(filter);
                        break;
                    case 1:
                        ((HeatMapFragment) currentFragment).refreshHeatMap();
                        ((HeatMapFragment) currentFragment).setLoading(true);
                        showLoading();
                        break;
                }
            }
        }
    };

    /**
     * Returns true only when Play Services report SUCCESS. A user-resolvable error returns false
     * and leaves the activity open, while any other error logs, shows a toast and finishes the
     * activity.
     */
    private boolean checkPlayServices() {
        GoogleApiAvailabilityLight googleApiAvailabilityLight = GoogleApiAvailabilityLight.getInstance();
        int result = googleApiAvailabilityLight.isGooglePlayServicesAvailable(this);
        if (result != ConnectionResult.SUCCESS) {
            if (googleApiAvailabilityLight.isUserResolvableError(result)) {
                googleApiAvailabilityLight.getErrorResolutionPendingIntent(this, result,
                        9000);
            } else {
                Log.i(TAG, "This device is not supported by Google Play Services.");
                showToast("This device is not supported by Google Play Services.");
                finish();
            }
            return false;
        }
        return true;
    }

    /**
     * Makes the heat map the current page: with no page one is created, and if an alarm or server
     * list is showing it is replaced by a new heat map with the first tab selected. The search bar
     * is then hidden and servers are loaded for the given section.
     */
    private void showHeatmapFragment(String section) {
        if (currentFragment == null) {
            currentFragment = new HeatMapFragment();
        }
        if (currentFragment instanceof AlarmListFragment
                || currentFragment instanceof ServerListFragment) {
            currentFragment = new HeatMapFragment();
            selectFirstTab();
            replaceFragment(currentFragment);
        }
        searchBar.setVisibility(View.GONE);
        ((HeatMapFragment) currentFragment).loadServers(section);
    }

    /**
     * Restores the selected tab and fragment from the last executing instance
     */
    private void restoreFragment() {
        // The saved page name is compared with the fragment name strings; a missing value selects
        // the heat map.
        PreferenceStore store = PreferenceStore.getInstance(this, "SpotlightFrefsFile");
        String instance = store.getString(getString(R.string.prefs_current_instance));
        // A saved summary page is dropped when the mobile summary feature toggle is off, so
        // startup falls back to the heat map.
        if (!FeatureToggleCache.getInstance().isMobileSummaryPageEnabled() && instance != null && instance.equals(getString(R.string.mobile_summary_fragment))) {
            instance = null;
        }
        if (instance == null || instance.equals(getString(R.string.heatmap_fragment))) {
            searchBar.setVisibility(View.GONE);
            currentFragment = new HeatMapFragment();
        } else if (instance.equals(getString(R.string.alarm_list_fragment))) {
            searchBar.setVisibility(View.VISIBLE);
            selectSecondTab();
            currentFragment = new AlarmListFragment();
        } else if (instance.equals(getString(R.string.mobile_summary_fragment))) {
            searchBar.setVisibility(View.GONE);
            selectThirdTab();
            currentFragment = new ServerListFragment();
        }
        replaceFragment(currentFragment);
        // The listener is set before refreshAll so the results of this first refresh reach update
        // or updateException.
        dataEngine.setListener(this);
        dataEngine.resetToSampleData();
        dataEngine.refreshAll(false);
    }

    @Override
    protected void updateLoadingView(boolean isLoading) {
        super.updateLoadingView(isLoading);
        if (isLoading == false) {
            // Once loading ends, the status text shows the data engine's UTC timestamp as
            // formatted by DateUtil.
            messageText.setText("Updated " + DateUtil.formatTimestamp(dataEngine.getTimeStampUTC()));
        }
    }

    // Refresh the current page, or everything when no servers are loaded yet
    @Override
    protected void onPreLoad(boolean refresh) {
        if (refresh) {
            // With servers already loaded only the visible page is refreshed: the heat map refresh
            // when it is showing, the alarm page refresh for any other page.
            if (dataEngine.getServerHashtable() != null && dataEngine.getServerHashtable().size() != 0) {
                if (currentFragment instanceof HeatMapFragment) {
                    dataEngine.requestRefresh(DataEngineModel.RefreshType.HEATMAP_PAGE);
                } else {
                    dataEngine.requestRefresh(DataEngineModel.RefreshType.ALARM_PAGE);
                }
            } else {
                dataEngine.refreshAll(true);
            }
        }
    }

    /**
     * Activated by the user tapping the button of the load failure dialog
     */
    private void onRetryClicked(View source) {
        // Only closes the failure dialog; it starts no request itself.
        dismissDialog();
    }

    /**
     * Tell each fragment that it should refresh its list
     */
    private void refreshFragments() {
        // Passes whether the data engine is still refreshing, so updateFragments leaves the alarm
        // list's empty view alone mid-load.
        boolean isLoading = dataEngine.isRefreshing();
        updateFragments(isLoading);
    }

    /**
     * Switches between the normal content and the group help image for the chosen section. A
     * disabled group hides the list, empty view, help icon and status text and shows that group's
     * help message; otherwise those views return and the image is hidden.
     */
    private void updateEmptyState(String section) {
        View emptyView = findViewById(R.id.view_empty);
        View alarmContainer = findViewById(R.id.content);
        View imageContainer = findViewById(R.id.imageViewContainer);
        if (DataEngineModel.getInstance().isGroupDisabled(section)) {
            emptyView.setVisibility(View.GONE);
            alarmContainer.setVisibility(View.GONE);
            imageContainer.setVisibility(View.VISIBLE);
            findViewById(R.id.image_empty_help).setVisibility(View.GONE);
            messageText.setVisibility(View.GONE);
            showGroupMessageFor(section);
        } else {
            findViewById(R.id.image_empty_help).setVisibility(View.VISIBLE);
            messageText.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.VISIBLE);
            alarmContainer.setVisibility(View.VISIBLE);
            imageContainer.setVisibility(View.GONE);
        }
    }

    private void showGroupMessage(DataEngineModel.GroupType type) {
        // UNDEFINED groups have no help text, so nothing is loaded.
        if (type == DataEngineModel.GroupType.UNDEFINED) return;
        MarkdownView text = (MarkdownView) findViewById(R.id.empty_text);
        String content = TabBaseActivity.getHelpMessage(type);
        // Only the CLOUD_ENT type gets an instruction prefix before the help markdown; every other
        // type loads the help with its head.
        if (type == DataEngineModel.GroupType.CLOUD_ENT) {
            text.setVisibility(View.VISIBLE);
            String prefix = "If you would like Spotlight to " +
                    "start monitoring one or more of these " +
                    "connections then:";
            text.loadMarkdownWithPrefix(prefix, content, GlobalDefines.MARKDOWN_STYLE);
        } else {
            text.loadMarkdownWithHead(content, GlobalDefines.MARKDOWN_STYLE);
        }
    }

    private void showGroupMessageFor(String section) {
        DataEngineModel.GroupType disabledConnectionType = dataEngine.getGroupType(section);
        showGroupMessage(disabledConnectionType);
    }

    private void maybeShowSampleData() {
        // Every condition must hold: foreground, a heat map showing, sample data with only sample
        // servers, and the first load finished. After the dialog starts the flag is cleared, so
        // later updates and resumes skip it.
        if (!resumed
                || currentFragment == null
                || !dataEngine.isSampleData()
                || !dataEngine.isAllSampleServers()
                || dataEngine.isFirstLoading()
                || !(currentFragment instanceof HeatMapFragment)) {
            return;
        }
        Intent sampleDataIntent = new Intent(this, SampleDataDialogActivity.class);
        startActivity(sampleDataIntent);
        dataEngine.clearSampleDataFlag();

    }

    /**
     * Updates the current fragment with the selected filter
     */
    private void updateFragments(boolean isLoading) {
        // Each page type takes the filter in its own way: the heat map reloads servers, the alarm
        // list sets its section, and the server list loads the category together with the loading
        // state.
        if (currentFragment != null && currentFragment instanceof HeatMapFragment) {
            ((HeatMapFragment) currentFragment).loadServers(filter);
        }
        if (currentFragment != null && currentFragment instanceof AlarmListFragment) {
            AlarmListFragment alarmFragment = (AlarmListFragment) currentFragment;
            alarmFragment.setSection(filter);
            // After loading, the alarm list's empty view is set to INVISIBLE, which keeps its
            // space in the layout.
            if (!isLoading) {
                if (alarmFragment.emptyView != null) {
                    alarmFragment.emptyView.setVisibility(View.INVISIBLE);
                }
            }
        }
        if (currentFragment != null && currentFragment instanceof ServerListFragment) {
            ((ServerListFragment) currentFragment).loadCategory(filter, isLoading);
        }
    }

    /**
     * Select the first tab, which shows the heat map page
     */
    @Override
    protected void selectFirstTab() {
        // Each select method calls the base class first, then gives its own tab the selected icon
        // and the other two tabs the unselected icons.
        super.selectFirstTab();
        firstTabView.setBackgroundResource(R.drawable.ic_action_mobile);
        secondTabView.setBackgroundResource(R.drawable.ic_action_alarm_unselected);
        thirdTabView.setBackgroundResource(R.drawable.ic_action_sections_unselected);
    }

    /**
     * Select the second tab, which shows the alarm page
     */
    @Override
    protected void selectSecondTab() {
        super.selectSecondTab();
        firstTabView.setBackgroundResource(R.drawable.ic_action_mobile_unselected);
        secondTabView.setBackgroundResource(R.drawable.ic_action_alarm);
        thirdTabView.setBackgroundResource(R.drawable.ic_action_sections_unselected);
    }

    /**
     * Select the third tab, which shows the server list page
     */
    @Override
    protected void selectThirdTab() {
        super.selectThirdTab();
        firstTabView.setBackgroundResource(R.drawable.ic_action_mobile_unselected);
        secondTabView.setBackgroundResource(R.drawable.ic_action_alarm_unselected);
        thirdTabView.setBackgroundResource(R.drawable.ic_action_sections);
    }

    public void showToast(final String message) {
        // Posted to the UI thread so the toast also works when called from a background callback.
        runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(MainActivity.this, message, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Returns true when the tapped tab's page is not already current, so tapping the active tab
     * does not rebuild it; with no current page or an unknown id it returns true. For example,
     * tab_2 returns true while the heat map shows and false while the alarm list shows.
     */
    protected boolean canShowFragment(int id) {
        if (currentFragment == null)
            return true;
        if (id == R.id.tab_1) {
            return currentFragment instanceof AlarmListFragment || currentFragment instanceof ServerListFragment;
        }
        if (id == R.id.tab_2) {
            return currentFragment instanceof HeatMapFragment || currentFragment instanceof ServerListFragment;
        }
        if (id == R.id.tab_3) {
            return (currentFragment instanceof AlarmListFragment) || (currentFragment instanceof HeatMapFragment);
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 1 comes from the navigation screen's finishWithResult and carries the chosen
        // connection name and id.
        if (resultCode == 1) {
            String section = data.getStringExtra(getString(R.string.connection_name));
            filter = section;
            updateEmptyState(section);
            helpWidget.setText(ProductNames.getBaseName(filter));
            String guid = data.getStringExtra(getString(R.string.connection_id));
            // An empty connection id means a group header was picked, which switches to the heat
            // map filtered by that section.
            if ("".equals(guid)) {
                showHeatmapFragment(section);
            }

            // The edition label is shown only when the product name yields a non-empty edition.
            String edition = ProductNames.getEditionName(filter);
            if (!edition.equals("")) {
                helpText.setVisibility(View.VISIBLE);
                helpText.setText(edition);
            } else {
                helpText.setVisibility(View.GONE);
            }
        } else if (resultCode == 103) {
            // Starts loading as the refresh icon does: onPreLoad requests the signed-in
            // organization's data (sign-in has cleared the sample servers).
            updateLoadingView(true);
            // A cancelLoading extra stops the heat map's loading state and the loading view again
            // right after they were started.
            boolean isCancelLoading = data.getBooleanExtra("cancelLoading", false);
            if (isCancelLoading && currentFragment instanceof HeatMapFragment) {
                ((HeatMapFragment) currentFragment).setLoading(false);
                updateLoadingView(false);
            }
        } else if (requestCode == 123 && currentFragment instanceof  ServerListFragment) {
            // Request code 123 with a server list showing delivers a chosen category; a null
            // intent is ignored.
            if (data == null) return;
            String category = data.getStringExtra("category");
            ((ServerListFragment) currentFragment).setCategory(category);
        }
    }

    @Override
    public void onBackPressed() {
        // Back opens the home screen instead of finishing, so this activity and its state stay in
        // the task.
        Intent homeIntent = new Intent(Intent.ACTION_MAIN);
        homeIntent.addCategory(Intent.CATEGORY_HOME);
        homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(homeIntent);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            // The action list icon opens the navigation screen with request code 1; the section it
            // returns arrives in onActivityResult.
            case R.id.imageView_actionList:
                Intent navIntent = new Intent(this, NavigationActivity.class);
                startActivityForResult(navIntent, 1);
                break;
            case R.id.tab_1:
                // Tabs 1 and 3 hide the content before switching. Each tab builds a fresh page
                // only when canShowFragment allows, but always updates the tab icons and the
                // search bar.
                setContentVisible(false);
                if (canShowFragment(view.getId())) {
                    currentFragment = new HeatMapFragment();
                    replaceFragment(currentFragment);
                    ((HeatMapFragment) currentFragment).loadServers(filter);
                }
                selectFirstTab();
                searchBar.setVisibility(View.GONE);
                break;
            case R.id.tab_2:
                if (canShowFragment(view.getId())) {
                    // The search text is cleared and the list shown unfiltered; with an empty
                    // section showAlarmList skips the category and tab selection, which happen
                    // below instead.
                    setSearchText("");
                    showAlarmList("");
                }
                searchBar.setVisibility(View.VISIBLE);
                selectSecondTab();
                break;
            case R.id.tab_3:
                setContentVisible(false);
                if (canShowFragment(view.getId())) {
                    currentFragment = new ServerListFragment();
                    replaceFragment(currentFragment);
                    ((ServerListFragment) currentFragment).loadCategory(filter, false);
                }
                searchBar.setVisibility(View.GONE);
                selectThirdTab();
                break;
        }
    }

    /**
     * Handles creating and configuring the activity when it starts. Records the
     * screen metrics, sets up the views, restores the previously selected tab,
     * registers for heat map refresh broadcasts and checks for Google Play Services.
     *
     * @param savedInstanceState - The activities saved state from a previous instance
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_home_main);

        MainActivity.instance = this;

        // Record the screen density and width
        DisplayMetrics metrics = new DisplayMetrics();
        // The density and pixel width are stored on the application object, where other code reads
        // them.
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        SpotlightExpressApplication.getInstance().textScale = metrics.density;
        SpotlightExpressApplication.getInstance().defaultDimension = metrics.widthPixels;

        initViews();
        findViewById(R.id.imageView_actionList).setOnClickListener(this);
        bindTouchListener();
        restoreFragment();

        app.createNotificationChannel();

        // Registered here and unregistered in onDestroy, so refresh broadcasts are received for
        // the whole life of the activity, even while paused.
        registerReceiver(refreshReceiver, new IntentFilter("com.raldaro.spotlightexpress.heatmap.refresh"));

        checkPlayServices();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(refreshReceiver);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back key event is handled, so holding the key does not repeat the home
        // navigation.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * While paused, remember that the activity is not in the foreground
     */
    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
    }

    /**
     * When returning to this activity, set the listener back up. Also updates
     * all UI elements to match the previously set values.
     */
    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        dataEngine.setListener(this);
        // A set useFixedClock flag is cleared and answered with one alarm page refresh.
        if (app.useFixedClock) {
            app.useFixedClock = false;
            dataEngine.requestRefresh(DataEngineModel.RefreshType.ALARM_PAGE);
        }

        // During the first load of a signed-in account the heat map is put into its loading state.
        if (dataEngine.isFirstLoading() && currentFragment instanceof HeatMapFragment) {
            if (AccountModel.getInstance().isLoggedIn()) {
                ((HeatMapFragment) currentFragment).refreshHeatMap();
                ((HeatMapFragment) currentFragment).setLoading(true);
                showLoading();
            }
        }

        // With the summary page toggle on, the search bar gets the disabled-style background and
        // the banner is shown; otherwise the normal bar background returns and the banner is
        // hidden.
        if (FeatureToggleCache.getInstance().isMobileSummaryPageEnabled()) {
            if (searchBar != null) {
                searchBar.setBackgroundResource(R.drawable.cap_mobile_disabled_background);
            }
            findViewById(R.id.cap_mobile_disabled).setVisibility(View.VISIBLE);
        } else {
            if (searchBar != null) {
                searchBar.setBackgroundResource(R.drawable.secondary_connection_list_bar);
            }
            findViewById(R.id.cap_mobile_disabled).setVisibility(View.GONE);
        }

        maybeShowSampleData();
        // The timestamp is not written while the status text reads "Refreshing".
        if (messageText != null && !messageText.getText().toString().equals("Refreshing")) {
            messageText.setText("Updated " + DateUtil.formatTimestamp(dataEngine.getTimeStampUTC()));
        }
    }

    @Override
    public void update(String listName, Object result) {
        super.update(listName, result);
        // The first-load phase ends before maybeShowSampleData runs, so its isFirstLoading check
        // can pass; then the search is cleared, the pages refreshed and the loading view stopped.
        dataEngine.setFirstLoadingDone();
        maybeShowSampleData();
        onSearchCleared();
        refreshFragments();
        updateLoadingView(false);
    }

    /**
     * When a request fails with an HttpRequestException, either send the user to
     * sign in again (failed token request) or update each fragment's UI and
     * alert the user to the error.
     */
    @Override
    public void updateException(HttpRequestException exception) {
        String requestUrl = exception.getUrl();
        String REFRESH_ALL_TOKEN = "/protocol/openid-connect/token";

        // if the token request failed, then immediately redirect to sign in
        // activity for user to re-authenticate
        if (requestUrl.contains(REFRESH_ALL_TOKEN) && ActivityUtil.isAppInForeground(this, "com.raldaro.spotlightexpress") && !DibSignInActivity.isAlive()) {
            Intent intent = new Intent(this, DibSignInActivity.class);
            intent.putExtra("email", account.getCurrentUser().getUserName());
            startActivityForResult(intent, 103);
            updateLoadingView(false);
            return;
        }

        onSearchCleared();
        dataEngine.setFirstLoadingDone();
        refreshFragments();
        updateLoadingView(false);

        String title = getString(R.string.dialog_load_failure_title);
        // With no internet only the exception's own message is shown; any other error adds the
        // code, URL and cause message to the standard failure text.
        String message = GlobalDefines.INTERNET_NOT_AVAILABLE == exception.getErrorCode() ? exception.getMessage() :
                getString(R.string.dialog_load_failure_message)
                        + ". The error was: " +
                        exception.getMessage()
                        + " (" + exception.getErrorCode() + ")"
                        + ". URL: " + exception.getUrl()
                        + (exception.getCause() != null ? "\n" + exception.getCause().getMessage() : "");
        showDialog(title, null, message, this::onRetryClicked, null);
    }

    /**
     * Create a new alarmList fragment, and replace the old one with the new
     * fragment. Pass the new fragment the name of the section it will
     * need to populate with.
     *
     * @param section          The name of the section to display
     */
    public void showAlarmList(String section) {
        // A fresh alarm list is created on each call. A non-empty section sets its category and
        // selects the alarm tab; either way the current filter is applied as its section once it
        // is placed.
        currentFragment = new AlarmListFragment();
        if (!(section == null || section.equals(""))) {
            ((AlarmListFragment) currentFragment).setCategory(section);
            searchBar.setVisibility(View.VISIBLE);
            selectSecondTab();
        }
        replaceFragment(currentFragment);
        ((AlarmListFragment) currentFragment).setSection(filter);
    }
}
