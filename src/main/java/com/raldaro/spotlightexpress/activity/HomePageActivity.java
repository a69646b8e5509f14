/*
 * Shows the board for one monitored connection, with three fragments: a component list chosen by
 * connection type, an alarm list and a server overview. onCreate reads the connection details from
 * the launching intent, builds the fragments and picks the starting one. It then either shows
 * markdown help only, when monitoring is off, or registers for subscription updates. Payloads
 * arrive through update(): a MonitorModel or a trend map is cached here, pushed into the current
 * fragment, and for certain request keys ends the loading indicator. Tab clicks swap
 * currentFragment among the inherited fragment fields and restyle the tab icons.
 */
package com.raldaro.spotlightexpress.activity;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.raldaro.spotlightexpress.R;
import com.raldaro.spotlightexpress.alarms.AlarmListFragment;
import com.raldaro.spotlightexpress.alarms.MonitorListFragment;
import com.raldaro.spotlightexpress.alarms.ServerOverviewFragment;
import com.raldaro.spotlightexpress.alarms.SqlServerComponentsFragment;
import com.raldaro.spotlightexpress.alarms.SystemOverviewFragment;
import com.raldaro.spotlightexpress.alarms.WindowsComponentListFragment;
import com.raldaro.spotlightexpress.comms.GlobalDefines;
import com.raldaro.spotlightexpress.fragment.model.TrendViewModel;
import com.raldaro.spotlightexpress.http.AuthManager;
import com.raldaro.spotlightexpress.http.parse.MonitorModel;
import com.raldaro.spotlightexpress.http.request.HttpRequestException;
import com.raldaro.spotlightexpress.model.AccountModel;
import com.raldaro.spotlightexpress.model.DataEngineModel;
import com.raldaro.spotlightexpress.model.FeatureToggleCache;
import com.raldaro.spotlightexpress.model.SampleDataFactoryModel;
import com.raldaro.spotlightexpress.model.Server;
import com.raldaro.spotlightexpress.model.SubscriptionsModel;
import com.raldaro.spotlightexpress.util.DateUtil;
import com.raldaro.spotlightexpress.util.StringUtils;
import com.raldaro.spotlightexpress.widget.MarkdownView;

import java.util.Locale;
import java.util.Map;

public class HomePageActivity extends TabBaseActivity {
    /**
     * Starts empty but onCreate overwrites it with the intent extra, which can be null if the
     * extra is absent.
     */
    public String displayName = "";
    public String connectionType;
    public String diagnosticServerId;
    public String connectionId = "";
    public boolean showTabs = true;
    /**
     * These three values come from intent extras with defaults 0, 0 and false; the two severities
     * are forwarded to the first fragment's arguments.
     */
    private int statusSeverity;
    private int statusHighestSeverityLevel;
    /**
     * When false, onCreate shows only the markdown help and never registers for updates.
     */
    private boolean monitoringEnabled;
    private MonitorListFragment connectionFragment = null;
    /**
     * The ENT default is replaced in onCreate by the intent extra, so it can become null; null is
     * treated like ENT by the help lookup and the playback visibility check.
     */
    private Server.DsType dsType = Server.DsType.ENT;
    private View headerView;
    private View tabIndicator;
    /**
     * Stays null until the first MonitorModel arrives in update(); getObservationTime falls back
     * to the device clock while it is null.
     */
    private MonitorModel monitorModel = null;
    /**
     * Set only when a Map arrives under a key containing the trends request path.
     */
    private TrendViewModel.ViewDataMap trendData = null;

    /**
     * CLOUD connections get the cloud help group; every other value, including null, gets the ENT
     * group.
     */
    private String getConnectionHelpMessage() {
        return TabBaseActivity.getHelpMessage((this.dsType == Server.DsType.CLOUD) ? DataEngineModel.GroupType.CLOUD : DataEngineModel.GroupType.ENT);
    }

    /**
     * Routes a fresh payload to whichever fragment is showing, and the payload type decides what
     * reloads. For example, a MonitorModel on the server overview reloads alarms and session
     * stats, while a Map reloads SQL stats. The alarm list refreshes for any payload, and other
     * fragment types are not notified.
     */
    private void notifyFragment(Object object) {
        Fragment fragment = currentFragment;
        if (fragment instanceof MonitorListFragment) {
            if (object instanceof MonitorModel) {
                ((MonitorListFragment) fragment).applyMonitorModel();
            } else if (object instanceof Map) {
                ((MonitorListFragment) fragment).applyDataModel();
            }
        } else if (fragment instanceof AlarmListFragment) {
            ((AlarmListFragment) fragment).refresh();
        } else if (fragment instanceof ServerOverviewFragment) {
            if (object instanceof MonitorModel) {
                ((ServerOverviewFragment) fragment).loadServerAlarms();
                ((ServerOverviewFragment) fragment).loadSessionStats();
            } else if (object instanceof Map) {
                ((ServerOverviewFragment) fragment).loadSqlStats();
            }
        }
    }

    /**
     * Refresh is allowed only while the application clock is not fixed, because a fixed clock
     * makes every reload return the same moment.
     */
    private void updateRefreshButton() {
        messageImage.setEnabled(true);
        if (app.useFixedClock) {
            messageImage.setEnabled(false);
        }
    }

    private void showMarkdownHelp() {
        // The tab bar and content are hidden so only the markdown help remains.
        findViewById(R.id.tab_bar).setVisibility(View.GONE);
        findViewById(R.id.content).setVisibility(View.GONE);
        View helpTab = findViewById(R.id.help_markdown);
        ((MarkdownView) findViewById(R.id.markdown)).loadMarkdownWithHead(getConnectionHelpMessage(), GlobalDefines.MARKDOWN_STYLE);
        helpTab.setVisibility(View.VISIBLE);
        // helpView is the playback button, which has no use while only help is shown.
        helpView.setVisibility(View.GONE);
    }

    /**
     * Runs after the date dialog returns and on resume with a fixed clock, so the title and
     * refresh button follow the chosen time.
     */
    private void refreshConnection() {
        setPlaybackTitle(connectionType);
        updateRefreshButton();
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void updateLoadingView(boolean showLoading) {
        super.updateLoadingView(showLoading);
        // With a fixed clock the footer keeps its existing text; otherwise it shows the monitor
        // model's observation time, or the current time before any model has arrived.
        if (!showLoading && !app.useFixedClock) {
            messageText.setText("Updated " + DateUtil.formatTimestamp(getObservationTime()));
        }
    }

    @Override
    public void refreshData() {
        super.refreshData();
        // Re-registers after the base refresh so subscription updates keep reaching this activity.
        SubscriptionsModel.getInstance().setUpdateListener(this);
    }

    @Override
    protected void onPreLoad(boolean showAlert) {
        // The showAlert flag is ignored; a preload always means a fresh alarm fetch.
        refreshAlarms();
    }

    @Override
    protected void onDataUpdated(boolean isProduction) {
        // The playback button appears only when tabs are enabled and the caller passes true, and
        // then only for CLOUD connections whose user can access web alarms. The alarm tab passes
        // false, so the button is hidden there.
        if (null != helpView && this.showTabs) {
            if (!isProduction) {
                helpView.setVisibility(View.GONE);
            } else {
                helpView.setVisibility((dsType == Server.DsType.CLOUD && AuthManager.getInstance().canAccessWebAlarms()) ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * Each tab selector keeps the base selection and then sets all three tab drawables, so the
     * icons always match the tab that is now selected.
     */
    @Override
    protected void selectFirstTab() {
        super.selectFirstTab();
        firstTabView.setBackgroundResource(R.drawable.monitor_white);
        secondTabView.setBackgroundResource(R.drawable.alert_yellow);
        thirdTabView.setBackgroundResource(R.drawable.black_line);
    }

    @Override
    protected void selectSecondTab() {
        super.selectSecondTab();
        firstTabView.setBackgroundResource(R.drawable.monitor_white2);
        secondTabView.setBackgroundResource(R.drawable.alert_white);
        thirdTabView.setBackgroundResource(R.drawable.black_line);
    }

    @Override
    protected void selectThirdTab() {
        super.selectThirdTab();
        firstTabView.setBackgroundResource(R.drawable.monitor_white2);
        secondTabView.setBackgroundResource(R.drawable.alert_yellow);
        thirdTabView.setBackgroundResource(R.drawable.black_line2);
    }

    public TrendViewModel.ViewDataMap getTrendData() {
        return trendData;
    }

    public MonitorModel getMonitorModel() {
        return monitorModel;
    }

    public long getObservationTime() {
        // Example: before any update the result equals System.currentTimeMillis().
        return null == monitorModel ? System.currentTimeMillis() : monitorModel.getObservationTime();
    }

    protected void loadAlarmSamples() {
        // Sample alarms are applied only for users who are not logged in; if the connection id
        // matches no server, nothing is applied.
        if (!account.isLoggedIn()) {
            updateLoadingView(false);
            SampleDataFactoryModel model = SampleDataFactoryModel.getInstance();
            Server server = dataEngine.getServer(connectionId);
            if (null != server) {
                model.applyAlarms(server.alarms.values());
            }
        }
    }

    /**
     * Clears cached items for one display mode, and only when a monitor list is the visible
     * fragment.
     */
    public void applyAlarmView(MonitorListFragment.DisplayMode mode) {
        if (currentFragment instanceof MonitorListFragment) {
            ((MonitorListFragment) currentFragment).clearItemCache(mode);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only the result code is checked, so any child activity that returns
        // DATE_DIALOG_RESULTCODE triggers this reload. The overview charts are cleared so they
        // redraw for the newly chosen time.
        if (resultCode == GlobalDefines.DATE_DIALOG_RESULTCODE) {
            refreshConnection();
            refreshAlarms();
            if (currentFragment instanceof ServerOverviewFragment) {
                ((ServerOverviewFragment) currentFragment).clearCharts();
            }

        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.board_playback:
                // Playback is only for logged-in users; request code 110 is not checked when the
                // result comes back.
                if (account.isLoggedIn()) {
                    Intent intent = new Intent(this, DateTimeForPlayBackDialog.class);
                    startActivityForResult(intent, 110);
                }
                break;
            case R.id.help_board:
                showConnectionFragment();
                break;
            case R.id.back_board:
                finish();
                break;
            case R.id.firstTab:
                // Switches to the alarm list (nextFragment) only if it is not already showing. The
                // cast depends on nextFragment holding the AlarmListFragment built in onCreate,
                // and this tab shows the indicator and hides the playback button.
                if (!(currentFragment instanceof AlarmListFragment)) {
                    currentFragment = nextFragment;
                    ((AlarmListFragment) currentFragment).clearFilters();
                    replaceFragment(currentFragment);
                    selectSecondTab();
                    tabIndicator.setVisibility(View.VISIBLE);
                    onDataUpdated(false);
                }
                break;
            case R.id.secondTab:
                // Always switches to the server overview. It clears the alarm list's filters so
                // the alarm list is unfiltered the next time it is shown.
                currentFragment = backupFragment;
                ((AlarmListFragment) nextFragment).clearFilters();
                replaceFragment(currentFragment);
                selectThirdTab();
                tabIndicator.setVisibility(View.GONE);
                onDataUpdated(true);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.connection_board);
        displayName = getIntent().getStringExtra(getString(R.string.intent_key_display_name));
        connectionId = getIntent().getStringExtra(getString(R.string.intent_key_connection_id));
        // connectionType must be present: it is read without a default and lower-cased below.
        connectionType = getIntent().getStringExtra("connectionType");
        diagnosticServerId = getIntent().getStringExtra("diagnosticServerId");
        // A missing extra leaves dsType null.
        dsType = (Server.DsType) getIntent().getSerializableExtra("dsType");
        statusSeverity = getIntent().getIntExtra("statusSeverity", 0);
        statusHighestSeverityLevel = getIntent().getIntExtra("statusHighestSeverityLevel", 0);
        monitoringEnabled = getIntent().getBooleanExtra("monitoringEnabled", false);

        // The playback button starts hidden; onDataUpdated decides later whether it shows.
        helpView = findViewById(R.id.board_playback);
        helpView.setVisibility(View.GONE);
        helpView.setOnClickListener(this);
        headerView = findViewById(R.id.toBorN);
        tabIndicator = findViewById(R.id.tab_indicator);
        initViews();
        findViewById(R.id.help_board).setOnClickListener(this);
        findViewById(R.id.back_board).setOnClickListener(this);
        findViewById(R.id.firstTab).setOnClickListener(this);
        findViewById(R.id.secondTab).setOnClickListener(this);

        helpWidget.setText(StringUtils.formatTitle(displayName));
        bindTouchListener();
        helpWidget.setText(displayName);
        helpText.setText(StringUtils.formatTitle(connectionType));

        // Example: "Windows Server" lower-cases to "windows server" and gets
        // WindowsComponentListFragment, while a type matching neither prefix gets
        // SystemOverviewFragment.
        if (connectionType.toLowerCase(Locale.getDefault()).startsWith("sql server")) {
            connectionFragment = new SqlServerComponentsFragment();
        } else if (connectionType.toLowerCase(Locale.getDefault()).startsWith("windows")) {
            connectionFragment = new WindowsComponentListFragment();
        } else {
            connectionFragment = new SystemOverviewFragment();
        }

        // The three fragments are built once and reused by tab switches. The argument bundle below
        // goes only to the fragment current at that point, the connection fragment.
        nextFragment = new AlarmListFragment();
        backupFragment = new ServerOverviewFragment();
        currentFragment = connectionFragment;
        Bundle bundle = new Bundle();
        bundle.putString("displayName", displayName);
        bundle.putString("connectionId", connectionId);
        bundle.putString("connectionType", connectionType);
        bundle.putInt("statusSeverity", statusSeverity);
        bundle.putInt("statusHighestSeverityLevel", statusHighestSeverityLevel);
        currentFragment.setArguments(bundle);

        // SQL Server connections with the summary toggle on show the extra summary tab and open on
        // the server overview instead of the component list.
        if (connectionType.toLowerCase(Locale.getDefault()).startsWith("sql server") && FeatureToggleCache.getInstance().isMobileSummaryPageEnabled()) {
            if (tabIndicator != null) {
                tabIndicator.setBackgroundResource(R.drawable.observation_tab_line);
            }
            View middle = findViewById(R.id.summaryTab);
            middle.setVisibility(View.VISIBLE);
            currentFragment = backupFragment;
            selectThirdTab();
        }
        replaceFragment(currentFragment);

        // With monitoring off, showTabs stays false so onDataUpdated never shows the playback
        // button, and no data is requested.
        if (!monitoringEnabled) {
            showTabs = false;
            showMarkdownHelp();
            return;
        }
        loadAlarmSamples();
        SubscriptionsModel.getInstance().setUpdateListener(this);
        onDataUpdated(true);
        // Cached payloads start empty and are filled by update().
        this.monitorModel = null;
        this.trendData = null;
        updateLoadingView(false);
        // The indicator is turned on only for Windows and SQL Server, the only types refreshAlarms
        // fetches trends for; update or updateException later turns it off.
        if (Server.isWindows(connectionType) || Server.isSqlServer(connectionType))
            updateLoadingView(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A fixed clock gets the dark header and a refreshed title; either way alarms are fetched
        // again on every resume.
        if (app.useFixedClock) {
            refreshConnection();
            headerView.setBackgroundColor(getResources().getColor(R.color.refresh_header_dark));
        } else {
            headerView.setBackgroundColor(getResources().getColor(R.color.connection_header));
        }
        refreshAlarms();
    }

    public void applyGraphView(MonitorListFragment.DisplayMode mode) {
        if (currentFragment instanceof MonitorListFragment) {
            ((MonitorListFragment) currentFragment).reloadItems(mode);
        }
    }

    public void refreshAlarms() {
        // Trends are fetched only for logged-in users with a Windows or SQL Server connection.
        // Otherwise no request will call back, so the loading indicator is stopped here.
        if (AccountModel.getInstance().isLoggedIn() && !StringUtils.isEmpty(connectionType) && (Server.isWindows(connectionType) || Server.isSqlServer(connectionType))) {
            (new TrendViewModel(this, connectionId, connectionType, diagnosticServerId)).refresh();
        } else {
            updateLoadingView(false);
        }
        applyGraphView(MonitorListFragment.DisplayMode.ALARM);
    }

    /**
     * Called from the help_board click to return to the type-specific component list.
     */
    public void showConnectionFragment() {
        currentFragment = connectionFragment;
        replaceFragment(currentFragment);
        selectFirstTab();
        tabIndicator.setVisibility(View.GONE);
        onDataUpdated(true);
    }

    @Override
    public void update(String key, Object object) {
        super.update(key, object);

        // A MonitorModel is cached and both display modes are refreshed. A Map is cast to
        // ViewDataMap only when its key names the trends request.
        if (object instanceof MonitorModel) {
            monitorModel = (MonitorModel) object;
            applyAlarmView(MonitorListFragment.DisplayMode.ALARM);
            applyGraphView(MonitorListFragment.DisplayMode.GRAPH);
        } else if (object instanceof Map && key.contains("trends?diagnosticServer")) {
            trendData = (TrendViewModel.ViewDataMap) object;
            applyAlarmView(MonitorListFragment.DisplayMode.GRAPH);
        }
        notifyFragment(object);
        // Loading ends when the Windows or monitor-server response arrives, or on any update while
        // the system overview is showing, since it waits on no trend data.
        if (key.contains("/os/windows/all?diagnosticServer") || key.contains("/monitor/server?diagnosticServer")
                || currentFragment instanceof SystemOverviewFragment) {
            updateLoadingView(false);
            onSearchCleared();
        }
    }

    @Override
    public void updateException(HttpRequestException e) {
        // On failure the search is cleared and the spinner stopped, so the screen does not stay in
        // a loading state.
        onSearchCleared();
        updateLoadingView(false);
    }
}
