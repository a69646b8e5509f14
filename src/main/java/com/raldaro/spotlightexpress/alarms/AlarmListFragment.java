/*
 * Shows alarms in a pinned-header swipe list, filtered by a category prefix and a search text,
 * then grouped and sorted by the stored preferences. refresh picks the data source from the host
 * activity. A HomePageActivity host reads one connection's server through loadServerAlarms; other
 * tab hosts reuse the sections chosen by setSection through refreshSections. Both paths filter
 * through addIfMatches into alarms, then applyFilters hands that list to regroup, which builds the
 * groups and passes them to adapter.rebuild. serverById is shared state: indexServers must fill it
 * before regrouping so that server grouping can fold related servers into their parent.
 * onCreateView must run first, because the adapter and list view it creates are what every later
 * call draws into.
 */
package com.raldaro.spotlightexpress.alarms;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.raldaro.listview.menu.SwipeMenu;
import com.raldaro.listview.menu.SwipeMenuCreator;
import com.raldaro.listview.menu.SwipeMenuItem;
import com.raldaro.listview.menu.SwipeMenuLayout;
import com.raldaro.listview.menu.SwipeMenuListView;
import com.raldaro.spotlightexpress.R;
import com.raldaro.spotlightexpress.activity.AcknowledgeActivity;
import com.raldaro.spotlightexpress.activity.AlarmDetailMainActivity;
import com.raldaro.spotlightexpress.activity.AlarmSortActivity;
import com.raldaro.spotlightexpress.activity.BaseActivity;
import com.raldaro.spotlightexpress.activity.HomePageActivity;
import com.raldaro.spotlightexpress.activity.HomePageControlDetailsActivity;
import com.raldaro.spotlightexpress.activity.SnoozeAlarmActivity;
import com.raldaro.spotlightexpress.activity.TabBaseActivity;
import com.raldaro.spotlightexpress.adapter.AlarmListAdapter;
import com.raldaro.spotlightexpress.adapter.SectionListAdapter;
import com.raldaro.spotlightexpress.fragment.model.AlarmListGroup;
import com.raldaro.spotlightexpress.model.Alarm;
import com.raldaro.spotlightexpress.model.DataEngineModel;
import com.raldaro.spotlightexpress.model.SectionListItem;
import com.raldaro.spotlightexpress.model.Server;
import com.raldaro.spotlightexpress.util.ListSorter;
import com.raldaro.spotlightexpress.util.PreferenceStore;
import com.raldaro.spotlightexpress.util.ProductNames;
import com.raldaro.spotlightexpress.widget.PinnedHeaderListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Registers itself as the list's item click listener, so onItemClick handles both opening an alarm
 * and toggling rows in selection mode.
 */
public class AlarmListFragment extends TrackedFragment implements AdapterView.OnItemClickListener {

	// Values of groupMode
	private static final int GROUPING_MODE_SERVER = 0;
	private static final int GROUPING_MODE_SEVERITY = 1;
	private static final int GROUPING_MODE_INSTANCE = 2;
	/**
	 * NONE puts every alarm into one group; loadSortPrefs falls back to it when no grouping
	 * preference is stored.
	 */
	private static final int GROUPING_MODE_NONE = 3;

	/**
	 * Made visible by setEmptyVisible(false) and hidden again when alarms are present.
	 */
	public LinearLayout emptyView;

	private PinnedHeaderListView listView;
	public AlarmListAdapter adapter;
	private SwipeRefreshLayout swipeRefresh;

	private View rootView;

	private View filterBar;
	private TextView filterText;
	private View clearFilterButton;

	private DataEngineModel dataModel = DataEngineModel.getInstance();

	/**
	 * 0 sorts each group's alarms by getLastRaised and 1 by getSeverity; any other value keeps the
	 * order in which fillGroup added them.
	 */
	private int sortMode = 0;
	/**
	 * Overwritten by loadSortPrefs in onCreateView, so this initial value only holds until the
	 * view exists.
	 */
	public int groupMode = GROUPING_MODE_SERVER;
	/**
	 * Stays null until setSection runs, and refreshSections does nothing while it is null.
	 */
	private List<SectionListItem> sections = null;

	/**
	 * Holds only the alarms that passed the filters; it is cleared and refilled on each load, and
	 * fillGroup reads it to fill every group.
	 */
	protected List<Alarm> alarms = new ArrayList<>();
	
	/**
	 * Set by a long press; while true, swipe menu actions are ignored and taps toggle selection
	 * instead of opening details.
	 */
	private boolean selecting = false;

	protected String searchQuery = "";
	/**
	 * An empty string in this field or in searchQuery means that filter is off; addIfMatches
	 * compares against "".
	 */
	protected String categoryFilter = "";

	/**
	 * Maps each indexed server's id to itself, and each related server's id to the indexed server
	 * that lists it, so alarms from related servers can group under that server.
	 */
	private Map<String, Server> serverById = new HashMap<>();

	/**
	 * First makes one empty group per distinct key found in data, then fills each group from the
	 * alarms field, then sorts the groups and their alarms. A repeated key just replaces the empty
	 * group, so each key ends up with one group.
	 */
	private void regroup(List<Alarm> data)
	{
		// adapter is created in onCreateView; before that, nothing is grouped.
		if (adapter == null) {
			return;
		}
		List<AlarmListGroup> groups = null;
		ListSorter<AlarmListGroup> sorter = new ListSorter<AlarmListGroup>();

		switch (groupMode)
		{
			case GROUPING_MODE_SERVER:
				HashMap<String, AlarmListGroup> serverMap = new HashMap<>();

				for (Alarm alarm : data)
				{
					String groupKey = alarm.getServerId();
					// Going through serverById means an alarm from a related server takes its
					// parent's id as the key, so its alarms land in the parent's group.
					Server server = serverById.get(alarm.getServerId());
					if (server != null)
						groupKey = server.id;

					if ( serverMap.get(groupKey) == null)
					{
						// The first alarm seen for a key sets the header: its display name and
						// server severity, or the indexed server's name and severity when the
						// server is known.
						String displayName = alarm.getDisplayName();
						int severity = alarm.getCurServerSeverity();
						if (server != null)
						{
							displayName = server.displayName;
							severity = server.currentSeverity();
						}

						// The header text carries the product name of the first alarm's server
						// technology after a "_Type=" suffix.
						putGroup(serverMap, groupKey, displayName + "_Type=" + ProductNames.getProductName(alarm.getServerTech()), severity);
					}
				}

				// fillGroup only adds alarms whose server is in serverById, so a key taken from an
				// unindexed server id yields a group with no alarms.
				groups =  new ArrayList<>(serverMap.values());

				populateGroups(groups);
				sorter.sortByFields(groups, "getDisplayName",null, "asc");
				break;

			case GROUPING_MODE_SEVERITY:
				HashMap<String, AlarmListGroup> severityMap = new HashMap<>();

				for (Alarm alarm : data)
				{
					if (severityMap.get(alarm.getServerName()) == null)
					{
						putGroup(severityMap, alarm.getSeverityName(), alarm.getSeverityName(), alarm.getSeverity());
					}
				}

				groups = new ArrayList<>(severityMap.values());

				populateGroups(groups);
				// Severity groups are ordered by getCurrentSeverity in descending order, not by
				// name.
				sorter.sortByFields(groups, "getCurrentSeverity", null, "desc");

				break;

			case GROUPING_MODE_INSTANCE:
				HashMap<String, AlarmListGroup> instanceMap = new HashMap<>();

				for (Alarm alarm : data)

				{
					if (instanceMap.get(alarm.getServerName()) == null)
					{
						// Instance groups carry no severity of their own, so each gets 0.
						putGroup(instanceMap, alarm.getDisplayName(), alarm.getDisplayName(), 0);
					}
				}

				groups = new ArrayList<>(instanceMap.values());

				populateGroups(groups);
				sorter.sortByFields(groups, "getDisplayName",null, "asc");
				break;

			case GROUPING_MODE_NONE:
				HashMap<String, AlarmListGroup> noneMap = new HashMap<>();

				for (Alarm alarm : data)
				{
					// Only the first alarm creates the single group; its product name goes into
					// the header. With no data, no group is made and groups stays empty.
					if (noneMap.get("Do Not Group") == null)
					{
						putGroup(noneMap, "Do Not Group", "Do Not Group_Type=" + ProductNames.getProductName(alarm.getServerTech()), alarm.getCurServerSeverity());
					}
				}

				groups = new ArrayList<>(noneMap.values());

				// There is at most one group here, so the groups are not sorted.
				populateGroups(groups);
				break;
		}
		// groups is still null only when groupMode is none of the four constants.
		if (groups == null) {
			return;
		}
		switch (sortMode)
		{
			case 0:
				sortGroupAlarms(groups, "getLastRaised");
				break;
			case 1:
				sortGroupAlarms(groups, "getSeverity");
				break;
		}

		adapter.rebuild(groups, groupMode);

		// The list is only switched to visible here; an empty result does not hide it.
		if (groups.size() > 0)
		{
			listView.setViewVisible(true);
		}
	}

	/**
	 * Rebuilds the map from scratch; a null list leaves it empty. An id already present keeps its
	 * first server. A related server that is not itself in the list is mapped to its parent, and a
	 * later parent overwrites an earlier one. For example, servers [A] with A relating to B give A
	 * to A and B to A.
	 */
	private void indexServers(List<Server> servers) {
		serverById.clear();
		if (servers == null) {
			return;
		}
		for (Server server : servers) {
			if (!serverById.containsKey(server.id)) {
				serverById.put(server.id, server);
			}

			List<Server> childServers = server.getRelatedServerList();
			for (Server childServer: childServers) {
				if (!servers.contains(childServer)) {
					serverById.put(childServer.id, server);
				}
			}
		}

	}
	
	/**
	 * The flag reads inverted from its use: false shows the empty view and true hides it.
	 */
	private void setEmptyVisible(boolean hasAlarms)
	{
		if (hasAlarms == false)
		{	
			emptyView.setVisibility(View.VISIBLE);

		}
		else
		{
			emptyView.setVisibility(View.GONE);
		}
	}
	
	private void populateGroups(List<AlarmListGroup> groups)
	{
		for (AlarmListGroup group : groups)
		{	

			fillGroup(group);
		}
	}
	
	/**
	 * Matches the search text as a case-insensitive substring of the display name, then the
	 * severity name, then the connection type, and stops at the first hit. Null fields are
	 * skipped. For example, the query "crit" matches the severity name "Critical".
	 */
	private boolean matchesSearch(Alarm alarm)
	{
		boolean include = false;
		
		if (alarm.getDisplayName() != null)
			if (alarm.getDisplayName().toLowerCase(Locale.getDefault()).contains(searchQuery.toLowerCase(Locale.getDefault())))
				include = true;
		
		if (alarm.getSeverityName() != null && include != true)
			if (alarm.getSeverityName().toLowerCase(Locale.getDefault()).contains(searchQuery.toLowerCase(Locale.getDefault())))
				include = true;
		
		if (alarm.getConnectionType() != null && include != true)
		if (alarm.getConnectionType().toLowerCase(Locale.getDefault()).contains(searchQuery.toLowerCase(Locale.getDefault())))
			include = true;
		
		
		return include;
	}
	
	/**
	 * Sorts each group's alarm list in place in descending order of the named getter; the group
	 * order itself is left as it is.
	 */
	private void sortGroupAlarms(List<AlarmListGroup> groups, String fieldName)
	{
		for (AlarmListGroup group : groups)
		{
			ListSorter<Alarm> sorter = new ListSorter<Alarm>();
			sorter.sortByFields(group.alarms, fieldName, null, "desc");
		}
	}
	
	/**
	 * Builds three menu items in a fixed order: snooze at index 0, a 1dp divider at 1 and
	 * acknowledge at 2. onMenuItemClick's index switch and the three-child check in setSwipeIcons
	 * both depend on this order.
	 */
	SwipeMenuCreator menuCreator = new SwipeMenuCreator() {
    	
        @Override
        public void create(SwipeMenu menu) {
        	
            SwipeMenuItem openItem = new SwipeMenuItem(
                    getActivity());
            openItem.setBackground(new ColorDrawable(Color.rgb(0x30, 0x30,
                    0x2F))); //0x8F, 0x91, 0x94 - text color
            // Widths are given in dp and converted with dpToPx so the buttons keep their size
            // across screen densities.
            openItem.setWidth(dpToPx(100));
            // set a icon
            openItem.setIcon(R.drawable.menu_snooze);
            
            openItem.setTitle("Snooze");
            openItem.setTitleSize(12);
            openItem.setTitleColor(Color.rgb(0x8F, 0x91,0x94));
            
            menu.addMenuItem(openItem);
            
            //Divider
            SwipeMenuItem divider = new SwipeMenuItem(
                    getActivity());
            divider.setBackground(new ColorDrawable(Color.rgb(0x5A, 0x5B,
                    0x5B)));
            divider.setWidth(dpToPx(1));
            
            menu.addMenuItem(divider);
            
            SwipeMenuItem deleteItem = new SwipeMenuItem(
                    getActivity());
            deleteItem.setBackground(new ColorDrawable(Color.rgb(0x30, 0x30,
                    0x2F)));
            deleteItem.setWidth(dpToPx(100));


            // set a icon
            deleteItem.setIcon(R.drawable.menu_checkmark);
            
            deleteItem.setTitle("Acknowledge");
            deleteItem.setTitleSize(12);
            deleteItem.setTitleColor(Color.rgb(0x8F, 0x91,0x94));
            
            menu.addMenuItem(deleteItem);
        }
    };
	
	/**
	 * Swaps the snooze and acknowledge icons on a row that is already built. It only acts when the
	 * menu has exactly the three children from menuCreator, and it expects each item's first child
	 * to be an ImageView.
	 */
	private void setSwipeIcons(SwipeMenuLayout layout, int openIconResource, int deleteIconResource)
	{
		LinearLayout menuView = layout.getMenuView();
		if (menuView != null && menuView.getChildCount() == 3)
		{
			View openItem = menuView.getChildAt(0);
			
			if (openItem instanceof LinearLayout)
			{
				View openIcon = ((LinearLayout)openItem).getChildAt(0);
				
				((ImageView)openIcon).setImageDrawable(getActivity().getResources().getDrawable(openIconResource));
			}
			
			View deleteItem = menuView.getChildAt(2);
			
			if (deleteItem instanceof LinearLayout)
			{
				View deleteIcon = ((LinearLayout)deleteItem).getChildAt(0);
				
				((ImageView)deleteIcon).setImageDrawable(getActivity().getResources().getDrawable(deleteIconResource));
			}
		}
	}
	
	/**
	 * Puts a new group with no alarms under the key, replacing any existing one; fillGroup adds
	 * the alarms later.
	 */
	private void putGroup(HashMap<String, AlarmListGroup> map, String groupKey, String headerText, int severity)
	{
		AlarmListGroup group = new AlarmListGroup();
		group.keyName = groupKey;
		group.displayName = headerText;
		group.currentSeverity = severity;
		map.put(groupKey, group);
	}
	
	/**
	 * Scales dp by the display density; for example, 100dp at density 2.0 gives 200px.
	 */
	private int dpToPx(int dp) {
        Resources r = getResources();
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, r.getDisplayMetrics());
    }

	/**
	 * Scans every filtered alarm once for each group, so the cost grows with groups times alarms.
	 * The match rule mirrors the key rule regroup used for the same groupMode.
	 */
	private void fillGroup(AlarmListGroup group) {
		for (Alarm alarm : alarms) {
			switch (groupMode) {

				case GROUPING_MODE_SERVER:
					// Alarms whose server is not in serverById join no group in server mode.
					Server server = serverById.get(alarm.getServerId());
					if (server != null && server.id.equals(group.keyName)) {
						group.alarms.add(alarm);
						group.incrementAlarmSeverityCount(alarm);
					}
					break;
				case GROUPING_MODE_SEVERITY:
					if (alarm.getSeverityName().equals(group.keyName)) {
						group.alarms.add(alarm);
						group.incrementAlarmSeverityCount(alarm);
					}
					break;

				case GROUPING_MODE_INSTANCE:
					if (alarm.getDisplayName().equals(group.keyName)) {
						group.alarms.add(alarm);
						group.incrementAlarmSeverityCount(alarm);
					}
					break;

				case GROUPING_MODE_NONE:

					group.alarms.add(alarm);
					group.incrementAlarmSeverityCount(alarm);
					break;
			}
		}
	}

	/**
	 * Reads the sort and grouping choices from the preference store. A missing value falls back to
	 * last-raised sort (mode 0) and no grouping (mode 3). A value that matches no known string
	 * leaves the current mode unchanged. The resolved strings, defaults included, are then passed
	 * to the host, which is expected to be an AlarmSortActivity.
	 */
	private void loadSortPrefs() {
		PreferenceStore store = PreferenceStore.getInstance(getActivity(), "SpotlightFrefsFile");
		String keyValue = store.getString(getString(R.string.key_setting_app_sortBy));
		String groupValue = store.getString(getString(R.string.key_setting_app_groupBy));

		if (keyValue == null) {
			keyValue = getString(R.string.value_setting_app_sort_last_raised);
			sortMode = 0;
		} else {
			if (keyValue.equals(getString(R.string.value_setting_app_sort_last_raised)))
				sortMode = 0;
			else if (keyValue.equals(getString(R.string.value_setting_app_sort_severity)))
				sortMode = 1;
		}

		if (groupValue == null) {
			groupValue = getString(R.string.value_setting_app_group_none);
			groupMode = GROUPING_MODE_NONE;
		} else {
			if (groupValue.equals(getString(R.string.value_setting_app_group_server)))
				groupMode = GROUPING_MODE_SERVER;
			else if (groupValue.equals(getString(R.string.value_setting_app_group_severity)))
				groupMode = GROUPING_MODE_SEVERITY;
			else if (groupValue.equals(getString(R.string.value_setting_app_group_instances)))
				groupMode = GROUPING_MODE_INSTANCE;
			else if (groupValue.equals(getString(R.string.value_setting_app_group_none)))
				groupMode = GROUPING_MODE_NONE;
		}

		AlarmSortActivity ca = (AlarmSortActivity) getActivity();
		if (ca != null) {
			ca.setSort(keyValue, groupValue);
		}
	}

	/**
	 * Refreshes at once. Before onCreateView, filterBar is null and the bar is shown later from
	 * categoryFilter when the view is built.
	 */
	public void setCategory(String category)
	{
		categoryFilter = category;
		refresh();
		if (filterBar != null)
		{
			filterBar.setVisibility(View.VISIBLE);
			filterText.setText(category);
		}
	}

	/**
	 * Does not refresh; the new mode applies on the next regroup.
	 */
	public void setGroupMode(int mode)
	{
		groupMode = mode;
	}
	
	public void setSortMode(int mode)
	{
		sortMode = mode;
	}
	
	public void setSearchQuery(String query)
	{
		searchQuery = query;
		refresh();
	}

	/**
	 * Hides the pull-to-refresh spinner; before the view exists, swipeRefresh is null and this
	 * does nothing.
	 */
	public void stopRefreshing()
	{
		if (swipeRefresh != null)
		{
			swipeRefresh.setRefreshing(false);
		}
	}
	
	/**
	 * Requires a HomePageActivity host; a null or empty connection id leaves the list as it is. It
	 * indexes only the current server, so alarms of its related servers group under it.
	 */
	private void loadServerAlarms() {
		String connectionId = ((HomePageActivity)getActivity()).connectionId;
		if (connectionId != null && !"".equals(connectionId)) {
			Server curServer = dataModel.getServer(connectionId);
			if (curServer != null && curServer.alarms != null) {
				indexServer(curServer);
				List<Alarm> alarms = curServer.getAllRelatedAlarmsList();
				this.alarms.clear();
				boolean hasAlarms = false;
				for (Alarm a: alarms) {
					addIfMatches(a);
					hasAlarms = true;
				}
				// The list counts as non-empty only when the server had alarms and either no
				// filter is active or something passed it. For example, 5 alarms with a search
				// that matches none shows the empty view.
				hasAlarms = ((searchQuery.equals("") && categoryFilter.equals("")) || this.alarms.size() != 0) && hasAlarms;
				setEmptyVisible(hasAlarms);
				applyFilters();
			} else {
				this.alarms.clear();
				setEmptyVisible(false);
			}
		}
	}

	
	/**
	 * Needs both setSection (for sections) and onCreateView (for listView); each section item is
	 * cast to Alarm. It uses the same empty-view rule as loadServerAlarms.
	 */
	public void refreshSections() {
		if (this.sections != null && this.listView != null) {
			alarms.clear();
			boolean hasAlarms = false;
			for (SectionListItem listItem : sections) {
				addIfMatches((Alarm) listItem.getItem());
				hasAlarms = true;
			}
			hasAlarms = ((searchQuery.equals("") && categoryFilter.equals("")) || alarms.size() != 0) && hasAlarms;
			setEmptyVisible(hasAlarms);
			applyFilters();
		}
	}

	/**
	 * Wraps one server in a list so indexServers treats it as the only top-level server.
	 */
	protected void indexServer(Server server) {
		List<Server> list = new ArrayList<>();
		list.add(server);
		indexServers(list);
	}

	/**
	 * The category filter is a case-insensitive prefix test on the alarm's category, and the
	 * search filter is applied only to alarms that pass it. For example, category "perf" keeps an
	 * alarm in category "Performance".
	 */
	protected void addIfMatches(Alarm alarm) {
		if (!categoryFilter.equals("")) {
			if (alarm.getCategory().toUpperCase(Locale.getDefault()).startsWith(categoryFilter.toUpperCase(Locale.getDefault()))) {
				if (!searchQuery.equals("")) {
					if (matchesSearch(alarm)) {
						alarms.add(alarm);
					}
				} else {
					alarms.add(alarm);
				}
			}
		} else {
			if (!searchQuery.equals("")) {
				if (matchesSearch(alarm)) {
					alarms.add(alarm);
				}
			} else {
				alarms.add(alarm);
			}
		}
	}
	
	/**
	 * An alarm cannot be acknowledged while it is snoozed, snoozing or already being acknowledged.
	 */
	public boolean canAcknowledge(Alarm alarm)
	{
		boolean canAcknowledge = true;

		if (alarm.getState() == Alarm.AlarmState.Snoozed || alarm.getState() == Alarm.AlarmState.Snoozing || alarm.getState() == Alarm.AlarmState.Acknowledging)
			canAcknowledge = false;
		
		return canAcknowledge;
	}
	
	/**
	 * An alarm cannot be snoozed while it is snoozing or snoozed.
	 */
	public boolean canSnooze(Alarm alarm)
	{
		boolean canSnooze = true;
		
		if (alarm.getState() == Alarm.AlarmState.Snoozing || alarm.getState() == Alarm.AlarmState.Snoozed)
			canSnooze = false;
		
		return canSnooze;
		
	}
	
	/**
	 * The view and all its listeners are built only once and cached in rootView. Later calls just
	 * detach it from its old parent and return it.
	 */
	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{	
        if (rootView == null) { //to prevent view from being created again and again
            rootView = inflater.inflate(R.layout.fragment_alarm_list, null);
    		// Runs before the adapter is created so groupMode and sortMode are set before the
    		// first regroup.
    		loadSortPrefs();

    		emptyView = (LinearLayout) rootView.findViewById(R.id.empty);

    		listView = (PinnedHeaderListView) rootView.findViewById(R.id.alarmList);
	        listView.setOnItemClickListener(this);
	        
			// The header adapter starts empty; AlarmListAdapter is given it and also serves as the
			// list's scroll listener.
			SectionListAdapter headerAdapter = new SectionListAdapter(getActivity(), R.id.header, new ArrayList<SectionListItem>());
	        adapter = new AlarmListAdapter(getActivity().getLayoutInflater(), headerAdapter);
	        listView.setOnScrollListener(adapter);
	        listView.setAdapter(adapter);
	        listView.setPinnedHeaderView(getActivity().getLayoutInflater().inflate(R.layout.adapter_list_row_header, listView, false));

			filterBar = rootView.findViewById(R.id.filterBar);
			filterText = (TextView)rootView.findViewById(R.id.filterText);
			// Restores the filter bar for a category that was set before this view existed.
			if (categoryFilter != null && !categoryFilter.equals(""))
			{
				filterBar.setVisibility(View.VISIBLE);
				filterText.setText(categoryFilter);
				Activity activity = getActivity();
				if (activity != null) {
					AlarmSortActivity ca = (AlarmSortActivity) activity;
					ca.setCategory(categoryFilter);
				}
			}
			clearFilterButton = rootView.findViewById(R.id.clearButton);
			// Clears only the category, not the search text, tells the host, and reloads.
			clearFilterButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					categoryFilter = "";
					AlarmSortActivity ca = (AlarmSortActivity) getActivity();
					if (ca != null) {
						ca.setCategory(categoryFilter);
					}
					filterBar.setVisibility(View.GONE);
					refresh();
				}
			});

	        listView.setMenuCreator(menuCreator);
	        listView.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener()
	        {
				@Override
				public void onSwipeStart(int position, SwipeMenuLayout layout)
				{			
					// Sample alarms show the disabled icons; setSwipeIcons ignores menus that do
					// not have the three items.
					SectionListItem listItem = adapter.getListItems().get(position);
					Alarm clickedAlarm = (Alarm)listItem.getItem();
					if (layout != null && clickedAlarm != null)
					{
						if (clickedAlarm.isSampleAlarm())
							setSwipeIcons(layout, R.drawable.menu_disabled_snooze, R.drawable.menu_disabled_check);
						else
							setSwipeIcons(layout, R.drawable.menu_snooze, R.drawable.menu_checkmark);
					}
				}

				@Override
				public void onSwipeEnd(int position)
				{
					
				}
	        });
	 
	        listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
	            @Override
	            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {

	            	// In selection mode swipe actions are ignored so they don't act on a single
	            	// alarm.
	            	if (selecting)
	            		return false;

					SectionListItem listItem = adapter.getItemList().get(position);
					Alarm clickedAlarm = (Alarm)listItem.getItem();

					if (clickedAlarm.isSampleAlarm())
					{
						Toast.makeText(getActivity(), "Acknowledge and Snooze are disabled for Sample Connections.", Toast.LENGTH_SHORT).show();
						return false;
					}
	            	
					switch (index)
					{
						case 0: //Snooze
							// Snoozed or snoozing alarms get the "already snoozed" message; alarms
							// being acknowledged fail canAcknowledge next and get the pending
							// message.
							if (canSnooze(clickedAlarm) == false)
							{
								Toast.makeText(getActivity(), "The alarm cannot be snoozed,\n\tyou have already snoozed this alarm.", Toast.LENGTH_SHORT).show();
								return false;
							}
							else if (canAcknowledge(clickedAlarm) == false)
							{
								Toast.makeText(getActivity(), "The alarm cannot be snoozed.\n\tAlarms pending acknowledgement cannot be snoozed.", Toast.LENGTH_SHORT).show();
								return false;
							}	
							
							Intent snooze = new Intent(getActivity(), SnoozeAlarmActivity.class);
							ArrayList<Alarm> alarmList = new ArrayList<>();
							alarmList.add(clickedAlarm);	
							// The single alarm is passed in an ArrayList under "alarmList", the
							// same key the acknowledge path uses.
							snooze.putExtra("alarmList", alarmList);
							startActivity(snooze);
							break;
						case 1:
							//Divider
							break;
						case 2: //Acknowledge
							if (canSnooze(clickedAlarm) == false)
							{
								Toast.makeText(getActivity(), "The alarm cannot be acknowledged.\n\tSnoozed alarms cannot be acknowledged.", Toast.LENGTH_SHORT).show();
								return false;
							}
							else if (canAcknowledge(clickedAlarm) == false)
							{
								Toast.makeText(getActivity(), "The alarm cannot be acknowledged.\n\tThe alarm is already pending acknowledgement.", Toast.LENGTH_SHORT).show();
								return false;
							}	
							
							Intent acknowledge = new Intent(getActivity(), AcknowledgeActivity.class);
							alarmList = new ArrayList<>();
							alarmList.add(clickedAlarm);	
							acknowledge.putExtra("alarmList", alarmList);
							startActivity(acknowledge);
							break;
					}

					// Returns false on every path, success included.
					return false;
	            }
	        });
	        
	        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
	        {
				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
				{		
					// Enters selection mode: the adapter tracks selections, swiping is turned off
					// and the host shows its content area.
					adapter.setSelectionMode(true);
					listView.setSwipEnable(false);
					selecting = true;
					
					if (getActivity() instanceof BaseActivity) {
						((BaseActivity)getActivity()).setContentVisible(true);
					}
					return false;
				}
			});
	        

			swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefresh);
			swipeRefresh.setColorSchemeResources(android.R.color.holo_blue_bright,
					android.R.color.holo_green_light,
					android.R.color.holo_orange_light,
					android.R.color.holo_red_light);

			// Pull to refresh asks the hosting activity to reload the data
			swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
				@Override
				public void onRefresh() {
					if (getActivity() instanceof TabBaseActivity) {
						((TabBaseActivity) getActivity()).refreshData();
					} else if (getActivity() instanceof HomePageControlDetailsActivity) {
						((HomePageControlDetailsActivity) getActivity()).requestSnoozeSync();
					}
				}
			});
		}
		// Do not inflate the layout again.
		// The returned View of onCreateView will be added into the fragment.
		// However it is not allowed to be added twice even if the parent is same.
		// So we must remove rootView from the existing parent view group
		// (it will be added back).
		ViewGroup parent = (ViewGroup) rootView.getParent();
		// A cached view may still belong to the previous container, and a view cannot be added to
		// two parents.
		if (parent != null) {
			parent.removeView(rootView);
		}
		bindKey("AlarmsList");
        return rootView;
           
	}

	/**
	 * In selection mode, a tap toggles the row only if the alarm can be both snoozed and
	 * acknowledged and is not a sample. The row is recolored directly, and the adapter records the
	 * choice. Outside selection mode, a tap opens the alarm's details with request code 196.
	 * Either way the host's buttons end up enabled only while something is selected.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{	
		List<SectionListItem> list = adapter.getListItems();
		Alarm clickedAlarm = null;
		
		if (selecting)
		{	
			View backgroundView = view.findViewById(R.id.sampleIndicator);
			
			clickedAlarm = (Alarm) list.get(position).getItem();

			if (canSnooze(clickedAlarm) == false)
				return;
			else if (canAcknowledge(clickedAlarm) == false)
				return;
			else if (clickedAlarm.isSampleAlarm())
				return;
			
			boolean selected = !adapter.isSelected(clickedAlarm);
			if (selected)
			{	
				view.findViewById(R.id.alarmItemViewLayout).setBackgroundResource(R.color.row_selected);
				backgroundView.setBackgroundResource(R.drawable.accent_bar_selected);
			}
			else
			{
				view.findViewById(R.id.alarmItemViewLayout).setBackgroundResource(R.color.matte_bg_lite);
				backgroundView.setBackgroundResource(R.drawable.accent_bar);
			}
			adapter.setItemSelected(position, selected);
		}
		else
		{ 
			// Guards against a tap arriving while the list is empty.
			if (list != null && list.size() > 0)
			{
				clickedAlarm = (Alarm)list.get(position).getItem();

				Intent alarmDetail = new Intent(this.getActivity(), AlarmDetailMainActivity.class);
				alarmDetail.putExtra("alarm", clickedAlarm);
				startActivityForResult(alarmDetail, 196);
			}
		}
		
		boolean hasSelected = adapter.hasSelectedAlarms();
		if (getActivity() instanceof BaseActivity) {
			((BaseActivity)getActivity()).setButtonsEnabled(hasSelected);
		}
	}

	@Override
	public void onResume()
	{	
		super.onResume();
		// Returning to the screen drops any selection, reloads the data, leaves selection mode and
		// disables the host's action buttons.
		adapter.clearSelection();
		refresh();
		selecting = false;
		if (listView != null) {
			listView.setSwipEnable(true);
		}
		Activity activity = getActivity();
		if (activity instanceof BaseActivity) {
			((BaseActivity)activity).setButtonsEnabled(false);
		}
	}

	/**
	 * Leaves the adapter's selection state as it is; only the fragment flag and swiping are reset.
	 */
	public void exitSelection() {
		selecting = false;
		listView.setSwipEnable(true);
	}

	/**
	 * Does not reload; the caller must refresh for the cleared filters to show. filterText and
	 * filterBar are assigned together in onCreateView, so checking one covers both.
	 */
	public void clearFilters()
	{
		searchQuery = "";
		categoryFilter = "";
		if (filterText != null)
			filterBar.setVisibility(View.GONE);

		Activity activity = getActivity();
		if (activity != null) {
			AlarmSortActivity ca = (AlarmSortActivity) getActivity();
			ca.setCategory("");
		}
	}
	
	/**
	 * A section with no data falls back to "All" for both the alarm sections and the servers
	 * indexed for grouping.
	 */
	public void setSection(String section)
	{
		sections = dataModel.getAlarmSectionsForGroup(section);

		if (sections == null)
		{
			sections = dataModel.getAlarmSectionsForGroup("All");
			section = "All";
		}

		List<Server> servers = dataModel.getServersInGroup(section);
		indexServers(servers);
		refreshSections();
	}
	
	public void applyFilters()
	{	
		//if the alarm list has not been initialized, don't fuss with it
		if (this.alarms == null)
			return;

	    // regroup reads the alarms field through fillGroup as well as this argument, so both must
	    // be the same filtered list.
	    regroup(this.alarms);
		listView.setFocusable(true);
	}

	/**
	 * Does nothing once the fragment is detached or the host is destroyed. A HomePageActivity host
	 * loads its connection's alarms, other tab hosts rebuild from the stored sections, and a
	 * HomePageControlDetailsActivity host reloads the list itself.
	 */
	public void refresh() {
		Activity current = getActivity();
		if (current != null && current.isDestroyed() == false) {
			if (current instanceof TabBaseActivity) {
				if (getActivity() instanceof HomePageActivity) {
					loadServerAlarms();
				} else {
					refreshSections();
				}
			} else if (current instanceof HomePageControlDetailsActivity) {
				((HomePageControlDetailsActivity)current).refreshAlarmList();
			}
		}
	}
}
