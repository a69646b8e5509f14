/*
 * Shows the connections as grouped, searchable items and either returns a chosen group to the
 * caller or opens a connection's home page. Groups are rebuilt from the current search text on
 * resume, on each data engine update and on two local update broadcasts. While resumed, each
 * update or failure schedules a navigation page refresh one minute later through one shared
 * handler, and pausing, screen-off and destroy cancel the pending run. Typing in the search box is
 * timed through the usage tracker from the first change until the editor action or focus loss.
 */
package com.raldaro.spotlightexpress.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.raldaro.spotlightexpress.R;
import com.raldaro.spotlightexpress.activity.model.NavigationGroup;
import com.raldaro.spotlightexpress.adapter.NavigationAdapter;
import com.raldaro.spotlightexpress.adapter.SectionListAdapter;
import com.raldaro.spotlightexpress.comms.GlobalDefines;
import com.raldaro.spotlightexpress.http.request.HttpRequestException;
import com.raldaro.spotlightexpress.interfaces.IUpdateListerner;
import com.raldaro.spotlightexpress.model.DataEngineModel;
import com.raldaro.spotlightexpress.model.SectionListItem;
import com.raldaro.spotlightexpress.model.Server;
import com.raldaro.spotlightexpress.widget.AutoSearchClearEditText;
import com.raldaro.spotlightexpress.widget.PinnedHeaderListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

public class NavigationActivity extends ConnectionListActivity implements
        AdapterView.OnItemClickListener,
        AutoSearchClearEditText.OnAutoSearchListener,
        IUpdateListerner<Object> {

    /**
     * Static, so the search text outlives this activity being finished and recreated; onCreate
     * puts it back into the search box.
     */
    private static String searchQuery = "";

    //  non-null while a connection search is being tracked
    private UUID searchRequestId;

    private NavigationAdapter adapter;
    private AutoSearchClearEditText searchView;
    private FrameLayout loginContainer;
    private View emptyView;
    private TextView userText;

    /**
     * Polling loop: each update or failure while resumed schedules the next navigation refresh
     * after 60 seconds, in place of any that is pending.
     */
    private Handler handler = new Handler();
    /**
     * Only one run is pending at a time, because every post is preceded by removeCallbacks.
     */
    private Runnable refreshTask = () -> refreshNavigation();
    /**
     * Checked by update and updateException so a result arriving after onPause does not restart
     * polling.
     */
    private boolean resumed = false;

    /**
     * Registered in onCreate for both the widget and exception update actions; it rebuilds the
     * groups with the stored query and hides the empty view.
     */
    private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            buildNavigationGroups(searchQuery);
            emptyView.setVisibility(View.GONE);
        }
    };

    private void hideKeyboard() {
        // Focus is dropped and touch focus re-enabled, so the box loses focus but a tap can focus
        // it again, before the soft keyboard is hidden.
        searchView.setFocusable(false);
        searchView.setFocusableInTouchMode(true);
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
    }

    // Send the search event if there's a search request ID.
    private void cancelSearch() {
        if (searchRequestId != null) {
            // Stopping the timer records the search; clearing the id lets the next text change
            // start a new timer.
            usageTracker.stopTimer(searchRequestId, "ConnectionSearch");
            searchRequestId = null;
        }
    }

    private void refreshNavigation() {
        // Skipped while useFixedClock is set; with no request no update arrives, so no further run
        // is scheduled.
        if (!app.useFixedClock) {
            dataEngine.requestRefresh(DataEngineModel.RefreshType.NAVIGATION_PAGE);
        }
    }

    private boolean onSearchEditorAction(TextView v, int actionId, KeyEvent event) {
        hideKeyboard();
        cancelSearch();
        // Returning false lets the editor's default handling still run after the keyboard is
        // hidden and the search timer stopped.
        return false;
    }

    @Override
    protected void onNavigationGroupsBuilt(HashMap<String, NavigationGroup> groups) {
        adapter.setGroups(groups);
    }

    /**
     * Result code 1 with the connection name and id is what MainActivity.onActivityResult reads;
     * the calling intent's flags are copied onto the result.
     */
    public void finishWithResult(String name, String connectionId) {
        Intent intent = new Intent();
        intent.setFlags(getIntent().getFlags());
        intent.putExtra(getString(R.string.connection_name), name);
        intent.putExtra(getString(R.string.connection_id), connectionId);
        setResult(1, intent);
        finish();
    }

    // Activated when the text changes
    @Override
    public void onSearchTextChanged(String query) {
        // Stored in the static field so later rebuilds and a recreated activity use the same
        // query.
        searchQuery = query;
        buildNavigationGroups(query);

        // Start tracking the search if it is not tracked yet.
        if (searchRequestId == null) {
            searchRequestId = usageTracker.startTimer("ConnectionSearch");
        }
    }

    @Override
    public void onFocusLost() {
        cancelSearch();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.account_button:
                Intent settingsIntent = new Intent(this, SettingsActivity.class);
                startActivity(settingsIntent);
                this.overridePendingTransition(R.anim.animation_left_to_right2, R.anim.animation_left_to_right);
                break;
            case R.id.add_button:
                Intent addIntent = new Intent(this, EditConnectionActivity.class);
                startActivityForResult(addIntent, 1);
                break;
            case R.id.navigation_imageView_close:
                finish();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_navigation);

        loginContainer = (FrameLayout) findViewById(R.id.login_container);
        userText = (TextView) findViewById(R.id.account_TextView_user);

        findViewById(R.id.account_button).setOnClickListener(this);
        findViewById(R.id.add_button).setOnClickListener(this);
        ImageView navigationImageViewClose = (ImageView) findViewById(R.id.navigation_imageView_close);
        navigationImageViewClose.setOnClickListener(this);
        bindTouchListener();

        // The section adapter starts empty; NavigationAdapter wraps it and receives the groups
        // later through onNavigationGroupsBuilt.
        SectionListAdapter listAdapter = new SectionListAdapter(this, R.id.navigation_item_text,
                new ArrayList<SectionListItem>());
        PinnedHeaderListView listView = (PinnedHeaderListView) findViewById(R.id.navigation_pinnedHeaderListView);

        listView.setOnItemClickListener(this);
        listView.setOnCreateContextMenuListener(this);
        listView.setSwipEnable(false);
        listView.setViewVisible(true);

        adapter = new NavigationAdapter(getLayoutInflater(), listAdapter);
        adapter.setContext(this);
        listView.setAdapter(adapter);
        // The adapter also receives scroll events, and the inflated shadow divider serves as the
        // pinned header.
        listView.setOnScrollListener(adapter);
        View header = getLayoutInflater().inflate(R.layout.header_shadow_divider, listView, false);
        listView.setPinnedHeaderView(header);

        searchView = (AutoSearchClearEditText) findViewById(R.id.navigation_auto_search);
        searchView.setOnAutoSearchListener(this);
        // Restores the static query from an earlier instance before the keyboard is hidden.
        searchView.setText(searchQuery);
        hideKeyboard();
        searchView.setOnEditorActionListener((v, actionId, event) -> onSearchEditorAction(v, actionId, event));

        emptyView = findViewById(R.id.empty_view);
        startScreenTimer("ConnectionList");

        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(this);
        manager.registerReceiver(updateReceiver, new IntentFilter("com.raldaro.spotlightexpress.widget.UPDATE_ALL"));
        manager.registerReceiver(updateReceiver, new IntentFilter("com.raldaro.spotlightexpress.exception.UPDATE_ALL"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears any pending refresh so the handler does not run it after destroy, then removes
        // the receiver registered for both actions.
        handler.removeCallbacks(refreshTask);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(updateReceiver);
    }

    /** <h3>onItemClick</h3><br> When a group header is clicked, return it as the result; when a connection is clicked,
     * start the HomePageActivity with the connection's details; otherwise expand or collapse the group.
     *
     * @param parent   - The ListView
     * @param view     - The particular cell that was clicked
     * @param position - The location within the list of the clicked cell
     * @category override */

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        SectionListItem item = (SectionListItem) adapter.getItem(position);

        // Items are told apart by their text: an empty item under a header is the group itself,
        // "|more" and "|less" are expand or collapse rows, and any other text is a connection
        // name.
        if ((item.getSectionHeader() != null) && "".equals(item.getItem())) {
            finishWithResult(item.getSectionHeader().getTitle(), "");
        } else if ((item.getSectionHeader() != null) && !"".equals(item.getItem())
                && !("|more".equals(item.getItem()) || "|less".equals(item.getItem()))) {
            String name = (String) item.getItem();
            String connectionId = item.getConnectionId();

            Intent detailsIntent = new Intent(this, HomePageActivity.class);
            detailsIntent.putExtra(getString(R.string.connection_name), name);
            detailsIntent.putExtra(getString(R.string.connection_id), connectionId);

            Server server = DataEngineModel.getInstance().getServer(connectionId);
            // A connection missing from the data engine is ignored and nothing opens.
            if (server == null) return;
            detailsIntent.putExtra("connectionType", server.getConnectionTypeString());
            detailsIntent.putExtra("diagnosticServerId", server.diagnosticServerId);
            detailsIntent.putExtra("dsType", server.dsType);
            detailsIntent.putExtra("statusSeverity", server.statusSeverity);
            detailsIntent.putExtra("statusHighestSeverityLevel", server.getHighestSeverityLevel(true));
            detailsIntent.putExtra("monitoringEnabled", server.monitoringEnabled);

            startActivity(detailsIntent);
        } else if ((item.getSectionHeader() != null) && !"".equals(item.getItem())) {
            // The "|more" and "|less" rows toggle their group through filterGroups with the
            // header's title.
            adapter.filterGroups(item.getSectionHeadHeaderTitle());
        }
    }

    /** <h3>onPause</h3><br> Stop the scheduled refresh
     * @category override */
    @Override
    protected void onPause() {
        super.onPause();
        // Stops polling while the activity is paused; onResume's refresh starts it again.
        resumed = false;
        handler.removeCallbacks(refreshTask);
    }

    /** <h3>onResume</h3><br> Show the current login state, rebuild the connection list and request a refresh.
     * @category override */
    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        dataEngine.setListener(this);
        if (account.isLoggedIn()) {
            loginContainer.setVisibility(View.GONE);
            userText.setText(account.getCurrentUser().getUserName());
        } else {
            userText.setText(R.string.login_to_spotlight);
            loginContainer.setVisibility(View.VISIBLE);
        }
        buildNavigationGroups(searchQuery);

        // A set useFixedClock flag triggers one full refresh and is then cleared; otherwise only
        // the navigation page is refreshed, and its update starts the one-minute loop.
        if (app.useFixedClock) {
            dataEngine.refreshAll(false);
            app.useFixedClock = false;
        } else {
            dataEngine.requestRefresh(DataEngineModel.RefreshType.NAVIGATION_PAGE);
        }

        // The empty view shows only during the first load while no servers are known yet.
        if (dataEngine.isFirstLoading() && dataEngine.getServerHashtable().size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onScreenOn() {
        super.onScreenOn();
        handler.removeCallbacks(refreshTask);
        // Turning the screen on schedules the next refresh a minute later, replacing any pending
        // one.
        handler.postDelayed(refreshTask, GlobalDefines.ONE_MIN_MS);
    }

    @Override
    protected void onScreenOff() {
        super.onScreenOff();
        handler.removeCallbacks(refreshTask);
    }

    @Override
    public void update(String listName, Object result) {
        buildNavigationGroups(searchQuery);
        // Removing first keeps a single pending refresh; a result arriving while paused leaves the
        // loop stopped until onResume.
        handler.removeCallbacks(refreshTask);
        if (resumed) {
            handler.postDelayed(refreshTask, GlobalDefines.ONE_MIN_MS);
        }
    }

    @Override
    public void updateException(HttpRequestException exception) {
        // Failures reschedule the same way, so polling carries on after a failed request.
        handler.removeCallbacks(refreshTask);
        if (resumed) {
            handler.postDelayed(refreshTask, GlobalDefines.ONE_MIN_MS);
        }
    }
}
