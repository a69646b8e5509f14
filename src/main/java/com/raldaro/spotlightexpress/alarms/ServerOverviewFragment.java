/*
 * Shows the connection chosen in HomePageActivity: an alarm chart bound through
 * CircleChartController, a donut of active and inactive sessions with count labels, and three line
 * graphs of SQL rates. Data comes from the parent activity, through connectionId, getMonitorModel
 * and getTrendData, and is loaded once when the view is first built. The public update methods
 * accept new data directly. In onCreateView, loadServerAlarms must run first because it sets
 * server, which clearCharts checks. The session and SQL loads then draw whatever data the activity
 * already holds. Tapping any graph asks the activity to show its connection fragment.
 */
package com.raldaro.spotlightexpress.alarms;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.raldaro.spotlightexpress.R;
import com.raldaro.spotlightexpress.activity.HomePageActivity;
import com.raldaro.spotlightexpress.fragment.model.ArcSegment;
import com.raldaro.spotlightexpress.fragment.model.ServerStatusModel;
import com.raldaro.spotlightexpress.fragment.model.TrendViewModel;
import com.raldaro.spotlightexpress.fragment.model.ViewData;
import com.raldaro.spotlightexpress.http.parse.MonitorModel;
import com.raldaro.spotlightexpress.model.Alarm;
import com.raldaro.spotlightexpress.model.DataEngineModel;
import com.raldaro.spotlightexpress.model.Server;
import com.raldaro.spotlightexpress.util.DataArrayUtil;
import com.raldaro.spotlightexpress.util.RoundingUtil;
import com.raldaro.spotlightexpress.widget.CircleChartController;
import com.raldaro.spotlightexpress.widget.CircleControlView;
import com.raldaro.spotlightexpress.widget.GraphView;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class ServerOverviewFragment extends TrackedFragment implements View.OnClickListener {

    private View rootView;
    private ServerStatusModel statusModel;
    private CircleChartController chartController;
    private CircleControlView circleChart;

    private GraphView sqlBatchesGraph;
    private GraphView sqlLoginsGraph;
    private GraphView sqlTransactionsGraph;

    /**
     * Set only by loadServerAlarms; it stays null when the activity has no connectionId or no
     * matching server.
     */
    private Server server;
    private TextView sqlBatchesText;
    private TextView sqlLoginsText;
    private TextView sqlTransactionsText;
    private TextView sessionTotalText;
    private TextView activeSessionsText;
    private TextView blockedText;
    private TextView inactiveSessionsText;

    /**
     * Resets the SQL values to "-" and empties each graph over a 0..10 range. It is a no-op when
     * loadServerAlarms found no server. In onCreateView it runs before loadSqlStats, so values
     * already loaded are drawn.
     */
    public void clearCharts() {
        if (server == null)
            return;
        sqlBatchesText.setText("-");
        sqlBatchesGraph.setData(null, 1, 0.0f, 10.0f);

        sqlLoginsText.setText("-");
        sqlLoginsGraph.setData(null, 1, 0.0f, 10.0f);

        sqlTransactionsText.setText("-");
        sqlTransactionsGraph.setData(null, 1, 0.0f, 10.0f);
    }

    /**
     * String values feed the labels and int values feed the arithmetic. The blocked count is shown
     * as text only and is not part of the chart.
     */
    public void updateSessionsChart(MonitorModel monitorModel) {

        String activeSessionsStr = monitorModel.getControlStringValue("activeSessions");
        String inactiveSessionsStr = monitorModel.getControlStringValue("InactiveSessionsCount");
        String blockedSessionsStr = monitorModel.getControlStringValue("blockedProcessCount");

        int activeSessions = monitorModel.getControlValue("activeSessions");
        int inactiveSessions = monitorModel.getControlValue("InactiveSessionsCount");
        int totalSessions = (activeSessions + inactiveSessions);

        // A zero total leaves the earlier labels and chart as they are and avoids dividing by
        // zero.
        if (totalSessions == 0)
            return;

        sessionTotalText.setText(String.valueOf(totalSessions));
        activeSessionsText.setText(activeSessionsStr);
        blockedText.setText(blockedSessionsStr);
        inactiveSessionsText.setText(inactiveSessionsStr);

        List<ArcSegment> pieData = new ArrayList<>();
        // For example, 3 active and 9 inactive give 90 and 270. Each angle is truncated on its
        // own: 1 and 6 give 51 and 308, which sum to 359.
        int angle1 = (int) ((activeSessions * 360.0f) / totalSessions);
        int angle2 = (int) ((inactiveSessions * 360.0f) / totalSessions);

        pieData.add(new ArcSegment(angle1, getResources().getColor(R.color.alert_ok_color)));
        pieData.add(new ArcSegment(angle2, getResources().getColor(R.color.alert_unknown_color)));

        // This is calling every time to redraw the chart
        circleChart.setControlViewDataList(pieData);
    }

    /**
     * Each metric is handled on its own. A missing key or a null current value leaves that label
     * and graph as they were. Float.parseFloat throws NumberFormatException on text that is not
     * numeric.
     */
    public void updateSqlCharts(Hashtable<String, ViewData> dataMap) {

        ViewData sqlbatchesrate = dataMap.get("sqlbatchesrate");
        ViewData sqlloginsrate = dataMap.get("sqlloginsrate");
        ViewData sqltransactionsrate = dataMap.get("sqltransactionsrate");

        if (sqlbatchesrate != null && sqlbatchesrate.getCurValue() != null) {
            sqlBatchesText.setText(String.valueOf(RoundingUtil.roundFloat(1, Float.parseFloat(sqlbatchesrate.getCurValue()))));
            // The graph's vertical range comes from the ViewData's own minimum and maximum, not
            // from the fixed 0..10 range clearCharts uses.
            sqlBatchesGraph.setData(DataArrayUtil.toList(sqlbatchesrate.getDataArray()), 1, sqlbatchesrate.getMinValue(), sqlbatchesrate.getMaxValue());
        }

        if (sqlloginsrate != null && sqlloginsrate.getCurValue() != null) {
            sqlLoginsText.setText(String.valueOf(RoundingUtil.roundFloat(1, Float.parseFloat(sqlloginsrate.getCurValue()))));
            sqlLoginsGraph.setData(DataArrayUtil.toList(sqlloginsrate.getDataArray()), 1, sqlloginsrate.getMinValue(), sqlloginsrate.getMaxValue());
        }

        if (sqltransactionsrate != null && sqltransactionsrate.getCurValue() != null) {
            sqlTransactionsText.setText(String.valueOf(RoundingUtil.roundFloat(1, Float.parseFloat(sqltransactionsrate.getCurValue()))));
            sqlTransactionsGraph.setData(DataArrayUtil.toList(sqltransactionsrate.getDataArray()), 1, sqltransactionsrate.getMinValue(), sqltransactionsrate.getMaxValue());
        }
    }

    public void loadSqlStats() {
        // The cast throws ClassCastException if the fragment is hosted by any activity other than
        // HomePageActivity. A null activity means the fragment is detached, and nothing is drawn.
        HomePageActivity parentActivity = (HomePageActivity) getActivity();
        if (parentActivity == null)
            return;
        // The returned map is passed straight to updateSqlCharts, which takes a Hashtable.
        TrendViewModel.ViewDataMap dataMap = parentActivity.getTrendData();
        if (dataMap == null)
            return;
        updateSqlCharts(dataMap);
    }

    public void loadSessionStats() {
        HomePageActivity parentActivity = (HomePageActivity) getActivity();
        if (parentActivity == null)
            return;

        // With no monitor data yet, the session labels and donut stay untouched.
        MonitorModel monitorModel = parentActivity.getMonitorModel();
        if (monitorModel == null)
            return;

        updateSessionsChart(monitorModel);
    }

    public void loadServerAlarms() {
        HomePageActivity parentActivity = (HomePageActivity) getActivity();
        if (parentActivity == null || parentActivity.connectionId == null)
            return;

        // connectionId is the lookup key, the same one used by ServerListFragment's server lookup
        // by title.
        server = DataEngineModel.getInstance().getServer(parentActivity.connectionId);
        if (server == null)
            return;

        List<Alarm> alarms = server.getAllRelatedAlarmsList();
        // The controller is given rootView, so this must run after inflation. A new controller and
        // model are made on each call.
        chartController = new CircleChartController(this, rootView);
        // Passes null as the second argument, where ServerListFragment passes itself.
        statusModel = new ServerStatusModel(alarms, null);
        chartController.bindModel(statusModel);
    }

    @Override
    public void onClick(View v) {
        Activity activity = getActivity();
        // A detached fragment ignores the tap instead of casting a null activity.
        if (activity == null)
            return;
        ((HomePageActivity) activity).showConnectionFragment();
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Built once; later calls return the cached view with its data as last drawn.
        if (rootView == null) {

            rootView = inflater.inflate(R.layout.overview_view, null);
            circleChart = rootView.findViewById(R.id.circle_chart);

            sessionTotalText = rootView.findViewById(R.id.total_sessions_text);
            activeSessionsText = rootView.findViewById(R.id.active_sessions_text);
            blockedText = rootView.findViewById(R.id.blocked_text);
            inactiveSessionsText = rootView.findViewById(R.id.inactive_sessions_text);

            sqlBatchesText = rootView.findViewById(R.id.sql_batches_text);
            sqlBatchesGraph = rootView.findViewById(R.id.sql_batches_graph);
            sqlBatchesGraph.setStrokeWidth(4);
            // All three graphs get the same 4-px stroke and blue line, and a click handler that
            // opens the connection fragment.
            sqlBatchesGraph.setCustomLineColor(Color.rgb(20, 134, 185));
            sqlBatchesGraph.setOnClickListener(this);

            sqlLoginsText = rootView.findViewById(R.id.sql_logins_text);
            sqlLoginsGraph = rootView.findViewById(R.id.sql_logins_graph);
            sqlLoginsGraph.setStrokeWidth(4);
            sqlLoginsGraph.setCustomLineColor(Color.rgb(20, 134, 185));
            sqlLoginsGraph.setOnClickListener(this);

            sqlTransactionsText = rootView.findViewById(R.id.sql_transactions_text);
            sqlTransactionsGraph = rootView.findViewById(R.id.sql_transactions_graph);
            sqlTransactionsGraph.setStrokeWidth(4);
            sqlTransactionsGraph.setCustomLineColor(Color.rgb(20, 134, 185));
            sqlTransactionsGraph.setOnClickListener(this);

            loadServerAlarms();
            clearCharts();
            loadSessionStats();
            loadSqlStats();
        }

        return rootView;
    }
}
