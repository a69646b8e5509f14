/*
 * Lists the monitored servers of an alarm group and draws a donut chart of their availability.
 * loadCategory takes alarm sections and servers from DataEngineModel. refreshStatusModel refills
 * the alarms list that the ServerStatusModel reads, and applyFilter has that model build rows into
 * allItems. updateVisibleItems then copies the rows to show into visibleItems, the list the
 * adapter displays. When collapsed, the list is cut to the rows that fit the measured list height;
 * when expanded, it shows every row, or only those whose key contains the search text. The update
 * callback redraws the connection summary from the model's counts.
 */
package com.raldaro.spotlightexpress.alarms;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.raldaro.spotlightexpress.R;
import com.raldaro.spotlightexpress.activity.AlarmCategoryActivity;
import com.raldaro.spotlightexpress.activity.HomePageActivity;
import com.raldaro.spotlightexpress.adapter.ListItemAdapter;
import com.raldaro.spotlightexpress.fragment.model.ArcSegment;
import com.raldaro.spotlightexpress.fragment.model.FilterEntry;
import com.raldaro.spotlightexpress.fragment.model.ServerAvailabilityCounts;
import com.raldaro.spotlightexpress.fragment.model.ServerStatusModel;
import com.raldaro.spotlightexpress.http.request.HttpRequestException;
import com.raldaro.spotlightexpress.interfaces.IUpdateListerner;
import com.raldaro.spotlightexpress.model.Alarm;
import com.raldaro.spotlightexpress.model.DataEngineModel;
import com.raldaro.spotlightexpress.model.SectionListItem;
import com.raldaro.spotlightexpress.model.Server;
import com.raldaro.spotlightexpress.util.PriorityHelper;
import com.raldaro.spotlightexpress.widget.AutoSearchClearEditText;
import com.raldaro.spotlightexpress.widget.CircleChartController;
import com.raldaro.spotlightexpress.widget.CircleControlView;

import java.util.ArrayList;
import java.util.List;

public class ServerListFragment extends TrackedFragment implements IUpdateListerner, View.OnClickListener, android.widget.AdapterView.OnItemClickListener, AutoSearchClearEditText.OnAutoSearchListener {
    /**
     * The adapter is built over this list in onCreateView, and the list is only cleared and
     * refilled in place, so notifyDataSetChanged always refers to the rows shown.
     */
    private List<FilterEntry> visibleItems = new ArrayList();
    /**
     * Every row for the current category, filled by statusModel.buildRows, before the collapsed
     * cut or the search filter is applied.
     */
    private List<FilterEntry> allItems = new ArrayList();
    private View rootView;
    /**
     * True while the expanded panel is shown. It makes applyFilter and onSearchTextChanged use the
     * full, searchable list.
     */
    private boolean expanded = false;
    /**
     * applyFilter always filters by this field; loadCategory's own category argument only picks
     * which data groups are loaded.
     */
    private String category = "availability";
    private List<Alarm> alarms = new ArrayList<>();
    /**
     * Holds only servers with monitoringEnabled from the current group. Its size is the
     * denominator for the chart angles and the total label.
     */
    private List<Server> servers = new ArrayList<>();
    private ListView listView;
    private ListItemAdapter adapter;
    private View expandToggle;
    private View normalPanel;
    private View normalFooter;
    private View expandedPanel;
    private TextView categoryText;
    private CircleChartController chartController;
    private ServerStatusModel statusModel;
    private CircleControlView donutChart;
    /**
     * Taken from the first non-zero list height and kept after that; 0 means the list has not been
     * measured yet.
     */
    private int listHeight = 0;
    private Handler handler = new Handler();
    private List<SectionListItem> sectionItems;
    private AutoSearchClearEditText searchEdit;
    private TextView resultsCountText;

    private TextView connectionsText;
    private TextView connectionsOkText;
    private TextView connectionsWarnText;
    private TextView connectionsTotalText;

    /**
     * Posted 250 ms after the view is built so that the ListView has been laid out. If it still
     * has no height by then, updateVisibleItems returns and the collapsed list stays empty.
     */
    Runnable collapseRunnable = new Runnable() {
        @Override
        public void run() {
            updateVisibleItems(ListMode.Less);
            handler.removeCallbacks(collapseRunnable);
        }
    };


    @Override
    public void onFocusLost() {
        // no use here
    }

    public enum ListMode {More, Less}

    /**
     * Drops focus from the search field while still letting a touch refocus it, then hides the
     * soft keyboard for the field's window. It needs searchEdit and an attached activity.
     */
    private void hideKeyboard() {
        searchEdit.setFocusable(false);
        searchEdit.setFocusableInTouchMode(true);
        InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
    }

    /**
     * The parameter hides the field, so the loop reads the group's list and fills this.servers.
     * The field is cleared first so that switching groups does not add to the old servers.
     */
    private void filterMonitoredServers(List<Server> servers) {
        this.servers.clear();
        for (Server s : servers) {
            if (s.monitoringEnabled)
                this.servers.add(s);
        }
    }

    @SuppressLint("All")
    private void updateVisibleItems(ListMode mode) {

        // Before layout the height is 0. In that case visibleItems keeps its old rows, and
        // listHeight is not captured.
        if (listView == null || listView.getHeight() <= 0)
            return;

        if (listHeight == 0)
            listHeight = listView.getHeight();

        visibleItems.clear();

        // Expanded state overrides a Less request. String.contains makes the search a
        // case-sensitive substring match on the row key, and empty text shows every row.
        if (mode == ListMode.More || expanded) {
            if (searchEdit == null || searchEdit.getText().toString().equals("")) {

                visibleItems.addAll(allItems);
            } else {
                for (FilterEntry i : allItems) {
                    if (i.getKey().contains(searchEdit.getText().toString()))
                        visibleItems.add(i);
                }
            }

        } else {
            // getResources below needs an attached context, so a detached or destroyed activity
            // stops the refill here.
            if (getActivity() == null || getActivity().isDestroyed())
                return;

            // Limit the rows to max list height on screen
            float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());
            // Rows are counted as 40 dp each. For example, at density 2.0 px is 80, and a 700 px
            // list gives (int) 8.75 = 8 rows. The count is capped at allItems.size(), and search
            // text is ignored in this mode.
            int max_visible_count = (int) (listHeight / px);
            if (max_visible_count > allItems.size())
                max_visible_count = allItems.size();

            visibleItems.addAll(allItems.subList(0, max_visible_count));

            // With 20 rows and room for 8, the banner reads "You are viewing 8 of 20 results"; it
            // is hidden when all rows fit.
            if (max_visible_count < allItems.size()) {
                resultsCountText.setVisibility(View.VISIBLE);
                resultsCountText.setText("You are viewing " + max_visible_count + " of " + allItems.size() + " results");
            } else {
                resultsCountText.setVisibility(View.GONE);
            }
        }

        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    /**
     * Rebuilds alarms from sectionItems by casting each section item to Alarm, which throws
     * ClassCastException for any other item type. Before onCreateView, statusModel is null, so
     * only the list is refilled, and the model built later over the same list sees it.
     */
    private void refreshStatusModel() {
        if (sectionItems == null || alarms == null)
            return;

        alarms.clear();
        for (SectionListItem s : sectionItems) {
            alarms.add((Alarm) s.getItem());
        }

        if (statusModel != null) {
            statusModel.updateAlarms(alarms);
            chartController.bindModel(statusModel);
        }
    }

    /**
     * Does nothing until onCreateView has created statusModel. buildRows fills allItems for the
     * given category.
     */
    private void applyFilter(String category) {
        if (statusModel == null)
            return;

         /* Apply the Alarm Group filter */
        statusModel.buildRows(allItems, servers, category);

        // Keeps the mode in line with the panel now shown, so that a category change does not
        // collapse an expanded list.
        if (expanded)
            updateVisibleItems(ListMode.More);
        else
            updateVisibleItems(ListMode.Less);

        if (adapter != null)
            adapter.notifyDataSetChanged();
    }


    @SuppressLint("All")
    private void updateConnectionSummary() {
        if (getActivity() == null || getActivity().isDestroyed())
            return;
        // Needs statusModel, so it must not run before onCreateView has built the model.
        ServerAvailabilityCounts c = statusModel.applyStatuses(servers);

        // With no counted servers, the earlier labels and chart are left as they are, and no
        // division by zero takes place.
        if (c.getTotal() == 0)
            return;

        List<ArcSegment> pieData = new ArrayList<>();
        // now are computing angle
        int angle2 = (int) ((c.getUnavailableCount() / (float) servers.size()) * 360);
        int angle3 = (int) ((c.getUnknownCount() / (float) servers.size()) * 360);

        // The Ok label gets the unavailable count and the Warn label gets the unknown count. The
        // total label shows their sum over all servers, for example "3/10".
        connectionsOkText.setText("" + c.getUnavailableCount());
        connectionsWarnText.setText("" + c.getUnknownCount());
        connectionsTotalText.setText("" + (c.getUnknownCount() + c.getUnavailableCount()) + "/" + servers.size());


        // Now creating the data array
        pieData.add(new ArcSegment(angle2, PriorityHelper.getPriorityColor(5)));
        pieData.add(new ArcSegment(angle3, getResources().getColor(R.color.alert_unknown_color)));

        pieData.add(new ArcSegment((360 - angle2 - angle3), PriorityHelper.getPriorityColor(1)));

        // This is calling every time to redraw the chart
        donutChart.setControlViewDataList(pieData);
    }

    @Override
    public void onSearchTextChanged(String filter) {
        // The collapsed list ignores search text, so only the expanded list is filtered again.
        if (expanded)
            updateVisibleItems(ListMode.More);
    }

    @SuppressLint("All")
    public void loadCategory(String category, boolean alwaysExpanded) {

        // get the alarm sections for the given group
        sectionItems = DataEngineModel.getInstance().getAlarmSectionsForGroup(category);
        // If we got nothing from the group, default to All
        if (sectionItems == null)
            sectionItems = DataEngineModel.getInstance().getAlarmSectionsForGroup("All");
        refreshStatusModel();

        // This local variable hides the field; filterMonitoredServers copies its monitored entries
        // into the field.
        List<Server> servers = DataEngineModel.getInstance().getServersInGroup(category);
        if (servers == null)
            servers = DataEngineModel.getInstance().getServersInGroup("All");
        filterMonitoredServers(servers);

        if (connectionsText != null)
            connectionsText.setText("Connections (" + this.servers.size() + ")");

        // reset back to small list
        if (!alwaysExpanded) {
            expanded = false;
            if (expandToggle != null) {
                expandToggle.setBackgroundResource(R.drawable.up);
                normalPanel.setVisibility(View.VISIBLE);
                normalFooter.setVisibility(View.VISIBLE);
                expandedPanel.setVisibility(View.GONE);
            }
        }
        applyFilter(this.category);
        if (statusModel != null)
            statusModel.refreshStatuses();
    }

    /**
     * Dereferences categoryText, so it may only be called once the view has been created.
     */
    public void setCategory(String category) {
        this.category = category;
        categoryText.setText(category);
        applyFilter(category);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.textViewCategory: {
                Intent intent = new Intent(getActivity(), AlarmCategoryActivity.class);
                intent.putExtra("currentCategory", categoryText.getText().toString());
                // Started through the activity, so result code 123 arrives in the activity's
                // onActivityResult and not in this fragment's.
                getActivity().startActivityForResult(intent, 123);
                break;
            }
            // The search text is cleared before the list is refilled, so each mode change starts
            // unfiltered.
            case R.id.expandToggle: {
                if (expanded == false) {
                    expanded = true;
                    resultsCountText.setVisibility(View.GONE);
                    searchEdit.setText("");
                    updateVisibleItems(ListMode.More);
                    expandToggle.setBackgroundResource(R.drawable.down);
                    normalPanel.setVisibility(View.GONE);
                    normalFooter.setVisibility(View.GONE);
                    expandedPanel.setVisibility(View.VISIBLE);
                } else {
                    expanded = false;
                    searchEdit.setText("");
                    updateVisibleItems(ListMode.Less);
                    expandToggle.setBackgroundResource(R.drawable.up);
                    normalPanel.setVisibility(View.VISIBLE);
                    normalFooter.setVisibility(View.VISIBLE);
                    expandedPanel.setVisibility(View.GONE);
                    // The keyboard is hidden only when collapsing, because the search field sits
                    // in the expanded panel.
                    hideKeyboard();
                }
                break;
            }
        }
    }

    @SuppressLint("All")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is built once and the cached rootView is returned on later calls. Inflating
        // with a null parent means no layout parameters are taken from the container.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.server_list_view, null);
            donutChart = rootView.findViewById(R.id.circle_chart);

            connectionsOkText = rootView.findViewById(R.id.textViewConnectionOkText);
            connectionsWarnText = rootView.findViewById(R.id.textViewConnectionWarnText);
            connectionsTotalText = rootView.findViewById(R.id.textViewConnectionTotalText);
            connectionsText = rootView.findViewById(R.id.textViewConnections);

            normalPanel = rootView.findViewById(R.id.panelCategory);
            normalFooter = rootView.findViewById(R.id.panel_footer);
            rootView.findViewById(R.id.panelCriticalColor).setBackgroundColor(PriorityHelper.getPriorityColor(5));
            resultsCountText = rootView.findViewById(R.id.TotalResultsTextwhite);


            rootView.findViewById(R.id.expandToggle).setOnClickListener(this);
            rootView.findViewById(R.id.textViewCategory).setOnClickListener(this);
            // The field holds the arrow view whose background flips between up and down, while the
            // click listener sits on the expandToggle view.
            expandToggle = rootView.findViewById(R.id.expandArrow);

            listView = rootView.findViewById(R.id.classListView);
            listView.setOnItemClickListener(this);

            categoryText = rootView.findViewById(R.id.categoryName);

            expandedPanel = rootView.findViewById(R.id.clExpandedPanel);

            // The adapter exists before applyFilter runs below, so its notifications reach the
            // list.
            adapter = new ListItemAdapter(getActivity(), visibleItems);
            listView.setAdapter(adapter);

            chartController = new CircleChartController(this, rootView);
            // Built over the alarms field so in-place refills in refreshStatusModel reach it.
            statusModel = new ServerStatusModel(alarms, this);
            // The model must exist before applyFilter, which returns early while statusModel is
            // null.
            statusModel.refreshStatuses();
            chartController.bindModel(statusModel);
            // Shows the server count if loadCategory ran before the view existed.
            if (servers != null)
                connectionsText.setText("Connections (" + servers.size() + ")");
            // At this point the list is not laid out, so updateVisibleItems returns;
            // collapseRunnable fills the rows later.
            applyFilter(category);
            updateConnectionSummary();

            searchEdit = rootView.findViewById(R.id.fieldFilterString);
            searchEdit.setOnAutoSearchListener(this);
            // searchEdit is assigned on the line above, which hideKeyboard needs.
            hideKeyboard();

            searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    hideKeyboard();
                    // Returning false lets the editor's default action handling continue after the
                    // keyboard is hidden.
                    return false;
                }
            });


            // fill the collapsed list once the list view has been laid out
            handler.postDelayed(collapseRunnable, 250);

        }

        return rootView;
    }


    /**
     * List item clicked
     */
    @Override
    public void onItemClick(AdapterView<?> l, View v, int position, long id) {
        // position indexes visibleItems, the list the adapter shows.
        FilterEntry i = visibleItems.get(position);
        Intent intent = new Intent(getActivity(), HomePageActivity.class);
        intent.putExtra(getString(R.string.intent_alarm), i.getKey());
        intent.putExtra(getString(R.string.intent_connection_title), i.getTitle());


        // The row title is the lookup key. If no server matches, the intent built so far is
        // dropped and nothing starts.
        Server server = DataEngineModel.getInstance().getServer(i.getTitle());
        if (server == null)
            return;
        intent.putExtra("connectionType", server.getConnectionTypeString());
        intent.putExtra("diagnosticServerId", server.diagnosticServerId);

        intent.putExtra("dsType", server.dsType);
        intent.putExtra("statusSeverity", server.statusSeverity);
        intent.putExtra("statusHighestSeverityLevel", server.getHighestSeverityLevel(true));
        intent.putExtra("monitoringEnabled", server.monitoringEnabled);
        startActivity(intent);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Needs searchEdit, which onCreateView sets.
        hideKeyboard();
    }

    @Override
    public void update(String methodName, Object obj) {
        // The method name and payload are ignored; every notification redraws the whole summary.
        updateConnectionSummary();
    }

    @Override
    public void updateException(HttpRequestException ex) {

    }

}
