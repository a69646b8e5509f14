package com.raldaro.spotlightexpress.activity.model;

import com.raldaro.spotlightexpress.util.DataArrayUtil;
import com.raldaro.spotlightexpress.util.DateUtil;

import java.util.List;

/**
 * Procedure result for a connection; Timestamp is held as the raw string and converted only when
 * read.
 */
public class ProcedureBean {
	private String ConnectionId;
	private String TechnologyName;
	private String PackageName;
	private String ConnectionName;
	private String ProcedureName;
	private String Timestamp;
	private List<Column> Columns;
	private String DiagnosticServerId;
	private String DiagnosticServerHost;
    private String OrganizationId;
	/**
	 * @return the technologyName
	 */
	public String getTechnologyName() {
		return TechnologyName;
	}
	/**
	 * @return the packageName
	 */
	public String getPackageName() {
		return PackageName;
	}
	/**
	 * @return the connectionName
	 */
	public String getConnectionName() {
		return ConnectionName;
	}
	/**
	 * @return the timestamp
	 */
	public long getTimestamp() {
		// A plain numeric timestamp is used as it is
		if (DataArrayUtil.isNumeric(Timestamp)) {
			// A numeric string such as "1500000000000" is returned as that number, and anything
			// else goes to the UTC parser; digits beyond the long range make parseLong throw
			// NumberFormatException.
			return Long.parseLong(Timestamp);
		}
		return DateUtil.parseUtcMillis(Timestamp);
	}

	/**
	 * @return the columns
	 */
	public List<Column> getColumns() {
		// Returns the stored list itself, so changes made by a caller show up in this bean.
		return Columns;
	}
	/**
	 * @param technologyName the technologyName to set
	 */
	public void setTechnologyName(String technologyName) {
		TechnologyName = technologyName;
	}
	/**
	 * @param packageName the packageName to set
	 */
	public void setPackageName(String packageName) {
		PackageName = packageName;
	}
	/**
	 * @param connectionName the connectionName to set
	 */
	public void setConnectionName(String connectionName) {
		ConnectionName = connectionName;
	}
	/**
	 * @param timestamp the timestamp to set
	 */
	public void setTimestamp(String timestamp) {
		Timestamp = timestamp;
	}

	/**
	 * @param columns the columns to set
	 */
	public void setColumns(List<Column> columns) {
		Columns = columns;
	}
	/**
	 * @return the procedureName
	 */
	public String getProcedureName() {
		return ProcedureName;
	}
	/**
	 * @param procedureName the procedureName to set
	 */
	public void setProcedureName(String procedureName) {
		ProcedureName = procedureName;
	}
	/**
	 * @return the diagnosticServerHost
	 */
	public String getDiagnosticServerHost() {
		return DiagnosticServerHost;
	}
	/**
	 * @param diagnosticServerHost the diagnosticServerHost to set
	 */
	public void setDiagnosticServerHost(String diagnosticServerHost) {
		DiagnosticServerHost = diagnosticServerHost;
	}

}
