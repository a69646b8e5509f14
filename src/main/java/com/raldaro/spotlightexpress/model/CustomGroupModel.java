/*
 * Serializable pair of a server name and its Server.DsType, used as an element of the custom group
 * list in ConnectionFilterGroup.
 */
package com.raldaro.spotlightexpress.model;

import java.io.Serializable;

public class CustomGroupModel implements Serializable {
  private static final long serialVersionUID = 1L;

  private String serverName;
  private Server.DsType dsType;

  public Server.DsType getDsType() {
    return dsType;
  }

  public String getServerName() {
    return serverName;
  }

  public void setDsType(Server.DsType dsType) {
    this.dsType = dsType;
  }

  public void setServerName(String serverName) {
    this.serverName = serverName;

  }
}
