/*
 * Serializable named group of connection filters holding a list of server names and a list of
 * CustomGroupModel entries, each pairing a server name with a Server.DsType. Both lists are stored
 * and returned as the same references passed in, so a caller that edits one changes the group.
 */
package com.raldaro.spotlightexpress.model;

import java.io.Serializable;
import java.util.List;

public class ConnectionFilterGroup implements Serializable {
  private static final long serialVersionUID = -6517064918605578117L;

  private String groupName;
  private List<String> serverNames;
  private List<CustomGroupModel> customGroupModelList;

  public List<CustomGroupModel> getCustomGroupModelList() {
    return customGroupModelList;
  }

  public String getGroupName() {
    return groupName;
  }

  public List<String> getServerNames() {
    return serverNames;
  }

  public void setCustomGroupModelList(List<CustomGroupModel> customGroupModelList) {
    this.customGroupModelList = customGroupModelList;
  }

  public void setGroupName(String groupName) {
    this.groupName = groupName;
  }

  public void setServerNames(List<String> serverNames) {
    this.serverNames = serverNames;
  }
}
