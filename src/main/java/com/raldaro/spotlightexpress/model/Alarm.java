/*
 * Serializable record of one alarm: identifiers, category, severity, snooze details, raise times,
 * and server and connection data. Beyond plain accessors, it maps a numeric severity to a label
 * and a numeric state code to AlarmState. It also asks the server table of DataEngineModel whether
 * the owning server is a sample one.
 */
package com.raldaro.spotlightexpress.model;

import java.io.Serializable;

public class Alarm implements Serializable {
  /**
   * Declaration order matches codes 0 to 4 accepted by setState, but setState maps through an
   * explicit switch rather than ordinal, so reordering here does not change that mapping.
   */
  public enum AlarmState {
    Normal, Snoozed, Snoozing, Acknowledging, Acknowledged
  }

  /**
   * Changing this value makes previously serialized Alarm instances fail to deserialize.
   */
  private static final long serialVersionUID = 1L;

  private String AlarmId;
  private String Category;
  private String SubCategory;
  private float ThresholdMinValue;
  private int curServerSeverity;

  private String displayName;
  private String dsId;
  private String dsName;
  private String errorText;
  private long firstRaised;
  private long lastRaised;
  private String occurrences;
  private String alarmName;

  private String key;
  private String serverId;
  private String serverName;
  private String serverDisplayName;
  private int severity;
  /**
   * Boxed, so it is null until set; getSnoozed then returns null, and unboxing that into a boolean
   * throws NullPointerException.
   */
  private Boolean snoozed;
  /**
   * Defaults to empty rather than null, as connectionType does.
   */
  private String snoozedBy = "";
  private long snoozedUntil;
  /**
   * Stays null until setState receives a code from 0 to 4.
   */
  private AlarmState state;

  private String serverTech;
  private String internalKey;
  private String connectionType = "";

  public String getAlarmId() {
    return AlarmId;
  }

  public String getAlarmName() {
    return alarmName;
  }

  public String getCategory() {
    return Category;
  }

  public String getConnectionType() {
    return connectionType;
  }

  public int getCurServerSeverity() {
    return curServerSeverity;
  }

  public String getDisplayName() {
    return displayName;
  }

  public String getDsId() {
    return dsId;
  }

  public String getDsName() {
    return dsName;
  }

  public String getErrorText() {
    return errorText;
  }

  public long getFirstRaised() {
    return firstRaised;
  }

  public String getInternalKey() {
    return internalKey;
  }

  public String getKey() {
    return key;
  }

  public long getLastRaised() {
    return lastRaised;
  }

  public String getOccurrences() {
    return occurrences;
  }

  public String getServerDisplayName() {
    return serverDisplayName;
  }

  public String getServerId() {
    return serverId;
  }

  public String getServerName() {
    return serverName;
  }

  public String getServerTech() {
    return serverTech;
  }

  public int getSeverity() {
    return severity;
  }

  /**
   * Maps codes 1 to 5 to labels; any other value, including the default 0, gives Disabled.
   * Example: severity 4 yields Medium, and severity 6 yields Disabled.
   */
  public String getSeverityName() {
    switch (severity) {
      case 2:
        return "Information";
      case 3:
        return "Low";
      case 4:
        return "Medium";
      case 5:
        return "High";
      case 1:
        return "Normal";
      default:
        return "Disabled";
    }
  }

  public Boolean getSnoozed() {
    return snoozed;
  }

  public String getSnoozedBy() {
    return snoozedBy;
  }

  public long getSnoozedUntil() {
    return snoozedUntil;
  }

  public AlarmState getState() {
    return state;
  }

  public String getSubCategory() {
    return SubCategory;
  }

  public float getThresholdMinValue() {
    return ThresholdMinValue;
  }


  /**
   * True only when the alarm has a non-empty server id, that id is found in the shared server
   * table of DataEngineModel, and that server reports itself as a sample; a missing id or an
   * unknown server gives false.
   */
  public boolean isSampleAlarm() {
    String serverId = getServerId();
    if (serverId == null || serverId.isEmpty()) {
      return false;
    }

    // Values from the table are cast to Server, so an entry of another type would throw
    // ClassCastException.
    Server server = (Server) DataEngineModel.getInstance().getServerHashtable().get(serverId);

    if (server == null) {
      return false;
    } else {
      return server.isSampleServer();
    }
  }

  public void setAlarmId(String alarmId) {
    AlarmId = alarmId;
  }

  public void setAlarmName(String alarmName) {
    this.alarmName = alarmName;
  }

  public void setCategory(String category) {
    Category = category;
  }

  public void setConnectionType(String connectionType) {
    this.connectionType = connectionType;
  }

  public void setCurServerSeverity(int curServerSeverity) {
    this.curServerSeverity = curServerSeverity;
  }

  public void setDisplayName(String displayName) {
    this.displayName = displayName;
  }

  public void setDsId(String dsId) {
    this.dsId = dsId;
  }

  public void setDsName(String dsName) {
    this.dsName = dsName;
  }

  public void setErrorText(String errorText) {
    this.errorText = errorText;
  }

  public void setFirstRaised(long firstRaised) {
    this.firstRaised = firstRaised;
  }

  public void setInternalKey(String internalKey) {
    this.internalKey = internalKey;
  }

  public void setKey(String key) {
    this.key = key;
  }

  public void setLastRaised(long lastRaised) {
    this.lastRaised = lastRaised;
  }

  public void setOccurrences(String occurrences) {
    this.occurrences = occurrences;
  }

  public void setServerDisplayName(String serverDisplayName) {
    this.serverDisplayName = serverDisplayName;
  }

  public void setServerId(String serverId) {
    this.serverId = serverId;
  }

  public void setServerName(String serverName) {
    this.serverName = serverName;
  }

  public void setServerTech(String serverTech) {
    this.serverTech = serverTech;
  }

  public void setSeverity(int severity) {
    this.severity = severity;
  }

  public void setSnoozed(Boolean snoozed) {
    this.snoozed = snoozed;
  }

  public void setSnoozedBy(String snoozedBy) {
    this.snoozedBy = snoozedBy;
  }

  public void setSnoozedUntil(long snoozedUntil) {
    this.snoozedUntil = snoozedUntil;
  }

  /**
   * Converts a numeric code to AlarmState: 0 Normal, 1 Snoozed, 2 Snoozing, 3 Acknowledging, 4
   * Acknowledged. Any other code leaves the previous state untouched, so setState(7) after
   * setState(2) keeps Snoozing.
   */
  public void setState(int state) {
    switch (state) {
      case 0: // Normal
        this.state = AlarmState.Normal;
        break;

      case 1: // Snoozed
        this.state = AlarmState.Snoozed;
        break;

      case 2: // Snoozing
        this.state = AlarmState.Snoozing;
        break;

      case 3: // Acknowledging
        this.state = AlarmState.Acknowledging;
        break;

      case 4: // Acknowledged
        this.state = AlarmState.Acknowledged;
        break;

      default:
        break;
    }
  }

  public void setSubCategory(String subCategory) {
    SubCategory = subCategory;
  }

  public void setThresholdMinValue(float thresholdMinValue) {
    ThresholdMinValue = thresholdMinValue;
  }
}
