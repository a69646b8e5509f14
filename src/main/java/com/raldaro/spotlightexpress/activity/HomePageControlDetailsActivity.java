/*
 * Shows details for one item of a connection under up to three tabs (alarms, history, help), whose
 * labels depend on the "show" intent extra. onCreate reads the extras, decodes optional graph JSON
 * with Gson, and resolves the server by connection id, finishing if none matches. It then finds
 * the tab views by generated resource names, sets titles for the mode and opens the first slot.
 * createFragment chooses the fragment class from the title text in the tab slot, so titles must be
 * set before switchTab runs. Sort, category and search events are forwarded to the current
 * fragment when it has the matching type, and snooze-sync responses arrive through the
 * IHttpListener callbacks to reload the alarm list.
 */
package com.raldaro.spotlightexpress.activity;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.raldaro.spotlightexpress.R;
import com.raldaro.spotlightexpress.alarms.AlarmListFragment;
import com.raldaro.spotlightexpress.alarms.ControlAlarmsFragment;
import com.raldaro.spotlightexpress.alarms.ControlHistoryFragment;
import com.raldaro.spotlightexpress.alarms.HelpWebFragment;
import com.raldaro.spotlightexpress.alarms.TrackedFragment;
import com.raldaro.spotlightexpress.application.SpotlightExpressApplication;
import com.raldaro.spotlightexpress.fragment.model.GraphData;
import com.raldaro.spotlightexpress.http.AlarmHttpClient;
import com.raldaro.spotlightexpress.http.request.HttpRequestException;
import com.raldaro.spotlightexpress.interfaces.IHttpListener;
import com.raldaro.spotlightexpress.model.Alarm;
import com.raldaro.spotlightexpress.model.Server;
import com.raldaro.spotlightexpress.util.NetworkUtil;
import com.raldaro.spotlightexpress.util.StringUtils;
import com.raldaro.spotlightexpress.widget.AutoSearchClearEditText;
import com.raldaro.spotlightexpress.widget.CustomTextView;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.List;

public class HomePageControlDetailsActivity extends AlarmSortActivity implements View.OnClickListener, AutoSearchClearEditText.OnAutoSearchListener, IHttpListener<String> {
    /**
     * Null until the first switchTab, then replaced by a new fragment on every tab change.
     */
    public Fragment currentFragment;
    public List<GraphData> graphData;
    public Server server;
    /**
     * onCreate calls equals on this, so the "show" extra must be present.
     */
    public String showMode = "";
    /**
     * Never null after onCreate: a missing extra becomes the empty string before it is passed to
     * fragments.
     */
    public String filterKey;
    private String displayName;
    private String connectionId;
    private String columnName;
    private String[] alarmMark;
    private String helpFileName;
    private FragmentManager fragmentManager;
    /**
     * Starts as None so the first switchTab(Alarm) in onCreate is not skipped as a repeat.
     */
    private TabType currentTab = TabType.None;
    /**
     * Index i of these three arrays maps to the views named ll_, title_ and iv_ with suffix i + 1,
     * filled by name in onCreate.
     */
    private View[] llContainers = new View[3];
    private TextView[] titleViews = new TextView[3];
    private View[] iconViews = new View[3];
    private View tabBar;
    private String timeStamp;
    private String unit;
    private String itemTitle;
    /**
     * Defaults to the time the activity was created when the extra is missing.
     */
    private long observationTime;

    private AutoSearchClearEditText searchField;

    /**
     * Each tab selector first resets all three slots and then highlights only its own title and
     * icon.
     */
    private void selectAlarmTab() {
        resetTabStyles();
        titleViews[0].setTextColor(getResources().getColor(R.color.tab_text));
        iconViews[0].setBackgroundResource(R.drawable.alert_white);
    }

    private void selectHelpTab() {
        resetTabStyles();
        titleViews[2].setTextColor(getResources().getColor(R.color.tab_text));
        iconViews[2].setBackgroundResource(R.drawable.help_white);
    }

    private void selectHistoryTab() {
        resetTabStyles();
        titleViews[1].setTextColor(getResources().getColor(R.color.tab_text));
        iconViews[1].setBackgroundResource(R.drawable.history_white);
    }

    /**
     * Icons are fixed per slot (alert, history, help) whatever title the slot carries.
     */
    private void resetTabStyles() {
        for (int i = 0; i < titleViews.length; i++) {
            titleViews[i].setTextColor(getResources().getColor(R.color.top_bar));
        }
        iconViews[0].setBackgroundResource(R.drawable.alert_yellow);
        iconViews[1].setBackgroundResource(R.drawable.history_yellow);
        iconViews[2].setBackgroundResource(R.drawable.help_yellow);
    }

    private void bindTabClicks() {
        for (int i = 0; i < llContainers.length; i++) {
            llContainers[i].setOnClickListener(this);
        }
    }

    /**
     * Arrays whose length is not three are ignored; an empty string marks an unused slot.
     */
    private void setTitles(String[] titles) {
        if (titles.length != titleViews.length) {
            return;
        }
        for (int i = 0; i < titleViews.length; i++) {
            titleViews[i].setText(titles[i]);
        }
    }

    private void showAllTabs() {
        for (int i = 0; i < llContainers.length; i++) {
            llContainers[i].setVisibility(View.VISIBLE);
        }
    }

    /**
     * Slot 0 is titled alarm, so createFragment gives ControlAlarmsFragment for the Alarm tab.
     */
    private void setAlarmTitles() {
        // Single-tab modes hide the whole tab bar.
        tabBar.setVisibility(View.GONE);
        setTitles(new String[]{getResources().getString(R.string.details_alarm),
                "", ""});
    }

    /**
     * Alarm and help only: the middle slot is hidden and left untitled.
     */
    private void setAlarmHelpTitles() {
        showHelpTabs();
        setTitles(new String[]{getResources().getString(R.string.details_alarm),
                "", getResources().getString(R.string.details_help)});
    }

    private void setAlarmHistoryHelpTitles() {
        setTitles(new String[]{getResources().getString(R.string.details_alarm),
                getResources().getString(R.string.details_history),
                getResources().getString(R.string.details_help)});
        showAllTabs();

    }

    /**
     * Slot 0 is titled help, so the Alarm tab type creates HelpWebFragment.
     */
    private void setHelpTitles() {

        tabBar.setVisibility(View.GONE);
        setTitles(new String[]{getResources().getString(R.string.details_help),
                "", ""});
    }

    /**
     * Slot 0 is titled history, so createFragment's fallback gives ControlHistoryFragment for the
     * Alarm tab.
     */
    private void setHistoryHelpTitles() {
        showHelpTabs();
        setTitles(new String[]{getResources().getString(R.string.details_history),
                "", getResources().getString(R.string.details_help)});
    }

    private void showHelpTabs() {
        llContainers[0].setVisibility(View.VISIBLE);
        llContainers[1].setVisibility(View.GONE);
        llContainers[2].setVisibility(View.VISIBLE);
    }

    /**
     * Reselecting the current tab does nothing. Otherwise a fresh fragment is built, and all state
     * it needs travels in the bundle; timeStamp and unit are added only when non-null.
     */
    private void switchTab(TabType tabType) {
        if (tabType == currentTab) {
            return;
        }
        currentTab = tabType;
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        currentFragment = createFragment(tabType);
        Bundle bundle = new Bundle();
        bundle.putString("displayName", displayName);
        bundle.putString("connectionId", connectionId);
        bundle.putString("columnName", columnName);
        bundle.putStringArray("alarmMark", alarmMark);
        bundle.putString("helpFileName", helpFileName);
        bundle.putString("filterKey", filterKey);
        bundle.putString("itemTitle", itemTitle);
        bundle.putLong("observationTime", observationTime);

        if (null != this.timeStamp) {
            bundle.putString("timeStamp", this.timeStamp);
        }
        if (null != this.unit) {
            bundle.putString("unit", this.unit);
        }
        currentFragment.setArguments(bundle);
        // The new fragment replaces whatever occupies the content area; commit schedules the
        // change rather than running it at once.
        fragmentTransaction.replace(R.id.content, currentFragment);
        fragmentTransaction.commit();
    }

    @Override
    protected void onCategoryChanged(String category) {
        // Category, grouping and sort changes reach only an AlarmListFragment; grouping and sort
        // also reapply its filters.
        Fragment fragment = currentFragment;
        if ((fragment instanceof AlarmListFragment)) {
            ((AlarmListFragment) fragment).setCategory(category);
        }
    }

    @Override
    protected void onSortOrderChanged(int groupMode) {
        Fragment fragment = currentFragment;
        if ((fragment instanceof AlarmListFragment)) {
            ((AlarmListFragment) fragment).setGroupMode(groupMode);
            ((AlarmListFragment) fragment).applyFilters();
        }
    }

    @Override
    protected void onSortKeyChanged(int sortMode) {
        Fragment fragment = currentFragment;
        if ((fragment instanceof AlarmListFragment)) {
            ((AlarmListFragment) fragment).setSortMode(sortMode);
            ((AlarmListFragment) fragment).applyFilters();
        }
    }

    /**
     * Slot titles decide the class. For Alarm, slot 0 titled alarm gives ControlAlarmsFragment
     * with the mark-read controls shown, a help title gives HelpWebFragment, and any other title
     * gives ControlHistoryFragment. History gives ControlHistoryFragment only when slot 1 is
     * titled history, otherwise HelpWebFragment. None returns null. Example: with "history_help"
     * the titles are history, empty and help, so Alarm gives ControlHistoryFragment.
     */
    public Fragment createFragment(TabType type) {
        TrackedFragment fragment = null;
        switch (type) {
            case Alarm:
                if (titleViews[0].getText().toString().equals(getResources().getString(R.string.details_alarm))) {
                    fragment = new ControlAlarmsFragment();
                    findViewById(R.id.mark_read_layout).setVisibility(View.VISIBLE);
                    findViewById(R.id.read_count).setVisibility(View.VISIBLE);
                } else if (titleViews[0].getText().toString().equals(getResources().getString(R.string.details_help))) {
                    fragment = new HelpWebFragment();
                    findViewById(R.id.mark_read_layout).setVisibility(View.GONE);
                    findViewById(R.id.read_count).setVisibility(View.GONE);
                } else {
                    fragment = new ControlHistoryFragment();
                    findViewById(R.id.mark_read_layout).setVisibility(View.GONE);
                    findViewById(R.id.read_count).setVisibility(View.GONE);
                }
                break;
            case History:
                findViewById(R.id.mark_read_layout).setVisibility(View.GONE);
                findViewById(R.id.read_count).setVisibility(View.GONE);
                if (titleViews[1].getText().toString().equals(getResources().getString(R.string.details_history)))
                    fragment = new ControlHistoryFragment();
                else
                    fragment = new HelpWebFragment();
                break;
            case Help:
                findViewById(R.id.mark_read_layout).setVisibility(View.GONE);
                findViewById(R.id.read_count).setVisibility(View.GONE);
                fragment = new HelpWebFragment();
                break;
        }
        return fragment;
    }

    @Override
    public void handleRequestResponse(String url, String result) {
        reloadDetails();
    }

    /**
     * Both success and failure of a snooze sync end here; the refresh spinner stops and the filter
     * resets to empty. Nothing happens unless the alarms fragment is showing.
     */
    public void reloadDetails() {
        if (!(currentFragment instanceof ControlAlarmsFragment)) {
            return;
        }
        ControlAlarmsFragment fragment = (ControlAlarmsFragment) currentFragment;
        fragment.stopRefreshing();
        fragment.setFilter("");
    }

    public void refreshAlarmList() {
        if (!(currentFragment instanceof ControlAlarmsFragment)) {
            return;
        }
        ControlAlarmsFragment fragment = (ControlAlarmsFragment) currentFragment;
        if (fragment != null) {
            fragment.reloadAlarms();
        }
    }

    /**
     * Search text filters only a ControlAlarmsFragment; other tabs ignore it.
     */
    @Override
    public void onSearchTextChanged(String text) {
        Fragment fragment = currentFragment;
        if ((fragment instanceof ControlAlarmsFragment)) {
            ((ControlAlarmsFragment) fragment).setFilter(text);
        }
    }

    /**
     * These listener callbacks are required by the interfaces but need no handling here.
     */
    @Override
    public void handleCancelResponse() {
    }

    @Override
    public void onFocusLost() {
    }

    @Override
    public void handlePreExecuteRequest() {
    }

    @Override
    public void handleProgressUpdate(int progress) {
    }

    /**
     * Skipped when logged out or offline. The application time is sent only with a fixed clock,
     * and null otherwise. The server field must be set, which onCreate ensures by finishing when
     * it is missing.
     */
    public void requestSnoozeSync() {
        if (!account.isLoggedIn()) {
            return;
        }
        SpotlightExpressApplication app = SpotlightExpressApplication.getInstance();
        boolean netAvailable = NetworkUtil.isNetworkAvailable(app);
        if (!netAvailable) return;
        AlarmHttpClient client = new AlarmHttpClient();
        client.fetchAlarms(this, account.getCurrentUser().getOrganizationId(),
                app.useFixedClock ? Long.valueOf(app.getCurrentTimeMillis()) : null,
                server.diagnosticServerId);
    }

    @Override
    public void handleExceptionResponse(HttpRequestException hre) {
        reloadDetails();
    }

    /**
     * The trial icon is visible only for users who are not logged in.
     */
    public void bindHelpButton(View view, View.OnClickListener listener) {
        view.findViewById(R.id.help_icon).setOnClickListener(listener);
        View trialIcon = view.findViewById(R.id.trial_icon);
        if (!account.isLoggedIn()) {
            trialIcon.setVisibility(View.VISIBLE);
        } else {
            trialIcon.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            // The overlay is hidden first. The selected alarms are passed to AcknowledgeActivity
            // as a Serializable extra, so the list returned must be serializable, and selection
            // mode is switched off before launching.
            case R.id.markRead_icon:
                setContentVisible(false);
                if (!(currentFragment instanceof AlarmListFragment)) {
                    return;
                } else {
                    AlarmListFragment rfragment = (AlarmListFragment) currentFragment;
                    List<Alarm> alarms = rfragment.adapter.getSelectedAlarms();
                    rfragment.adapter.setSelectionMode(false);
                    Intent intent = new Intent(this, AcknowledgeActivity.class);
                    intent.putExtra("alarmList", (Serializable) alarms);
                    startActivity(intent);
                }
                break;

            // Leaves selection mode without starting any action.
            case R.id.snooze_close:
                setContentVisible(false);
                if (!(currentFragment instanceof AlarmListFragment)) {
                    return;
                } else {
                    AlarmListFragment sfragment = (AlarmListFragment) currentFragment;
                    sfragment.adapter.setSelectionMode(false);
                    sfragment.exitSelection();
                }
                break;

            // Same flow as mark-read, but the selected alarms go to SnoozeAlarmActivity.
            case R.id.snooze_icon:
                setContentVisible(false);
                if (!(currentFragment instanceof AlarmListFragment)) {
                    return;
                } else {
                    AlarmListFragment afragment = (AlarmListFragment) currentFragment;
                    List<Alarm> alarms = afragment.adapter.getSelectedAlarms();
                    afragment.adapter.setSelectionMode(false);
                    Intent intent = new Intent(this, SnoozeAlarmActivity.class);
                    intent.putExtra("alarmList", (Serializable) alarms);
                    startActivity(intent);
                }
                break;

            case R.id.board_back:
                finish();
                break;

            // Each tab click restyles the slot, swaps the fragment (a no-op if already current)
            // and hides the overlay.
            case R.id.ll_1:
                selectAlarmTab();
                switchTab(TabType.Alarm);
                setContentVisible(false);
                break;

            case R.id.ll_2:
                selectHistoryTab();
                switchTab(TabType.History);
                setContentVisible(false);
                break;

            case R.id.ll_3:
                selectHelpTab();
                switchTab(TabType.Help);
                setContentVisible(false);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.control_details);
        displayName = getIntent().getStringExtra("displayName");
        connectionId = getIntent().getStringExtra("connectionId");
        String jsonGraphData = getIntent().getStringExtra("data");
        columnName = getIntent().getStringExtra("columnName");
        showMode = getIntent().getStringExtra("show");
        timeStamp = getIntent().getStringExtra("timestamp");
        unit = getIntent().getStringExtra("unit");
        itemTitle = getIntent().getStringExtra("itemTitle");
        alarmMark = getIntent().getStringArrayExtra("alarmMark");
        helpFileName = getIntent().getStringExtra("helpFileName");
        this.observationTime = getIntent().getLongExtra("observationTime", System.currentTimeMillis());
        filterKey = getIntent().getStringExtra("filterKey");
        // Normalised so fragments never receive a null filter key.
        if (filterKey == null) {
            filterKey = "";
        }

        findViewById(R.id.snooze_close).setOnClickListener(this);
        findViewById(R.id.snooze_icon).setOnClickListener(this);
        findViewById(R.id.markRead_icon).setOnClickListener(this);
        ((TextView) (findViewById(R.id.itemTitle))).setText(itemTitle);
        findViewById(R.id.board_back).setOnClickListener(this);

        // Graph data is decoded only when the extra is non-empty; otherwise graphData stays null.
        if (!StringUtils.isEmpty(jsonGraphData)) {
            Gson gson = new Gson();
            Type dataType = new TypeToken<List<GraphData>>() {
            }.getType();
            graphData = gson.fromJson(jsonGraphData, dataType);
        }

        server = dataEngine.getServer(connectionId);
        // Without a matching server the screen cannot show anything, so it closes before any views
        // are bound.
        if (server == null) {
            finish();
            return;
        }

        String packageName = getApplicationContext().getPackageName();
        tabBar = findViewById(R.id.tab_bar);
        // Ids are looked up by name, e.g. "title_1" for slot 0; a name with no resource yields id
        // 0 and findViewById then returns null.
        for (int i = 0; i < titleViews.length; i++) {
            String titleIdName = "title_" + (i + 1);
            int titleId = getResources().getIdentifier(titleIdName, "id", packageName);
            titleViews[i] = (TextView) (findViewById(titleId));
        }
        for (int i = 0; i < iconViews.length; i++) {
            String iconIdName = "iv_" + (i + 1);
            int iconId = getResources().getIdentifier(iconIdName, "id", packageName);
            iconViews[i] = findViewById(iconId);
        }
        fragmentManager = getFragmentManager();
        for (int i = 0; i < llContainers.length; i++) {
            String llIdName = "ll_" + (i + 1);
            int llId = getResources().getIdentifier(llIdName, "id", packageName);
            llContainers[i] = findViewById(llId);
        }
        bindTabClicks();
        CustomTextView boardTitle = (CustomTextView) (findViewById(R.id.board_title));
        boardTitle.setText(this.displayName);
        ((TextView) (findViewById(R.id.board_content))).setText(server.getConnectionTypeString());
        // An unrecognised mode leaves the titles and visibility as laid out, and createFragment
        // then decides from those layout titles.
        if (showMode.equals("history_help")) {
            setHistoryHelpTitles();
        } else if (showMode.equals("alarm_help")) {
            setAlarmHelpTitles();
        } else if (showMode.equals("alarm_history_help")) {
            setAlarmHistoryHelpTitles();
        } else if (showMode.equals("help")) {
            setHelpTitles();
        } else if (showMode.equals("alarm")) {
            setAlarmTitles();
        }
        // Always opens slot 0; the fragment class depends on the titles just set.
        switchTab(TabType.Alarm);
        searchField = (AutoSearchClearEditText) findViewById(R.id.search_field);
        searchField.setOnAutoSearchListener(this);
        this.clearFocusAndHideKeyboard(searchField);

        searchField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning false lets the default editor action still run after the keyboard is
                // hidden.
                HomePageControlDetailsActivity.this.clearFocusAndHideKeyboard(HomePageControlDetailsActivity.this.searchField);
                return false;
            }
        });
        this.bindViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A sync is requested on resume only when the alarms tab is showing and the server has
        // snoozed alarms to reconcile.
        if (currentFragment instanceof ControlAlarmsFragment && server.snoozedAlarms.size() > 0) {
            requestSnoozeSync();
        }
    }

    /**
     * None is only the initial value; switchTab is never called with it.
     */
    private enum TabType {
        Alarm, History, Help, None
    }
}
