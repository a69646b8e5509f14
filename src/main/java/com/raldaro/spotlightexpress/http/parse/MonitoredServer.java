/*
 * Holds one monitored connection: its names, identifiers, technology, enable and outage flags,
 * alarms and alarm counts, through plain getters and setters with no checks.
 */
package com.raldaro.spotlightexpress.http.parse;

import com.raldaro.spotlightexpress.http.parse.ConnectionStatusParseModel.AlarmCount;

public class MonitoredServer {
	/**
	 * The setters store the passed arrays themselves and the getters return them, so changes made
	 * through either reference show in this object.
	 */
	private AlarmCount[] AlarmCounts;
	private AlarmModel[] Alarms;
	private String ConnectionName;
	private String ConnectionType;
	private String DatabaseId;
	private String DatabaseUniqueName;
	private String DisplayName;
	/**
	 * The three flags are false until set.
	 */
	private boolean Enabled;
	private boolean InOutage;
	private boolean OutageIgnored;
	private String Technology;

	public AlarmCount[] getAlarmCounts() {
		return AlarmCounts;
	}

	public AlarmModel[] getAlarms() {
		return Alarms;
	}

	public String getConnectionName() {
		return ConnectionName;
	}

	public String getConnectionType() {
		return ConnectionType;
	}

	public String getDatabaseId() {
		return DatabaseId;
	}

	public String getDatabaseUniqueName() {
		return DatabaseUniqueName;
	}

	public String getDisplayName() {
		return DisplayName;
	}

	public String getTechnology() {
		return Technology;
	}

	public boolean isEnabled() {
		return Enabled;
	}

	public boolean isInOutage() {
		return InOutage;
	}

	public boolean isOutageIgnored() {
		return OutageIgnored;
	}

	public void setAlarmCounts(AlarmCount[] alarmCounts) {
		AlarmCounts = alarmCounts;
	}

	public void setAlarms(AlarmModel[] alarms) {
		Alarms = alarms;
	}

	public void setConnectionName(String connectionName) {
		ConnectionName = connectionName;
	}

	public void setConnectionType(String connectionType) {
		ConnectionType = connectionType;
	}

	public void setDatabaseId(String databaseId) {
		DatabaseId = databaseId;
	}

	public void setDatabaseUniqueName(String databaseUniqueName) {
		DatabaseUniqueName = databaseUniqueName;
	}

	public void setDisplayName(String displayName) {
		DisplayName = displayName;
	}

	public void setEnabled(boolean enabled) {
		Enabled = enabled;
	}

	public void setInOutage(boolean inOutage) {
		InOutage = inOutage;
	}

	public void setOutageIgnored(boolean outageIgnored) {
		OutageIgnored = outageIgnored;
	}

	public void setTechnology(String technology) {
		Technology = technology;
	}
}
