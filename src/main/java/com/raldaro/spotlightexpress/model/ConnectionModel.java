/*
 * Read-only holder for one connection record: names, ids, diagnostic server, technology, enabled
 * flag and relationships. Fields are private, with no setters or constructor, so values can only
 * arrive through reflection, as Gson does.
 */
package com.raldaro.spotlightexpress.model;

import com.raldaro.spotlightexpress.http.parse.Relationship;

public class ConnectionModel {

  private String ConnectionName;
  private String CreateDateUtc;
  /**
   * Read by getDiagnosticServerId despite the differing capitalization of the ID suffix.
   */
  private String DiagnosticServerID;
  private String DiagnosticServerName;
  private String DisplayName;
  private String Id;
  private boolean IsEnabled;
  private Relationship[] Relationships;
  private String TechnologyName;
  private String UpdateDateUtc;

  public String getConnectionName() {
    return ConnectionName;
  }

  public String getDiagnosticServerId() {
    return DiagnosticServerID;
  }

  public String getDiagnosticServerName() {
    return DiagnosticServerName;
  }

  public String getDisplayName() {
    return DisplayName;
  }

  public String getId() {
    return Id;
  }

  public Relationship[] getRelationships() {
    return Relationships;
  }

  public String getTechnologyName() {
    return TechnologyName;
  }

  public boolean isEnabled() {
    return IsEnabled;
  }

}
