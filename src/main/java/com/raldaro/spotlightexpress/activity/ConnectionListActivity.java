/*
 * Groups the servers from the data engine's category map into navigation groups keyed by category,
 * keeping only servers that match a search string and counting each kept server's highest severity
 * level. buildNavigationGroups walks every category, ensures a group exists even for empty ones,
 * and adds each matching server through addMatchingServer, which also marks groups holding more
 * than five servers. When the All list is missing or empty, a fixed set of default groups is
 * written in. The finished map goes to onNavigationGroupsBuilt, which subclasses override to
 * display it.
 */
package com.raldaro.spotlightexpress.activity;

import com.raldaro.spotlightexpress.activity.model.NavigationGroup;
import com.raldaro.spotlightexpress.model.Server;
import com.raldaro.spotlightexpress.util.ProductNames;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ConnectionListActivity extends BaseActivity {

    /**
     * Hook called once per build with the finished map; empty here.
     */
    protected void onNavigationGroupsBuilt(HashMap<String, NavigationGroup> navGroups) {

    }

    /**
     * Each put replaces any group already stored under the same key with a new, empty one.
     */
    private void addDefaultGroups(HashMap<String, NavigationGroup> navGroups)
    {
        NavigationGroup allGroup = createGroup(ProductNames.allCategory);
        navGroups.put(ProductNames.allCategory, allGroup);
        navGroups.put("Analysis Services", createGroup("Analysis Services"));
        navGroups.put("Availability Groups", createGroup("Availability Groups"));
        navGroups.put("Hyper-V", createGroup("Hyper-V"));
        navGroups.put("Replication", createGroup("Replication"));
        navGroups.put("Azure SQL Database", createGroup("Azure SQL Database"));
        navGroups.put("Azure SQL Managed Instance", createGroup("Azure SQL Managed Instance"));
        navGroups.put("Amazon RDS for SQL Server", createGroup("Amazon RDS for SQL Server"));
        navGroups.put("SQL Server", createGroup("SQL Server"));
        navGroups.put("VMware", createGroup("VMware"));
        navGroups.put("oracle", createGroup("oracle"));
        navGroups.put("Windows", createGroup("Windows"));
        navGroups.put("Diagnostic Server", createGroup("Diagnostic Server"));
    }

    private void countSeverity(NavigationGroup navGroup, Server server) {
        // Level 5 counts as high, 4 medium, 3 low, 2 info, 1 normal, 0 unknown and -1 disabled;
        // any other level is not counted.
        switch(server.getHighestSeverityLevel(false))
        {
            case 5:
                navGroup.countOfHigh++;
                break;

            case 3:
                navGroup.countOfLow++;
                break;

            case 4:
                navGroup.countOfMed++;
                break;

            case 1:
                navGroup.countOfNor++;
                break;

            case 2:
                navGroup.countOfInfo++;
                break;

            case -1:
                navGroup.countOfDisAble++;
                break;

            case 0: {
                navGroup.countOfUnKnown++;
            }
            break;

            default:
                break;
        }
    }

    private NavigationGroup createGroup(String groupName)
    {
        NavigationGroup group = new NavigationGroup();
        group.groupName = groupName;
        return group;
    }

    private void ensureGroup(String category, HashMap<String, NavigationGroup> navGroups)
    {
        NavigationGroup navGroup = navGroups.get(category);
        if (navGroup == null) {
            navGroup = new NavigationGroup();
            // Category 0 is set only when the base name is not a known product; otherwise the
            // group keeps NavigationGroup's default.
            if (!ProductNames.isKnownProduct(ProductNames.getBaseName(category))){
                navGroup.category = 0;
            }
            navGroup.groupName = category;
            navGroups.put(category, navGroup);
        }
    }

    private void addMatchingServer(HashMap<String, NavigationGroup> navGroups, Server server, String category, String connectionListSearchStr)
    {
        ensureGroup(category, navGroups);
        NavigationGroup navGroup = navGroups.get(category);
        String nameToSearch = server.displayName;
        // Every server also matches on its product label, so a search for "enterprise" keeps every
        // ENT server and "spot" keeps every server.
        String productNameInfo = "Spotlight Cloud".toLowerCase(Locale.getDefault());
        if (server.dsType == Server.DsType.ENT)
        {
            productNameInfo = "Spotlight Enterprise".toLowerCase(Locale.getDefault());
        }
        boolean connectionCountsFlg = false;
        Locale locale = Locale.getDefault();
        final String matchStr = connectionListSearchStr.toLowerCase(Locale.getDefault());
        // An empty search keeps every server; otherwise the lowercased search must be a substring
        // of the category, the display name or the product label.
        if ("".equals(matchStr)){
            navGroup.serverList.add(server);
            connectionCountsFlg = true;
        }else if(category.toLowerCase(locale).contains(matchStr) ||
                nameToSearch.toLowerCase(locale).contains(matchStr) ||
                productNameInfo.contains(matchStr)){
            connectionCountsFlg = true;
            navGroup.serverList.add(server);
        }
        if(connectionCountsFlg){
            countSeverity(navGroup, server);
        }
        // Runs even when the server was not added, which then changes nothing unless the group
        // already holds more than five servers.
        updateDisplayStatus(navGroup);
    }

    private void addServersToGroup(String category, List<Server> servers, HashMap<String, NavigationGroup> navGroups, String connectionListSearchStr)
    {
        // An empty list still creates its group, so every category in the map appears in the
        // result.
        if (servers.size() == 0)
        {
            ensureGroup(category, navGroups);
        }
        else
        {
            for (Server server : servers) {
                addMatchingServer(navGroups, server, category, connectionListSearchStr);
            }
        }
    }

    private void updateDisplayStatus(NavigationGroup group) {
        // With six or more servers the group is marked MORE; the status is never set back here.
        if (group.serverList.size() > 5) {
            group.disPlayStatus = NavigationGroup.DisplayStatus.MORE;
        }
    }

    protected void buildNavigationGroups(String connectionListSearchStr)
    {
        HashMap<String, NavigationGroup> navGroups = new HashMap<>();
        HashMap<String, List<Server>> serverGroupMap = dataEngine.getServerGroupMap();

        for (Map.Entry<String, List<Server>> entry : serverGroupMap.entrySet()) {
            String category = entry.getKey();
            List<Server> servers = entry.getValue();
            addServersToGroup(category, servers, navGroups, connectionListSearchStr);
        }

        // The default groups are added only when the All list is missing or empty.
        List<Server> allServers  = serverGroupMap.get("All");
        if( allServers == null || allServers.size() == 0)
        {
            addDefaultGroups(navGroups);
        }
        onNavigationGroupsBuilt(navGroups);
    }
}
