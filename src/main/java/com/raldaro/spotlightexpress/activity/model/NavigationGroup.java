/*
 * Adds to severity ring data a group's server list, a category flag that defaults to UN_CREATE and
 * a display status that defaults to NO_MORE. getGroupName returns the inherited groupName field.
 */
package com.raldaro.spotlightexpress.activity.model;

import com.raldaro.spotlightexpress.fragment.model.SeverityRingData;
import com.raldaro.spotlightexpress.model.Server;

import java.util.ArrayList;
import java.util.List;

public class NavigationGroup extends SeverityRingData {
    public static final int CREATE = 0;
    public static final int UN_CREATE = 1;
    public DisplayStatus disPlayStatus = DisplayStatus.NO_MORE;
    public int category = UN_CREATE;
    public List<Server> serverList = new ArrayList<>();
    
    public enum DisplayStatus {
        NO_MORE, MORE, LESS
    }

	public int getCategory() {
		return category;
	}

	public String getGroupName() {
		return groupName;
	}

}
