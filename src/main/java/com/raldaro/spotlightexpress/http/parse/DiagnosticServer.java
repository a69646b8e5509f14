/*
 * Plain data holder for one diagnostic server record: its host and id, two UTC timestamps kept as
 * unparsed strings, an owner GUID and numeric owner id, the user agent, the version, and the
 * MonitoredServer entries it reports. The getters and setters read and write the fields directly,
 * with no checks or conversion.
 */
package com.raldaro.spotlightexpress.http.parse;

public class DiagnosticServer {
    private String DatasetTimestampUTC;
    private String DiagnosticServerHost;
    private String DiagnosticServerId;
    private String ISO8601TimestampUTC;
    /**
     * Null until set. The setter stores and the getter returns the same array reference, so
     * changes to its elements are visible through this object.
     */
    private MonitoredServer[] MonitoredServers;
    private String OwnerGuid;
    /**
     * Defaults to 0 when never set, unlike the string fields, which default to null.
     */
    private int OwnerID;
    private String UserAgent;
    private String Version;

    public String getDatasetTimestampUTC() {
        return DatasetTimestampUTC;
    }

    public String getDiagnosticServerHost() {
        return DiagnosticServerHost;
    }

    public String getDiagnosticServerId() {
        return DiagnosticServerId;
    }

    public String getISO8601TimestampUTC() {
        return ISO8601TimestampUTC;
    }

    public MonitoredServer[] getMonitoredServers() {
        return MonitoredServers;
    }

    public String getOwnerGuid() {
        return OwnerGuid;
    }

    public int getOwnerID() {
        return OwnerID;
    }

    public String getUserAgent() {
        return UserAgent;
    }

    public String getVersion() {
        return Version;
    }

    public void setDatasetTimestampUTC(String datasetTimestampUTC) {
        DatasetTimestampUTC = datasetTimestampUTC;
    }

    public void setDiagnosticServerHost(String diagnosticServerHost) {
        DiagnosticServerHost = diagnosticServerHost;
    }

    public void setDiagnosticServerId(String diagnosticServerId) {
        DiagnosticServerId = diagnosticServerId;
    }

    public void setISO8601TimestampUTC(String ISO8601TimestampUTC) {
        this.ISO8601TimestampUTC = ISO8601TimestampUTC;
    }

    public void setMonitoredServers(MonitoredServer[] monitoredServers) {
        MonitoredServers = monitoredServers;
    }

    public void setOwnerGuid(String ownerGuid) {
        OwnerGuid = ownerGuid;
    }

    public void setOwnerID(int ownerID) {
        OwnerID = ownerID;
    }

    public void setUserAgent(String userAgent) {
        UserAgent = userAgent;
    }

    public void setVersion(String version) {
        Version = version;
    }
}
