/*
 * Holds one monitored connection's state: its identity, technology, alarms, per-severity alarm
 * counts and a sort score. syncServersWithConnections creates, updates and drops entries in a
 * server table keyed by connection id. RefreshAlarmCounts must run after alarms change, because it
 * rebuilds the counts, marks the alarm status as received and recomputes the score. Parent lookups
 * follow the first HOSTED_BY relationship through the DataEngineModel server table. Severity,
 * related alarms and related servers walk that chain upward recursively.
 */
package com.raldaro.spotlightexpress.model;

import com.raldaro.spotlightexpress.util.ProductNames;
import com.raldaro.spotlightexpress.fragment.model.AvailabilityStatus;
import com.raldaro.spotlightexpress.http.parse.Relationship;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class Server implements Serializable {

	public enum DsType {
		CLOUD, ENT
	}

	public static final String SEPARATOR = "@#";
	public static final String SPOTLIGHT_CLOUD = "Spotlight Cloud";
	public static final String SPOTLIGHT_ENTERPRISE = "Spotlight Enterprise";
	private static final long serialVersionUID = 1;
	/**
	 * Shared singleton whose server table is used for every parent lookup and for the multi-type
	 * label check.
	 */
	private DataEngineModel dataEngineModel = DataEngineModel.getInstance();
	public DsType dsType = DsType.ENT;
	public String serverName;
	public String dsName;
	public String diagnosticServerId;
	public boolean inOutage = false;
	/**
	 * Used in place of the count-based severity whenever getHighestSeverityLevel is called with
	 * checkForStatus true.
	 */
	public int statusSeverity = 1;
	/**
	 * Stays false until setAlarmStatus runs. While it is false, isUnknownType is true and
	 * getHighestSeverityLevel returns 0 for a logged-in account.
	 */
	private boolean alarmStatusUpdate = false;
	/**
	 * The default of 1 matches the score updateScore gives a monitored server that has no weighted
	 * alarms.
	 */
	public double score = 1.00d;
	private boolean isSampleServer = false;
	public boolean monitoringEnabled; // true if server is monitored
	public boolean outageIgnored;
	public Hashtable<String, Alarm> alarms;
	public List<Alarm> snoozedAlarms;
	public AvailabilityStatus availabilityStatus;
	public String id;
	public String color;
	public int countOfNorAlarms, countOfInfoAlarms, countOfLowAlarms, countOfMedAlarms,
			countOfHighAlarms;
	public Relationship[] relationships;

	private String _tech;
	public String displayName;

	public Server() {
		super();
		this.alarms = new Hashtable<String, Alarm>();
		this.snoozedAlarms = new ArrayList<Alarm>();
		countOfNorAlarms = countOfLowAlarms = countOfMedAlarms = countOfHighAlarms = 0;
		availabilityStatus = AvailabilityStatus.Undefined;
	}

	public String GetTech() {
		return _tech;
	}

	/**
	 * Resets all five counters, then buckets each alarm by severity. A severity outside 1 to 5
	 * matches no case and is not counted anywhere. The score is recomputed only after the counts
	 * are complete.
	 */
	public void RefreshAlarmCounts() {
		// Mark that the alarm status has been received
		setAlarmStatus();
		countOfNorAlarms = countOfLowAlarms = countOfMedAlarms = countOfHighAlarms = 0;
		countOfInfoAlarms = 0;
		for (Alarm alarm : this.alarms.values()) {

			// Severity levels: 5 high, 4 medium, 3 low, 2 information, 1 normal
			switch (alarm.getSeverity()) {
			case 5:
				countOfHighAlarms++;
				break;
			case 4:
				countOfMedAlarms++;
				break;
			case 3:
				countOfLowAlarms++;
				break;
			case 2:
				countOfInfoAlarms++;
				break;
			case 1:
				countOfNorAlarms++;
				break;
			}
		}

		updateScore();
	}

	// Weighted alarm score used for ordering servers
	private void updateScore() {

		// Normal alarms carry no weight. For example, 2 low alarms and 1 high alarm give 0.40 +
		// 3.20 = 3.60; a monitored server scores 5.60, or 12.00 when it is in outage.
		double w_info_low_med_high =

		0.05d * countOfInfoAlarms + 0.20d * countOfLowAlarms + 0.80d
				* countOfMedAlarms + 3.20d * countOfHighAlarms;

		score = w_info_low_med_high;
		// Make Inactive Server Score to 0.5 so they appear below 1
		if (!this.monitoringEnabled) {
			// An unmonitored server gets 0.5 regardless of its alarms or outage, so it always
			// sorts below a clean monitored server.
			score = 0.5;
		} else {
			// Just to make sure server with only informational alarm doesn't
			// fall
			// below the Active server
			if (w_info_low_med_high > 0d) {
				// The +2 lifts even a single information alarm (0.05 becomes 2.05) above the score
				// of 1 that a clean monitored server gets.
				score = w_info_low_med_high + 2d;
			} else {
				score = 1;
			}

			// The outage bonus applies to clean and alarmed monitored servers alike; a clean
			// server in outage scores 7.40.
			if (this.inOutage) {
				score += 6.40d;
			}

		}

	}

	/**
	 * A null tech becomes "NULL". Text before the first underscore is kept and dsType switches to
	 * CLOUD, so "SQL Server_x" becomes "SQL Server". Without an underscore, dsType is left as it
	 * was.
	 */
	public void SetTech(String tech) {
		if (tech == null)
			tech = "NULL";
		if (tech.contains("_")) {
			tech = tech.substring(0, tech.indexOf("_"));
			dsType = DsType.CLOUD;
		}
		_tech = tech;
	}

	/**
	 * Returns the highest level with a nonzero count. It reads the counters as last rebuilt by
	 * RefreshAlarmCounts, so it does not reflect alarm changes made since then.
	 */
	public int currentSeverity() {
		if (countOfHighAlarms > 0)
			return 5;
		if (countOfMedAlarms > 0)
			return 4;
		if (countOfLowAlarms > 0)
			return 3;
		if (countOfInfoAlarms > 0)
			return 2;
		return 1;
	}

	/**
	 * Appends every ancestor's alarms, nearest ancestor first, and stops at the first parent id
	 * that is missing from the server table.
	 */
	private void addRelatedAlarms(Server server, List<Alarm> list) {
		Hashtable<String, Server> serverHashtable = dataEngineModel.getServerHashtable();
		String parentId = server.getParentId();
		if (parentId != null && !parentId.equals("")) {
			Server parent = serverHashtable.get(parentId);
			if (parent == null) {
				return;
			}
			list.addAll(parent.alarms.values());
			addRelatedAlarms(parent, list);
		}
	}

	private String getDsTypeLabel() {
		String label = "";
		// The label is empty unless multiple data-source types are allowed;
		// getConnectionTypeString trims the trailing space this leaves.
		if (dataEngineModel.isMultiDsTypeAllowed()) {
			label = (dsType == DsType.ENT) ? "(Spotlight Enterprise)" : "(Spotlight Cloud)";
		}
		return label;
	}

	/**
	 * Returns the highest severity found up the ancestor chain, with a floor of 1. For example, a
	 * parent at 3 and a grandparent at 5 give 5. With forceInoutage, each ancestor's
	 * statusSeverity is used instead of its counts.
	 */
	private int getParentSeverity(String parentId, boolean forceInoutage) {
		Hashtable<String, Server> serverHashtable = dataEngineModel.getServerHashtable();
		int severity = 1;
		if (parentId == null || parentId.equals(""))
			return severity;
		Server serverHostedBy = serverHashtable.get(parentId);
		if (serverHostedBy == null)
			return severity;

		severity = serverHostedBy.currentSeverity();
		if (forceInoutage) {
			severity = serverHostedBy.statusSeverity;
		}
		if (severity <= 1) {
			severity = 1;
		}
		int parentSever = getParentSeverity(serverHostedBy.getParentId(), forceInoutage);

		if (parentSever > severity) {
			severity = parentSever;
		}

		return severity;

	}

	/**
	 * Takes the connection id of the first HOSTED_BY relationship. It returns "" when there are no
	 * relationships, no match or a null id, and replaces the id with the id field of the table
	 * entry when one is found.
	 */
	private String getParentId() {
		String parentId = "";
		if (relationships != null) {
			for (int i = 0; i < relationships.length; i++) {
				Relationship relationship = relationships[i];

				if (relationship.getRelationshipType().equals("HOSTED_BY")) {
					parentId = relationship.getConnectionId();
					break;
				}
			}
			if (parentId == null) {
				parentId = "";
			}
			if (!parentId.equals("")) {
				// Resolve the parent through the server table
				Server server = dataEngineModel.getServerHashtable().get(parentId);
				if (server != null) {
					parentId = server.getId();
				}
			}
		}
		return parentId;
	}

	public static boolean isSqlServer(String tech) {
		return tech.toUpperCase().startsWith("SQL SERVER");
	}

	public static boolean isWindows(String tech) {
		return tech.toUpperCase().startsWith("WINDOWS");
	}

	/**
	 * The set "old" starts with every existing key, and each incoming connection removes its own
	 * id. Ids still left over afterwards are dropped from the table. Existing Server objects are
	 * updated in place, so their alarms, counts and score survive a sync.
	 */
	public static void syncServersWithConnections(Hashtable<String, Server> serverhash,
			Iterable<ConnectionModel> connections) {
		Set<String> old = new HashSet<String>(serverhash.keySet());
		for (ConnectionModel c : connections) {
			Server s = serverhash.get(c.getId());
			if (s == null) {
				s = new Server();
				serverhash.put(c.getId(), s);
			} else {
				old.remove(c.getId());
			}
			s.id = c.getId();
			s.serverName = c.getConnectionName();
			s.dsName = c.getDiagnosticServerName();
			s.diagnosticServerId = c.getDiagnosticServerId();
			s.SetTech(c.getTechnologyName());
			s.relationships = c.getRelationships();
			s.monitoringEnabled = c.isEnabled();
			s.displayName = c.getDisplayName();
			s.SetTech(c.getTechnologyName());
		}
		for (String s : old) {
			serverhash.remove(s);
		}
	}

	/**
	 * Lists ancestors nearest first, stopping at the first parent that is missing from the table
	 * or has monitoring disabled.
	 */
	public List<Server> getRelatedServerList() {
		List<Server> list = new ArrayList<Server>();
		Hashtable<String, Server> serverHashtable = dataEngineModel.getServerHashtable();
		String parentId = getParentId();
		if (parentId != null && !parentId.equals("")) {
			Server parent = serverHashtable.get(parentId);
			if (parent != null && parent.monitoringEnabled == true) {
				list.add(parent);
				list.addAll(parent.getRelatedServerList());
			}
		}
		return list;
	}

	public List<Alarm> getAllRelatedAlarmsList() {
		return getAllRelatedAlarmsList("");
	}

	/**
	 * A null or empty filter returns every alarm. Otherwise only alarms whose category contains
	 * the filter are kept, compared in lower case using the default locale. The server's own
	 * alarms come before its ancestors' alarms.
	 */
	public List<Alarm> getAllRelatedAlarmsList(String tabFilter) {
		List<Alarm> list = new ArrayList<Alarm>(alarms.values());
		addRelatedAlarms(this, list);

		if (tabFilter != null && tabFilter.isEmpty() == false) {
			List<Alarm> tabAlarmList = new ArrayList<Alarm>();
			for (Alarm alarm : list) {
				if (alarm.getCategory().toLowerCase(Locale.getDefault())
						.contains(tabFilter.toLowerCase(Locale.getDefault()))) {
					tabAlarmList.add(alarm);
				}
			}
			return tabAlarmList;
		} else {
			return list;
		}
	}

	public String getConnectionTypeString() {
		return (ProductNames.getProductName(GetTech()) + " " + getDsTypeLabel()).trim();
	}

	public String getDisplayName() {
		return displayName;
	}

	/**
	 * Returns -1 when not monitored, 0 when logged in but no alarm status has arrived, and
	 * otherwise the larger of its own severity and its ancestors' severity.
	 */
	public int getHighestSeverityLevel(boolean checkForStatus) {
		if (!monitoringEnabled) {
			return -1;
		}
		int severity = currentSeverity();
		if (checkForStatus) {
			severity = statusSeverity;
		}
		int parentServerity = getParentSeverity(getParentId(), checkForStatus);

		if (parentServerity > severity) {
			severity = parentServerity;
		}

		// Severity is unknown until the alarm status has been received
		if (AccountModel.getInstance().isLoggedIn() && !alarmStatusUpdate) {
			return 0;
		}
		return severity;
	}

	public String getId() {
		return id;
	}

	/**
	 * The result depends on how the product name from ProductNames begins. For example: SQL Server
	 * on ENT gives "Sqlserver_SpotLight", Windows on ENT gives "Windows", Windows on cloud gives
	 * "Windows_Cloud", and any other cloud type gives "_Cloud".
	 */
	public String getPackName() {
		String retVal = "";
		if (isSQLServer()) {
			retVal = "Sqlserver";
		} else if (isWindows()) {
			retVal = "Windows";
		}
		if (dsType == DsType.ENT) {
			if (!retVal.equals("Windows")) {
				retVal += "_SpotLight";
			}
		} else {
			retVal += "_Cloud";
		}
		return retVal;
	}

	/**
	 * Unlike getParentId, this returns the Server object itself from the first HOSTED_BY
	 * relationship. It returns null when there is no such relationship, the id is null, or the id
	 * is not in the table.
	 */
	public Server getParentServer() {
		for (int i = 0; relationships != null && i < relationships.length; i++) {
			Relationship relationship = relationships[i];

			if (relationship.getRelationshipType().equals("HOSTED_BY")) {
				String parentId = relationship.getConnectionId();

				if (parentId == null) {
					return null;
				}

				Server server = dataEngineModel.getServerHashtable().get(parentId);
				if (server != null) {
					return server;
				} else {
					return null;
				}

			}
		}
		return null;
	}

	/**
	 * Combines the product name and the dsType name, for example "<product>@#CLOUD".
	 */
	String getServerGroupkey() {
		return ProductNames.getProductName(GetTech()) + SEPARATOR + dsType.toString();
	}

	public boolean isSQLServer() {
		return isSqlServer(getConnectionTypeString());
	}

	boolean isSampleServer() {
		return isSampleServer;
	}

	public boolean isUnknownType() {
		return alarmStatusUpdate == false;
	}

	public boolean isWindows() {
		return isWindows(getConnectionTypeString());
	}

	public void setAlarmStatus() {
		this.alarmStatusUpdate = true;
	}

	public void setId(String id) {
		this.id = id;
	}

	void setSampleServer(boolean isSampleServer) {
		this.isSampleServer = isSampleServer;
	}
}
