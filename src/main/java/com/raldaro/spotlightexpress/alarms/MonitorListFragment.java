package com.raldaro.spotlightexpress.alarms;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.raldaro.spotlightexpress.R;
import com.raldaro.spotlightexpress.activity.HomePageActivity;
import com.raldaro.spotlightexpress.activity.HomePageControlDetailsActivity;
import com.raldaro.spotlightexpress.adapter.DataItemAdapter;
import com.raldaro.spotlightexpress.fragment.model.listitems.AlarmItem;
import com.raldaro.spotlightexpress.fragment.model.listitems.BaseItem;
import com.raldaro.spotlightexpress.fragment.model.listitems.SeverityItem;
import com.raldaro.spotlightexpress.fragment.model.listitems.ServerDetailModel;
import com.raldaro.spotlightexpress.fragment.model.listitems.ValueItem;
import com.raldaro.spotlightexpress.fragment.model.listitems.ViewItem;
import com.raldaro.spotlightexpress.fragment.model.metrics.DiskMetrics;
import com.raldaro.spotlightexpress.fragment.model.TrendViewModel;
import com.raldaro.spotlightexpress.fragment.model.ViewData;
import com.raldaro.spotlightexpress.http.parse.MonitorModel;
import com.raldaro.spotlightexpress.model.DataEngineModel;
import com.raldaro.spotlightexpress.model.Server;
import com.raldaro.spotlightexpress.usage.UsageTracker;
import com.raldaro.spotlightexpress.util.DataArrayUtil;
import com.raldaro.spotlightexpress.util.PriorityHelper;
import com.raldaro.spotlightexpress.util.StringUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * Shows a server's monitor rows (ServerDetailModel) in a ListView. Tapping a row expands or
 * collapses it, and tapping a child item opens HomePageControlDetailsActivity. Usage timers and
 * sessions are recorded through UsageTracker.
 */
public class MonitorListFragment extends Fragment implements
        AdapterView.OnItemClickListener {

    protected String displayName;

    protected String connectionId;

    protected int statusSeverity;

    protected int highestSeverity;

    protected Server server;

    protected DataEngineModel dataEngine = DataEngineModel.getInstance();

    protected ListView listView;

    public DataItemAdapter adapter = null;

    protected List<BaseItem> items = new LinkedList<BaseItem>();
    protected View rootView = null;
    private UsageTracker usageTracker = UsageTracker.getInstance();
    private UUID selectedUuid;
    private String selectedKey;

    private UUID overviewUuid;
    private String overviewKey;

    public enum DisplayMode {
        ALARM, GRAPH
    }


    /*
     * Return a standard intent pre-loaded with basic server and item information.
     */
    private Intent buildDetailIntent(BaseItem item) {
        // The extras are renamed on the way out: the item's text becomes "columnName", its count
        // "Severity", its key "itemTitle", its tags "alarmMark", its subtext "helpFileName" and
        // its unit "filterKey".
        Intent i = new Intent(getActivity(), HomePageControlDetailsActivity.class);

        i.putExtra("displayName", displayName);
        i.putExtra("connectionId", connectionId);
        i.putExtra("columnName", item.getText());
        i.putExtra("Severity", item.getCount());
        i.putExtra("itemTitle", item.getKey());
        i.putExtra("alarmMark", item.getTags());
        i.putExtra("helpFileName", item.getSubtext());
        i.putExtra("filterKey", item.getUnit());
        // When the fragment is detached, getActivity() is null and "observationTime" is left out
        // of the intent.
        HomePageActivity homePageActivity = ((HomePageActivity) getActivity());
        if (homePageActivity != null) {
            i.putExtra("observationTime", homePageActivity.getObservationTime());
        }
        return i;
    }

    private void startItemSessions(Collection<BaseItem> collection, DisplayMode displayMode) {
        for (BaseItem item : collection) {
            // GRAPH mode touches only ViewItems, and ALARM mode touches every other item.
            // endItemSessions uses the same filter, so each session started here is also the one
            // ended there.
            if((displayMode == DisplayMode.GRAPH && !(item instanceof ViewItem)) ||
                    (displayMode == DisplayMode.ALARM && item instanceof ViewItem)) {
                continue;
            }
            // The session UUID is stored on the item so that endItemSessions can end that same
            // session later.
            item.setUuid(usageTracker.startFeatureSession(item.getKey()));
        }
    }

    private void endItemSessions(Collection<BaseItem> collection, DisplayMode displayMode) {
        for (BaseItem item : collection) {
            if((displayMode == DisplayMode.GRAPH && !(item instanceof ViewItem)) ||
                    (displayMode == DisplayMode.ALARM && item instanceof ViewItem)) {
                continue;
            }
            usageTracker.endFeatureSession(item.getUuid(), item.getKey());
        }
    }

    protected void addVirtualizationItem(Server server, ServerDetailModel model) {
        // A server with a hosted-by relation gets an alarm-history row. Otherwise it gets a metric
        // row whose data key depends on whether the fragment's own server is SQL Server.
        if (server != null && dataEngine.hasHostedByRelation(server.getId())) {
            addAlarmHistoryItem("Virtualization", model,
                    "sqlserver_component_virtualizationoverhead.html",
                    "dispatchCpuWaitTime");
        } else {
            String key = this.server.isSQLServer() ? "virtualizationOverhead"
                    : "virtualOverhead";
            addMetricItem("Virtualization", model,
                    "sqlserver_component_virtualizationoverhead.html", key);
        }
    }

    protected void deselectOthers(ServerDetailModel activeModel) {
        for (int i = 0; i < getItems().size(); i++) {
            ServerDetailModel model = getItems().get(i);

            // Models are matched by hashCode. Any model whose hash equals the active model's keeps
            // its state, so the active one is never cleared here.
            if (activeModel.hashCode() != model.hashCode()) {
                // This model was not selected so deselect it.
                this.getItems().get(i).setActive(false);

                // Refresh the view so the other items are visible
                this.getItems().get(i).setVisible(true);
            }
        }


    }

    protected void addAlarmHistoryItem(String alarmTypeStr, ServerDetailModel model,
                                       String helpFileName, String key) {
        addAlarmEntry(alarmTypeStr, model,
                helpFileName, key, AlarmItem.ItemType.ALARM_HISTORY);

    }

    protected void addAlarmItem(String alarmTypeStr, ServerDetailModel model,
                                String helpFileName, String key) {
        addAlarmEntry(alarmTypeStr, model,
                helpFileName, key, AlarmItem.ItemType.ALARM);
    }

    /**
     * Ranks sort the item kinds: alarm entries 2, CPU 3, graph 4, metric 5. The value is a 1-based
     * position taken before insertion, so a model holding 3 items gives the new one 4. Reusing a
     * key replaces the earlier item, but the value still counts it, for example 4 rather than 3.
     */
    protected void addAlarmEntry(String alarmTypeStr, ServerDetailModel model,
                                 String helpFileName, String key, AlarmItem.ItemType type) {
        // Create the new alarm item.
        AlarmItem addItem = new AlarmItem();

        // Fill out the model's component title (the type of alarm)
        addItem.setKey(alarmTypeStr);

        // Give the model a rank so we can sort it with others.
        addItem.setRank(2);

        // Set the text of the alarm item which is used as the basis for getting
        // the data
        addItem.setText(key);

        // Set this item's type
        addItem.setType(type);

        addItem.onUpdate(model.getId());

        // Set the help file name.
        addItem.setSubtext(helpFileName);

        // Assign this item's index.
        addItem.setValue(model.getItems().size() + 1);

        // Assign the item to the hash so the data engine can find the model.
        model.getItems().put(key, addItem);

        // Set the status severity of the main server
        if (alarmTypeStr.equalsIgnoreCase("Status")) {
            // The count comes from statusSeverity, while the label comes from highestSeverity, and
            // the two can differ.
            addItem.setCount(statusSeverity);
            addItem.setName(PriorityHelper.getPriorityName(highestSeverity));
        }
    }

    /**
     * The icon drawable id is passed through setSeverityCount. Rank 3 places CPU after alarm
     * entries and before graphs.
     */
    protected void addCpuItem(ServerDetailModel model, String helpFileName,
                              String key) {
        // Create CPU Item.

        SeverityItem addItem = new SeverityItem();

        // Give the model a rank so we can sort it with others.
        addItem.setRank(3);

        // Give the item a title.
        addItem.setKey("CPU Usage");

        // Set the icon of the item.
        addItem.setSeverityCount(R.drawable.ic_priority_high);

        // Set the text of the item which is used as the basis for getting
        // the data
        addItem.setText(key);

        addItem.onUpdate(model.getId());

        // Set the help file name.
        addItem.setSubtext(helpFileName);

        // Assign this item's index.
        addItem.setValue(model.getItems().size() + 1);

        // Assign the item to the hash so the data engine can find the model.
        model.getItems().put(key, addItem);
    }

    protected void addGraphItem(String alarmTypeStr, String unit,
                                ServerDetailModel model, String helpFileName, String key) {
        // Create the new graph item.
        ViewItem addItem = new ViewItem();

        // Fill out the model's component title
        addItem.setKey(alarmTypeStr);

        //fill out model's components unit
        addItem.setLabel(unit);

        // Give the model a rank so we can sort it with others.
        addItem.setRank(4);

        // Set the text of the item which is used as the basis for getting
        // the data
        addItem.setText(key);

        addItem.onUpdate(model.getId());

        // Set the help file name.
        addItem.setSubtext(helpFileName);

        // Assign this item's index.
        addItem.setValue(model.getItems().size() + 1);

        // Assign the item to the hash so the data engine can find the model.
        model.getItems().put(key, addItem);

    }

    protected void addHistoryItem(String alarmTypeStr,
                                  ServerDetailModel model, String helpFileName, String key) {
        addAlarmEntry(alarmTypeStr, model,
                helpFileName, key, AlarmItem.ItemType.ALARM_HISTORY);
    }

    protected void addMetricItem(String alarmTypeStr,
                                 ServerDetailModel model, String helpFileName, String key) {
        ValueItem addItem = new ValueItem();

        // Fill out the model's component title
        addItem.setKey(alarmTypeStr);

        // Give the model a rank so we can sort it with others.
        addItem.setRank(5);

        // Set the text of the item which is used as the basis for getting
        // the data
        addItem.setText(key);

        addItem.onUpdate(model.getId());

        // Set the help file name.
        addItem.setSubtext(helpFileName);

        // Assign this item's index.
        addItem.setValue(model.getItems().size() + 1);
        // Virtualization metrics are added to the model but marked hidden.
        if (alarmTypeStr.equalsIgnoreCase("Virtualization")) {
            addItem.setHighlighted(true);
        }

        // Assign the item to the hash so the data engine can find the model.
        model.getItems().put(key, addItem);


    }

    /**
     * Returns the adapter's live list, so additions show up in the list. Before setupListView
     * creates the adapter, this returns a fresh empty list and anything added to it is dropped.
     */
    public List<ServerDetailModel> getItems() {
        List<ServerDetailModel> models = null;
        if (adapter != null) {
            models = adapter.serverItems;
        }
        if (models != null) {
            return models;
        }
        return new ArrayList<ServerDetailModel>();
    }

    /*
     * Open up a page which shows help for the current control.
     */
    protected void openAlarmHelp(AlarmItem item) {
        Intent i = buildDetailIntent(item);

        // If the column has a alarm then show the alarm details.
        if (item.hasTags()) {
            i.putExtra("show", "alarm_help");

        } else {
            i.putExtra("show", "help");

        }

        // A "status" item always opens the alarm page, overriding the choice made from its tags.
        if (item.getText().toLowerCase(Locale.getDefault()).equals("status"))
            i.putExtra("show", "alarm");

        startActivity(i);
    }

    protected void openHistoryHelp(String unit, BaseItem item) {

        Intent i = buildDetailIntent(item);
        i.putExtra("unit", unit);
        if (item.hasTags()) {
            i.putExtra("show", "alarm_history_help");

        } else {
            i.putExtra("show", "history_help");

        }

        startActivity(i);

    }

    /**
     * Call saveSelection first. Otherwise the previous timer's UUID is overwritten without being
     * stopped.
     */
    protected void selectKey(String key) {
        selectedKey = key;
        selectedUuid = usageTracker.startTimer(key);
    }

    protected void saveSelection() {
        if(selectedUuid != null) {
            usageTracker.stopTimer(selectedUuid, selectedKey);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view is inflated and populated only once. Later calls reuse the same rootView and
        // items.
        if (rootView == null) {
            View view = inflater.inflate(R.layout.fragment_monitor_list, container,
                    false);
            this.rootView = view;
            setupListView(this.rootView);
            // Arguments must be read before populateItems, because subclasses use connectionId and
            // the severities while building items.
            readArguments();
            populateItems();
            adapter.rebuildItems();
            adapter.notifyDataSetChanged();
        }
        // Remove the view from its parent if it already has one.

        ViewGroup parent = (ViewGroup) rootView.getParent();
        // A View can have only one parent. Reusing rootView without detaching it would throw when
        // the new container adds it.
        if (parent != null) {
            parent.removeView(rootView);
        }

        // Monitor and trend data are reapplied on every call, including when the cached view is
        // reused.
        applyMonitorModel();
        applyDataModel();
        return rootView;
    }

    protected void populateItems() {
        // Overridden by subclasses to add their items.
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops any timers still running so no usage time is left open after the fragment is
        // destroyed.
        if (selectedUuid != null) {
            usageTracker.stopTimer(selectedUuid,
                    selectedKey);
        }
        if (overviewUuid != null) {
            usageTracker.stopTimer(overviewUuid,
                    overviewKey);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        BaseItem item = (BaseItem) adapter.getItem(position);
        if (item instanceof ServerDetailModel) {
            if (item instanceof DiskMetrics &&
                    !((DiskMetrics) item).isLoaded()) {
                //Do not allow disks to be expanded if in a state where
                //disks are not loaded.
                return;
            }
            ServerDetailModel model = (ServerDetailModel) item;
            // This is captured before deselectOthers runs. Tapping an expanded row collapses it,
            // and tapping a collapsed row expands it.
            boolean willShow = !model.isActive();

            // Deselect all the other items.
            deselectOthers(model);

            if (willShow) {
                // Stop the previous selection's timer before starting the timer for this model.
                saveSelection();
                selectKey(model.getId());
                model.setActive(true);
                // Load the sample if we need to.
                refreshSelection(false);
            } else {
                model.setActive(false);
                saveSelection();
            }
            // Rebuild the flattened rows so that expanded children appear or disappear.
            adapter.rebuildItems();
        } else if (item instanceof AlarmItem) {
            AlarmItem alarm = (AlarmItem) item;

            if (alarm.getType() == AlarmItem.ItemType.ALARM) {
                // Open up a page which shows help for the current
                // control.
                openAlarmHelp(alarm);

            } else {
                openHistoryHelp("", alarm);
            }
        } else if (item instanceof ViewItem) {
            ViewItem viewItem = (ViewItem) item;
            ViewData viewData = viewItem.getData();
            String dataArray = null, dataUnit = null;
            long timeStamp = 0;
            if (viewData != null) {
                // The graph data travels as JSON in the intent. Without view data, no "data" extra
                // is sent and the timestamp is "0".
                dataArray = new Gson().toJson(DataArrayUtil.toSerializable(viewData.getDataArray()));
                dataUnit = viewData.getUnit();
                timeStamp = viewData.getCurTime();
            }
            openGraphHistory(dataArray, dataUnit, String.valueOf(timeStamp), viewItem);
        } else if (item instanceof ValueItem) {
            ValueItem valueItem = (ValueItem) item;
            String dataSetUnit = valueItem.floatUnit;
            // A unit of GB is passed on as MB.
            dataSetUnit = dataSetUnit != null && dataSetUnit.equalsIgnoreCase("GB") ? "MB" : dataSetUnit;

            openHistoryHelp(dataSetUnit, valueItem);
        }
    }

    // For graph data
    protected void openGraphHistory(String dataArray, String dataUnit, String timeStamp, BaseItem item) {

        Intent i = buildDetailIntent(item);
        i.putExtra("timestamp", timeStamp);
        i.putExtra("unit", dataUnit);

        if (item.hasTags()) {
            i.putExtra("show", "alarm_history_help");

        } else {
            i.putExtra("show", "history_help");

        }
        // An empty serialized array is treated the same as no data.
        if (dataArray != null && !"".equals(dataArray)){
            i.putExtra("data", dataArray);
        }

        startActivity(i);
    }

    public void readArguments() {
        Bundle args;
        args = getArguments();
        // Requires the fragment to have been given arguments, because getArguments() is used
        // without a null check.
        displayName = args.getString("displayName");
        connectionId = args.getString("connectionId");

        // The data engine's server, with its type and host; the id alone when it is unknown.
        server = dataEngine.getServer(connectionId);
        if (server == null) {
            server = new Server();
            server.setId(connectionId);
        }
        // Both severities default to 0 when the argument is absent.
        statusSeverity = args.getInt("statusSeverity");
        highestSeverity = args.getInt("statusHighestSeverityLevel");
        String connectionTypeString = args.getString("connectionType");
        if (connectionTypeString != null) {
            // Spaces are removed before normalizing, so a connection type like "A B" is passed on
            // as "AB" with an "OverView" prefix. With no connection type there is no overview
            // timer.
            overviewKey = "OverView" +
                    StringUtils.normalizeName(connectionTypeString.replace(" ",
                            ""));
            overviewUuid = usageTracker.startTimer(overviewKey);
        }
    }

    protected void setupListView(View view) {
        listView = (ListView) view.findViewById(R.id.monitor_list);
        // The adapter is built on the same items list that this fragment holds.
        adapter = new DataItemAdapter(getActivity(), items);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    public void clearItemCache(DisplayMode displayMode) {
        // Only these two fragments track per-item sessions. For any other subclass, this call and
        // reloadItems do nothing.
        if (this instanceof SqlServerComponentsFragment ||
                this instanceof WindowsComponentListFragment) {
            for (ServerDetailModel model : getItems()) {
                endItemSessions(model.getItems().values(), displayMode);
            }
        }
    }

    public void reloadItems(DisplayMode displayMode) {
        if (this instanceof SqlServerComponentsFragment ||
                this instanceof WindowsComponentListFragment) {
            // All sessions are cleared before new ones are started, so reloading never leaves
            // duplicates open.
            usageTracker.clearSessions();
            for (ServerDetailModel model : getItems()) {
                startItemSessions(model.getItems().values(), displayMode);
            }
        }
    }

    public void applyMonitorModel() {
        List<ServerDetailModel> detailModels = getItems();
        HomePageActivity monitorActivity = ((HomePageActivity) getActivity());
        // Does nothing while detached or before the host activity has a monitor model.
        if (monitorActivity == null) {
            return;
        }
        MonitorModel model = monitorActivity.getMonitorModel();
        if (model == null) {
            return;
        }
        for (ServerDetailModel detailModel : detailModels) {
            detailModel.applyMonitorModel(model);
        }
    }

    public void applyDataModel() {
        List<ServerDetailModel> detailModels = getItems();
        HomePageActivity monitorActivity = ((HomePageActivity) getActivity());
        if (monitorActivity == null) {
            return;
        }
        TrendViewModel.ViewDataMap viewDataMap = monitorActivity.getTrendData();
        if (viewDataMap == null) {
            return;
        }
        for (ServerDetailModel detailModel : detailModels) {
            detailModel.updateViewData(viewDataMap);
        }
    }

    public void refreshSelection(boolean forceLoad) {
        for (int i = 0; i < getItems().size(); i++) {
            ServerDetailModel serverModel = getItems().get(i);
            // With forceLoad, every model loads its sample, not only the expanded one.
            if (serverModel.isActive() || forceLoad) {
                // Active or forced - load the sample.
                serverModel.loadSampleIfOffline();
            }
        }
    }


}
