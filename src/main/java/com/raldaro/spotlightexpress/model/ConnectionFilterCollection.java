/*
 * Serializable container pairing a user name, which defaults to "default", with that user's list
 * of connection filter groups; the list is stored and returned by reference.
 */
package com.raldaro.spotlightexpress.model;

import java.io.Serializable;
import java.util.List;

public class ConnectionFilterCollection implements Serializable {
	private static final long serialVersionUID = 7414422947815615298L;
	private String userName = "default";
	private List<ConnectionFilterGroup> filterGroups;

	public List<ConnectionFilterGroup> getFilterGroupList() {
		return filterGroups;
	}

	public String getUserName() {
		return userName;
	}

	public void setFilterGroupList(List<ConnectionFilterGroup> groups) {
		this.filterGroups = groups;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

}
