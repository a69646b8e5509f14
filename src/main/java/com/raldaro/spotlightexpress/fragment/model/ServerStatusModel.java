/*
 * Summarizes alarms into per-category severity rings and caches server availability statuses
 * fetched over HTTP. The constructor and updateAlarms rebuild the summary map from an alarm list.
 * buildRows keeps the servers that have alarms in a category, sorts them by severity and turns
 * each into a FilterEntry row. refreshStatuses sends an availability request with this object as
 * listener, and the reply reaches handleRequestResponse, which parses it into a static map shared
 * by every instance. applyStatuses later copies those statuses onto Server objects, and the map
 * keeps them until clearStatusCache is called.
 */
package com.raldaro.spotlightexpress.fragment.model;

import com.raldaro.spotlightexpress.http.MonitoringApiUrls;
import com.raldaro.spotlightexpress.http.request.HttpRequestException;
import com.raldaro.spotlightexpress.interfaces.IHttpListener;
import com.raldaro.spotlightexpress.interfaces.IUpdateListerner;
import com.raldaro.spotlightexpress.model.AccountModel;
import com.raldaro.spotlightexpress.model.Alarm;
import com.raldaro.spotlightexpress.model.Server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServerStatusModel implements IHttpListener<String>
{
	////////////////////////////////////////////////////
	////////// class variable
	////////////////////////////////////////////////////
	private static Map<String, AvailabilityStatus> statusById = new Hashtable<String, AvailabilityStatus>();
	
	////////////////////////////////////////////////////
	////////// instance variable
	////////////////////////////////////////////////////
	private Map<String, SeverityRingData> summariesByCategory = new HashMap<String, SeverityRingData>();
	/**
	 * Receives the request's action tag and "OK" once a status reply has been parsed completely.
	 */
	private IUpdateListerner listener;
	
////////////////////////////////////////////////////
////////// public methods
////////////////////////////////////////////////////
////////// constructor
	///////////////////////////////////////////////
	public ServerStatusModel(List<Alarm> alarms, IUpdateListerner listerner)
	{
		this.listener = listerner;
		// setAlarms iterates the list directly, so a null alarm list throws here.
		setAlarms(alarms);
	}

////////// public methods
	//////////////////////////////////////////////
	public void buildRows(List<FilterEntry> rows, List<Server> servers, String category)
	{
		// Lowercasing happens before the null checks, so a null category throws even when rows or
		// servers is null.
		category = category.toLowerCase(Locale.getDefault());
		if (rows == null || servers == null) return;
		// The caller's list is cleared and refilled in place. filterServersWithAlarms cuts the
		// category at "-" only for its own lookup, while sortServers and addServerRow receive the
		// full lowercased string.
		rows.clear();
		List<Server> itemServers = filterServersWithAlarms(servers, category);
		sortServers(itemServers, category);
		for (Server server : itemServers)
		{
			addServerRow(rows, server, category);
		}
	}
	
	public Map<String, SeverityRingData> getSummaries() {
		return summariesByCategory;
	}
	
	/**
	 * Sums the totals of the summary rings, so alarms outside the six summary categories are not
	 * counted.
	 */
	public int getTotalAlarms() {
		int total = 0;
		for (SeverityRingData entry : summariesByCategory.values()) {
			total += entry.getTotal();
		}
		return total;
	}
	
	/**
	 * Apply cached availability statuses to servers.
	 */
	public ServerAvailabilityCounts applyStatuses(List<Server> servers) {
		if (servers != null) {
			for (Server server : servers) {
				if (server == null) continue;
				server.availabilityStatus = statusById.get(server.id);
			}
		}
		return new ServerAvailabilityCounts(servers);
	}
	
	@Override
	public void handleRequestResponse(String response, String action) {
		// The action string is passed on as the tag that parseStatusResponse hands to the
		// listener.
		parseStatusResponse(action, response);
	}

	@Override
	public void handleCancelResponse() {
	}

	@Override
	public void handlePreExecuteRequest() {
	}

	/**
	 * Failures are ignored, so the listener gets no update and the cached statuses stay as they
	 * were.
	 */
	@Override
	public void handleExceptionResponse(HttpRequestException ex) {
	}

	@Override
	public void handleProgressUpdate(int progress) {
	}
	
	public void updateAlarms(List<Alarm> alarms) {
		setAlarms(alarms);
	}
	
	public void refreshStatuses() {
		// Nothing is requested while logged out, so the cache keeps whatever it held before.
		if (AccountModel.getInstance().isLoggedIn()) {
			new MonitoringApiUrls().requestAvailability(this, AccountModel.getInstance().getCurrentUser().getOrganizationId());
		}
	}
	
	/**
	 * Orders servers by highest severity level, descending. Ties are broken by the counts from
	 * slot 5 down to slot 0, larger first, and then by display name. Slot 0 holds the latest
	 * lastRaised value, so among otherwise equal servers the more recently raised one comes first.
	 * For example, a server with level 5 sorts before one with level 3, because compare returns 5
	 * - 3 for that pair. Counts are recomputed on every comparison.
	 */
	public void sortServers(List<Server> itemServers, final String category) {
		Collections.sort(itemServers, new Comparator<Server>()
		{
			@Override
			public int compare(Server lhs, Server rhs)
			{
				double[] lhsCount = severityCountsFor(lhs, category);
				double[] rhsCount = severityCountsFor(rhs, category);
				int lhsLevel = highestSeverityIndex(lhsCount);
				int rhsLevel = highestSeverityIndex(rhsCount);
				if (lhsLevel != rhsLevel) return rhsLevel - lhsLevel;
				for (int index = 5; index >= 0; --index)
				{
					if (rhsCount[index] != lhsCount[index]) return (int) (rhsCount[index] - lhsCount[index]);
				}
				return lhs.displayName.compareTo(rhs.displayName);
			}
		});
	}

	/**
	 * Expects {"connections":[{"id":...,"availabilityStatus":...}]}. Entries are stored one at a
	 * time, so if a JSONException occurs partway through, the earlier entries stay cached and the
	 * listener is not called.
	 */
	public void parseStatusResponse(String tag, String response)
	{
		try
		{
			JSONObject object = new JSONObject(response);
			JSONArray array = object.getJSONArray("connections");
			for (int i = 0; i < array.length(); ++i)
			{
				JSONObject item = array.getJSONObject(i);
				putStatus(item.getString("id"), item.getString("availabilityStatus"));
			}
			if (this.listener != null) this.listener.update(tag, "OK");
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}
	
////////////////////////////////////////////////////
////////// private methods
////////////////////////////////////////////////////
	private void countAlarm(Map<String, SeverityRingData> summariesHash, Alarm alarm) {
		// For example, "Performance - CPU" becomes "performance". Categories outside the summary
		// set are dropped before any counting.
		String category = alarm.getCategory().toLowerCase(Locale.getDefault());
		if (category.contains("-")) category = category.substring(0, category.indexOf("-")).trim();
		if (!isSummaryCategory(category)) return;
		SeverityRingData sd = summariesHash.get(category);
		if (sd == null) {
			sd = new SeverityRingData();
			summariesHash.put(category, sd);
		}
		sd.addCountBySeverity(alarm.getSeverity());
	}
	/**
	 * A row's key is the display name, its title is the server id and its value is the connection
	 * type. Its level is the highest severity index among the server's alarms for this category.
	 */
	private void addServerRow(List<FilterEntry> rows, Server server, String category) {
		Map<String, SeverityRingData> alarmByName = new HashMap<String, SeverityRingData>();
		List<Alarm> list = server.getAllRelatedAlarmsList(category);
		for (Alarm alarm : list) {
			countAlarm(alarmByName, alarm);
		}
		FilterEntry entry = new FilterEntry();
		entry.setKey(server.displayName);
		entry.setTitle(server.getId());
		entry.setValue(server.getConnectionTypeString());
		rows.add(entry);
		double[] severityCounts = computeSeverityCounts(list);
		int level = highestSeverityIndex(severityCounts);
		entry.setLevel(level);
	}
	
	/**
	 * Summaries are cleared and fully recounted before the grand total is taken. Each ring
	 * therefore sizes itself against the final total, not a partial one.
	 */
	private void setAlarms(List<Alarm> alarms) {
		summariesByCategory.clear();
		for (Alarm alarm : alarms) {
			countAlarm(summariesByCategory, alarm);
		}
		int total = getTotalAlarms();
		for (SeverityRingData data : summariesByCategory.values()) {
			data.workOutDataForControlView(total);
		}
	}
	
	/**
	 * Callers pass a lowercased category, and the comparison ignores case anyway.
	 */
	private boolean isSummaryCategory(String category) {
		return (category.equalsIgnoreCase("availability") || 
				category.equalsIgnoreCase("ha/dr") ||
				category.equalsIgnoreCase("storage") ||
				category.equalsIgnoreCase("infrastructure") ||
				category.equalsIgnoreCase("operational") ||
				category.equalsIgnoreCase("performance"));
	}

	/**
	 * Because the map is static, clearing it empties the cache for every instance.
	 */
	public static void clearStatusCache() {
		statusById.clear();
	}
	
	/**
	 * Keeps only servers with at least one related alarm for the base category. Order follows the
	 * input list.
	 */
	private List<Server> filterServersWithAlarms(List<Server> servers, String category) {
		if (category.contains("-")) category = category.substring(0, category.indexOf("-")).trim();
		List<Server> itemServers = new ArrayList<Server>();
		for (Server server : servers) {
			List<Alarm> list = server.getAllRelatedAlarmsList(category);
			if (list.size() > 0) {
				itemServers.add(server);
			}
		}
		return itemServers;
	}
	
	/**
	 * Codes "0", "1" and "2" map to Available, Unavailable and Unknown. Any other text becomes
	 * Undefined.
	 */
	private AvailabilityStatus parseStatus(String status) {
		if (status.equalsIgnoreCase("0")) return AvailabilityStatus.Available;
		if (status.equalsIgnoreCase("1")) return AvailabilityStatus.Unavailable;
		if (status.equalsIgnoreCase("2")) return AvailabilityStatus.Unknown;
		return AvailabilityStatus.Undefined;
	}
	
	/**
	 * Returns the highest slot from 5 down to 1 that has a positive count. Slot 0 is never tested
	 * because it carries a timestamp, and any array whose length is not 6 yields 0.
	 */
	private int highestSeverityIndex(double[] severityCounts) {
		if (severityCounts.length != 6) return 0;
		if (severityCounts[5] > 0) return 5;
		if (severityCounts[4] > 0) return 4;
		if (severityCounts[3] > 0) return 3;
		if (severityCounts[2] > 0) return 2;
		if (severityCounts[1] > 0) return 1;
		return 0;
	}
	
	private void putStatus(String id, String status) {
		statusById.put(id, parseStatus(status));
	}
	
	/**
	 * Slots 1 to 5 count alarms by severity. Slot 0 is first incremented by severity-0 alarms and
	 * then overwritten by any larger lastRaised value. For example, alarms (severity 0, raised
	 * 100) and (severity 3, raised 50) give [100,0,0,1,0,0]. Out-of-range severities are not
	 * counted, but their lastRaised value still applies.
	 */
	private double[] computeSeverityCounts(List<Alarm> list) {
		double[] sc = { 0, 0, 0, 0, 0, 0 };
		for (Alarm alarm : list) {
			if (alarm.getSeverity() >= 0 && alarm.getSeverity() < 6) sc[alarm.getSeverity()]++;
			if (alarm.getLastRaised() > sc[0]) sc[0] = alarm.getLastRaised();
		}
		return sc;
	}	
	
	private double[] severityCountsFor(Server server, String category) {
		List<Alarm> list = server.getAllRelatedAlarmsList(category);
		return computeSeverityCounts(list);
	}
}
