/*
 * Keeps the app's in-memory picture of monitored servers, their groups and alarms, and drives the
 * network refreshes that fill it. One shared instance holds serverHashtable, keyed by connection
 * name, and serverGroupMap, which rebuildServerGroups fills with an "All" group, one group per
 * server group key, and then the custom filter groups stored in a per-user file. A refresh begins
 * in refreshAll or requestRefresh: these set refreshType and call fetchDsMetadata, and the HTTP
 * answers come back through handleRequestResponse, which routes on refreshType and the URL, chains
 * the next request, and at the end sets refreshType back to None and notifies the listener.
 * setListener must be called before a refresh starts, because the response and failure paths call
 * mListener directly.
 */
package com.raldaro.spotlightexpress.model;

import android.content.Intent;
import android.util.Log;

import com.raldaro.spotlightexpress.R;
import com.raldaro.spotlightexpress.application.SpotlightExpressApplication;
import com.raldaro.spotlightexpress.comms.GlobalDefines;
import com.raldaro.spotlightexpress.util.FileStorage;
import com.raldaro.spotlightexpress.util.NetworkUtil;
import com.raldaro.spotlightexpress.util.ProductNames;
import com.raldaro.spotlightexpress.util.StringUtils;
import com.raldaro.spotlightexpress.http.AlarmHttpClient;
import com.raldaro.spotlightexpress.http.ConnectionsApi;
import com.raldaro.spotlightexpress.http.HttpClientHolder;
import com.raldaro.spotlightexpress.http.MonitoringApiUrls;
import com.raldaro.spotlightexpress.http.parse.Relationship;
import com.raldaro.spotlightexpress.http.parse.StatusParseModel;
import com.raldaro.spotlightexpress.http.request.HttpRequestException;
import com.raldaro.spotlightexpress.http.utils.JsonParser;
import com.raldaro.spotlightexpress.interfaces.IHttpListener;
import com.raldaro.spotlightexpress.interfaces.IUpdateListerner;
import com.raldaro.spotlightexpress.widget.HomeWidgetProvider;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataEngineModel implements IHttpListener<String>, ITokenRefreshNotifier
{
    private static final String TAG = "DataEngineModel";
    /**
     * Created eagerly when the class loads; getInstance always returns this one object.
     */
    private static DataEngineModel dataEngineModel = new DataEngineModel();
    /**
     * Told through update when a refresh completes and through updateException when a request
     * fails.
     */
    private IUpdateListerner<Object> mListener;
    private SpotlightExpressApplication instance = SpotlightExpressApplication.getInstance();

    /**
     * Maps a group title to its servers; the insertion order of the LinkedHashMap puts "All" first
     * after a rebuild.
     */
    private LinkedHashMap<String, List<Server>> serverGroupMap = new LinkedHashMap<>();
    /**
     * True when the servers in the table carry more than one DsType; isMultiDsTypeAllowed falls
     * back to it.
     */
    private boolean hasMoreDSType = false;
    /**
     * Set only by refreshAll and read only by isRefreshing.
     */
    private boolean mIsRefresh = false;
    /**
     * Stays true until a full refresh reaches the heatmap response or a request fails;
     * clearServersForLive and resetToSampleData set it back to true.
     */
    private boolean firstLoadingFlag = true;
    private boolean isSampleDataFlag = true;
    /**
     * Highest current server severity seen, starting at 1; it is sent as the "Severity" extra of
     * every broadcast.
     */
    private int systemHighSeverity = 1;
    private static long timeStampUTC = 0;
    private AccountModel accountModel = AccountModel.getInstance();

    public enum GroupType
    {
        CLOUD,
        ENT,
        CLOUD_ENT,
        UNDEFINED
    }

    public static DataEngineModel getInstance() {
        return dataEngineModel;
    }

    public enum RefreshType {
        HEATMAP_PAGE,
        ALARM_PAGE,
        NAVIGATION_PAGE,
        ALL,
        None
    }

    /**
     * The refresh now pending; while it is None, handleRequestResponse drops every response.
     */
    private RefreshType refreshType = RefreshType.None;
    /**
     * Keyed by connection name; Hashtable accepts no null keys or values.
     */
    private Hashtable<String, Server> serverHashtable = new Hashtable<>();

    private DataEngineModel() {
    }

    /**
     * Sorts in place, ignoring case, so alarms of the same server sit next to each other and share
     * one section header.
     */
    private void sortAlarmsByServerName(List<Alarm> alarms)
    {
        Collections.sort(alarms, (lhs, rhs) -> lhs.getServerDisplayName().compareToIgnoreCase(rhs.getServerDisplayName()));
    }

    public Server getServer(String connName) {
        // Hashtable.get throws on a null key, so a null name returns null here instead.
        if (serverHashtable == null || connName == null)
            return null;
        return serverHashtable.get(connName);
    }

    /**
     * Create a collapsed view of the active alarms in the specified group
     */
    public ArrayList<SectionListItem> getAlarmSectionsForGroup(String grpTitle)
    {
        ArrayList<Alarm> altList = new ArrayList<>();
        List<Server> servers = null;
        servers = serverGroupMap.get(grpTitle);
        ArrayList<SectionListItem> sectionList = new ArrayList<>();
        if (servers == null)
            return sectionList;

        // A set, so an outside server that several members relate to gives its alarms once.
        Set<Server> currentRelated = new LinkedHashSet<>();
        Server curServer;
        // Only servers with monitoring enabled contribute alarms; each also adds its related
        // servers to the set.
        for (int i = 0; i < servers.size(); i++) {
            curServer = servers.get(i);
            if (curServer.monitoringEnabled) {
                currentRelated.addAll(curServer.getRelatedServerList());
                collectActiveAlarms(curServer, altList);
            }
        }

        // Related servers that are members of the group are skipped, so a member whose monitoring
        // is off stays out even when another member relates to it. Example: group {A, B} where A
        // relates to B and C and B is disabled gives A's and C's alarms only.
        for (Server server : currentRelated) {
            if (!servers.contains(server)) {
                collectActiveAlarms(server, altList);
            }
        }

        addAlarmSections(altList, sectionList);
        return sectionList;
    }

    /**
     * Each alarm becomes one item headed by its server's display name; with the list sorted,
     * neighbouring items share a header. An empty list adds nothing.
     */
    private void addAlarmSections(List<Alarm> alarms, ArrayList<SectionListItem> sectionList) {
        if (alarms.size() > 0) {
            sortAlarmsByServerName(alarms);
            for (Alarm alarm : alarms) {
                SectionListItem item = new SectionListItem();
                SectionHeader section = new SectionHeader(alarm.getServerDisplayName());
                item.setSectionHeader(section);
                item.setItem(alarm);
                sectionList.add(item);
            }
        }
    }

    /**
     * An alarm counts as active when its severity is above 0; null entries and severity 0 are
     * skipped.
     */
    private void collectActiveAlarms(Server server, List<Alarm> alarms) {
        for (Alarm alarm : server.alarms.values()) {
            if (alarm != null && (alarm.getSeverity() > 0)) {
                alarms.add(alarm);
            }
        }
    }

    /**
     * Returns the live map, so changes made by the caller change the groups kept here.
     */
    public LinkedHashMap<String, List<Server>> getServerGroupMap() {
        return serverGroupMap;
    }

    public Hashtable<String, Server> getServerHashtable() {
        return serverHashtable;
    }

    /**
     * The "All" list is a new list filled at rebuild time; servers added later do not appear in it
     * until the next rebuild.
     */
    private void addAllGroup() {
        List<Server> allServers = getAllServers();
        serverGroupMap.put("All", allServers);
    }

    public List<Server> getServersInGroup(String grpName) {
        return serverGroupMap.get(grpName);
    }

    public long getTimeStampUTC() {
        return timeStampUTC;
    }

    /**
     * The order matters: clearing drops stale groups, "All" goes in first, and filter groups come
     * last, so a filter group named like a key group replaces it.
     */
    private void rebuildServerGroups() {
        serverGroupMap.clear();
        addAllGroup();
        groupServersByKey();
        loadFilterGroups();
    }

    // Group servers by their server group key
    private void groupServersByKey() {
        // Collects servers by group key, for example three servers with key "X" give one group "X"
        // holding all three; then each list is copied into serverGroupMap.
        Map<String, List<Server>> tempGroup = new HashMap<>();
        for (String key : serverHashtable.keySet()) {
            Server server = serverHashtable.get(key);
            if (server == null)
                continue;
            String key2 = server.getServerGroupkey();
            List<Server> servers = tempGroup.get(key2);
            if (servers != null) {
                servers.add(server);
                continue;
            }
            servers = new ArrayList<>();
            servers.add(server);
            tempGroup.put(key2, servers);
        }
        for (String key : tempGroup.keySet()) {
            List<Server> mServers = tempGroup.get(key);
            serverGroupMap.put(key, mServers);
        }
    }

    public void setTimeStampUTC(long timeStampUTC1) {
        DataEngineModel.timeStampUTC = timeStampUTC1;
    }

    /**
     * Asynchronous. On success the server table is synced first, then groups are rebuilt, then
     * status and sample connections are always requested. HEATMAP_PAGE, ALARM_PAGE and NAVIGATION_PAGE start
     * one extra request here. For ALL, onAllResponse chains the rest: /connections-status, then
     * /alarms, then /monitor/heatmap.
     */
    private void fetchDsMetadata(final RefreshType rt) {
        ConnectionsApi connectionsApi = new ConnectionsApi();
        String organizationId = accountModel.getCurrentUser().getOrganizationId();
        // With the application on a fixed clock its current time is sent as a parameter; otherwise
        // null is passed.
        Long timeParam = instance.useFixedClock ? instance.getCurrentTimeMillis() : null;
        connectionsApi.getConnections(organizationId, timeParam)
                .enqueue(new Callback<List<ConnectionModel>>() {
                    @Override
                    public void onFailure(Call<List<ConnectionModel>> call, Throwable t) {
                        final String errorMsg = "Call to DS Metadata service failed. ";
                        Log.e(TAG, errorMsg + t.toString());
                        // A failed token request (AuthInterceptor) is passed on as it is, so that its
                        // URL tells the listener to sign in again.
                        handleMetadataFailure(t.getCause() instanceof HttpRequestException ? (HttpRequestException) t.getCause()
                                : new HttpRequestException("NOURL", -2, "Call to DS Metadata service failed.", t));
                    }

                    @Override
                    public void onResponse(Call<List<ConnectionModel>> call, Response<List<ConnectionModel>> r) {
                        // For a non-2xx status the full error body is logged, while the message
                        // handed on keeps at most 80 characters of it together with the request
                        // URL and status code.
                        if (!r.isSuccessful()) {
                            final String errorMsg = "Call to DS Metadata service failed with " + r.code() + ". ";
                            Log.e(TAG, errorMsg + HttpClientHolder.bodyToString(r.errorBody()));
                            final String msg = errorMsg + StringUtils.truncate(HttpClientHolder.bodyToString(r.errorBody()), 80);
                            handleMetadataFailure(new HttpRequestException(call.request().url().toString(), r.code(), msg, null));
                            return;
                        }

                        // The table is synced with the received connections before grouping, so
                        // the rebuilt groups and the DS type flag see the new servers.
                        Server.syncServersWithConnections(getServerHashtable(), r.body());

                        updateHasMoreDsType();
                        rebuildServerGroups();
                        fetchConnectionsAndSummary();
                        if (rt == RefreshType.HEATMAP_PAGE) {
                            fetchAlarms();
                        } else if (rt == RefreshType.ALARM_PAGE || rt == RefreshType.NAVIGATION_PAGE) {
                            // Both are routed to onAlarmResponse, which ends them at /alarms.
                            fetchConnectionStatus();
                        }
                        // Only the ALL and HEATMAP_PAGE refreshes update the home widget at this
                        // point.
                        if(rt == RefreshType.ALL || rt == RefreshType.HEATMAP_PAGE) {
                            broadcastUpdate("com.raldaro.spotlightexpress.widget.UPDATE_ALL");
                        }
                    }
                });
    }

    /**
     * Clears the pending refresh so requestRefresh can start a new one, ends the first-loading
     * state and broadcasts the exception action to the widget and to local receivers.
     */
    private void handleMetadataFailure(HttpRequestException e) {
        mListener.updateException(e);
        refreshType = RefreshType.None;
        setFirstLoadingDone();
        broadcastUpdate("com.raldaro.spotlightexpress.exception.UPDATE_ALL");
    }

    /**
     * Sets hasMoreDSType when the servers are of more than one DS type
     */
    private void updateHasMoreDsType() {
        // Walks the table until a DsType differs from the first one seen; for example CLOUD,
        // CLOUD, ENT sets the flag at the third server, and an empty table leaves it false.
        Server.DsType dstype = null;
        if (serverHashtable == null) {
            return;
        }
        hasMoreDSType = false;
        for (Server server : serverHashtable.values()) {
            if (dstype == null || dstype == server.dsType) {
                dstype = server.dsType;
                continue;
            }
            hasMoreDSType = true;
            break;
        }
    }

    /**
     * Requests the heatmap for the user's organisation; when signed out or offline it returns
     * without a request, so a pending refreshType is not cleared by any response.
     */
    public void fetchAlarms() {
        if (!accountModel.isLoggedIn()) {
            return;
        }

        if (!NetworkUtil.isNetworkAvailable(instance)) {
            return;
        }
        MonitoringApiUrls monitoringApiUrls = new MonitoringApiUrls();
        String organizationId = accountModel.getCurrentUser().getOrganizationId();
        monitoringApiUrls.requestHeatMap(this, organizationId);
    }

    /**
     * Requests the alarm list, passing the fixed-clock time as the date when that clock is in use;
     * the answer arrives through handleRequestResponse.
     */
    public void fetchConnectionStatus() {
        if (!accountModel.isLoggedIn()) {
            return;
        }

        if (!NetworkUtil.isNetworkAvailable(instance)) {
            return;
        }
        AlarmHttpClient alarmHttpClient = new AlarmHttpClient();
        String organizationId = accountModel.getCurrentUser().getOrganizationId();
        Long date = null;
        if (instance.useFixedClock) {
            date = Long.valueOf(instance.getCurrentTimeMillis());
        }
        alarmHttpClient.fetchAlarms(this, organizationId, date, null);
    }

    /**
     * Starts two independent requests, connection status and sample connections; the two answers
     * may arrive in either order.
     */
    private void fetchConnectionsAndSummary() {
        if (!accountModel.isLoggedIn()) {
            return;
        }
        if (!NetworkUtil.isNetworkAvailable(instance)) {
            return;
        }
        AlarmHttpClient alarmHttpClient = new AlarmHttpClient();
        String organizationId = accountModel.getCurrentUser().getOrganizationId();
        alarmHttpClient.fetchConnectionStatus(this, organizationId);
        MonitoringApiUrls monitoringApi = new MonitoringApiUrls();
        monitoringApi.requestSampleConnections(this);
    }

    /**
     * Only raises the value: with a current value of 1 and servers at 2 and 3 it becomes 3, and a
     * later drop shows only after resetSystemHighSeverity.
     */
    private void updateSystemHighSeverity() {
        Collection<Server> data = serverHashtable.values();
        for (Server server : data) {
            if (server.currentSeverity() > systemHighSeverity) {
                systemHighSeverity = server.currentSeverity();
            }
        }
    }

    private void loadFilterGroups() {
        String userName = accountModel.getCurrentUser().getUserName();
        // An empty user name is treated as signed out, so the file read is
        // "sample_data_filter_groups.txt".
        if (userName != null && userName.equals(""))
            userName = null;

        List<Server> allServerList = getAllServers();

        String fileName = String.format("%s_filter_groups.txt", userName == null ? "sample_data" : userName);
        String fileContent = FileStorage.readFile(instance, fileName);
        if (fileContent != null && fileContent.trim().length() > 0) {
            ConnectionFilterCollection filterCollection = JsonParser.fromJson(fileContent, ConnectionFilterCollection.class);
            // The stored groups are used only when the stored user name matches the signed-in one,
            // or when signed out and the file holds any user name, including an empty one.
            if ((userName != null && userName.equals(filterCollection.getUserName())) || (userName == null && filterCollection.getUserName() != null)) {
                List<ConnectionFilterGroup> groupList = filterCollection.getFilterGroupList();
                for (ConnectionFilterGroup group : groupList) {
                    List<Server> selectedServerList = new ArrayList<Server>();
                    String groupName = group.getGroupName();
                    // Only groups whose names are not known products are restored; the others are
                    // rebuilt from server group keys.
                    if (ProductNames.isUnknownProduct(groupName)) {
                        List<CustomGroupModel> customGroupModelList = group.getCustomGroupModelList();

                        if (customGroupModelList == null)
                            continue;

                        for (CustomGroupModel customGroupModel : customGroupModelList) {
                            // Each stored entry is matched by server name and DsType to the first
                            // matching server; entries with no match are dropped, and the group is
                            // still stored even when it ends up empty.
                            for (Server server : allServerList) {
                                if (customGroupModel.getServerName() == null)
                                    continue;

                                if (customGroupModel.getServerName().equals(server.serverName) &&
                                        customGroupModel.getDsType() == server.dsType) {
                                    selectedServerList.add(server);
                                    break;
                                }
                            }
                        }
                        serverGroupMap.put(groupName, selectedServerList);
                    }
                }
            }
        }
    }

    /**
     * Has three paths: signed out, it loads the bundled sample data and groups it locally;
     * offline, it reports the missing network; otherwise it refreshes the cached feature toggles,
     * metadata and subscriptions, then fetches the connections.
     */
    public void refreshAll(boolean isRefresh) {
        refreshType = RefreshType.ALL;
        mIsRefresh = isRefresh;

        if (!accountModel.isLoggedIn()) {
            hasMoreDSType = false;
            loadDummyData();
            updateSystemHighSeverity();
            rebuildServerGroups();
            if (mListener != null) {
                MonitoringApiUrls monitoringApiUrls = new MonitoringApiUrls();
                String organizationId = accountModel.getCurrentUser().getOrganizationId();
                // Feeds a made-up OK response under the heatmap URL through the normal response
                // routing, with refreshType still ALL.
                handleRequestResponse("OK", monitoringApiUrls.heatmapUrl(organizationId));
            }
        } else if (!NetworkUtil.isNetworkAvailable(instance)) {
            // Nothing is fetched, so no response will clear the pending type.
            refreshType = RefreshType.None;
            if (mListener != null) {
                AlarmHttpClient alarmHttpClient = new AlarmHttpClient();
                String organizationId = accountModel.getCurrentUser().getOrganizationId();
                String alarmUrl = alarmHttpClient.alarmsUrl(organizationId);
                // The failure is reported under the alarms URL with the INTERNET_NOT_AVAILABLE
                // code and the localized message.
                mListener.updateException(new HttpRequestException(alarmUrl,
                        GlobalDefines.INTERNET_NOT_AVAILABLE, instance.getString(R.string.network_unavailable), null));
            }
        } else {
            FeatureToggleCache.getInstance().refresh();
            MetaDataMapCacheModel.getInstance().fetchMetaDataIfNeeded();
            SubscriptionsModel.getInstance().refreshSubscriptions();
            fetchDsMetadata(refreshType);
        }
    }

    /**
     * Parses the bundled dummydata.json asset; an IO error is only logged and the table is left as
     * the parser left it.
     */
    private void loadDummyData() {
        try (BufferedReader reader = new BufferedReader(
            new InputStreamReader(instance.getAssets().open("dummydata.json"), StandardCharsets.UTF_8))) {
            (new StatusParseModel()).ParseDataFromIO(reader);
            // The bundled data is sample data: its servers are the sample servers.
            for (Server server : serverHashtable.values()) {
                server.setSampleServer(true);
            }
        } catch (IOException e) {
            Log.e(TAG, "IO Error while reading dummy data", e);
        }
    }

    /**
     * Sends the same action twice: as an explicit broadcast to HomeWidgetProvider and as a local
     * broadcast for in-app receivers, each with the current severity.
     */
    public void broadcastUpdate(String intent) {
        Intent appWidgetIntent = new Intent(instance.getApplicationContext(), HomeWidgetProvider.class);
        appWidgetIntent.setAction(intent);
        appWidgetIntent.putExtra("Severity", getSystemHighSeverity());
        instance.sendBroadcast(appWidgetIntent);

        Intent exceptionHandler = new Intent();
        exceptionHandler.setAction(intent);
        exceptionHandler.putExtra("Severity", getSystemHighSeverity());
        LocalBroadcastManager.getInstance(instance).sendBroadcast(exceptionHandler);
    }

    public void requestRefresh(RefreshType type) {
        // Ignored while a full refresh is pending or the same type is already pending; for example
        // with ALARM_PAGE pending, HEATMAP_PAGE replaces it, while a second ALARM_PAGE does
        // nothing. When signed out the type is recorded but no fetch starts.
        if (refreshType != RefreshType.ALL && refreshType != type) {
            refreshType = type;
            if (accountModel.isLoggedIn()) {
                fetchDsMetadata(type);
            }
        }
    }

    /**
     * Expects an object with a "connections" array of connection names; empty names and names
     * missing from the table are skipped, and flags are only ever set, never cleared.
     */
    private void applySampleConnections(String response) {
        if (response == null || response.isEmpty()) return;
        try {
            JSONObject sampleConn = new JSONObject(response);
            JSONArray connectionsArray = sampleConn.getJSONArray("connections");
            for (int i = 0; i < connectionsArray.length(); i++) {
                String connectionName = connectionsArray.getString(i);
                if (connectionName == null || connectionName.isEmpty()) continue;
                Server connection = serverHashtable.get(connectionName);
                if (connection != null) connection.setSampleServer(true);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public boolean isAllSampleServers() {
        // An empty table counts as not all sample.
        if(serverHashtable.size() == 0) return false;
        for(Server server: serverHashtable.values()) {
            if(!server.isSampleServer()) return false;
        }
        return true;
    }

    /**
     * True when the server has a HOSTED_BY relationship whose technology name passes
     * ProductNames.isHyperVPath; an unknown server or one without relationships gives false.
     */
    public boolean hasHostedByRelation(String serverName) {
        Server server = serverHashtable.get(serverName);
        if(server == null) return false;
        Relationship[] relationships = server.relationships;
        if(relationships == null) return false;
        for(Relationship relationship : relationships) {
            if(relationship.getRelationshipType().equals("HOSTED_BY") && ProductNames.isHyperVPath(relationship.getTechnologyName())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void handlePreExecuteRequest()
    {

    }

    @Override
    public void handleRequestResponse(String response, String url)
    {
        // ALARM_PAGE and NAVIGATION_PAGE share one handler; None and ALL-free cases fall to
        // default and are dropped.
        switch (refreshType)
        {
            case ALL:
                onAllResponse(response, url);
                break;
            case ALARM_PAGE:
                onAlarmResponse(response, url);
                break;
            case HEATMAP_PAGE:
                onHeatmapResponse(response, url);
                break;
            case NAVIGATION_PAGE:
                onAlarmResponse(response, url);
                break;
            default:
                break;
        }
    }

    private void onAlarmResponse(String response, String url) {
        // Matching goes by URL suffix; for /alarms the query is stripped first, so
        // ".../alarms?date=123" matches as ".../alarms".
        if (url.endsWith("/connections-status")) {
            updateSystemHighSeverity();
            broadcastUpdate("com.raldaro.spotlightexpress.widget.UPDATE_ALL");
        } else if (url.replaceFirst("\\?.*", "").endsWith("/alarms")) {
            // In this mode only /alarms ends the refresh; under playback its URL carries a query.
            refreshType = RefreshType.None;
            mListener.update(url, "OK");
        } else if (url.contains("/sample-connections-all-environments")) {
            applySampleConnections(response);
        }
    }

    /**
     * Each answer starts the next step until the heatmap answer ends the refresh; only this path
     * clears firstLoadingFlag on success. A sample connections answer may arrive at any point and
     * only marks servers.
     */
    private void onAllResponse(String response, String url) {
        if (url.endsWith("/monitor/heatmap")) {
            refreshType = RefreshType.None;
            firstLoadingFlag = false;
            mListener.update(url, "OK");
        } else if (url.endsWith("/connections-status")) {
            updateSystemHighSeverity();
            fetchConnectionStatus();
            broadcastUpdate("com.raldaro.spotlightexpress.widget.UPDATE_ALL");
        } else if (url.replaceFirst("\\?.*", "").endsWith("/alarms")){
            fetchAlarms();
        } else if (url.contains("/sample-connections-all-environments")) {
            applySampleConnections(response);
        }
    }

    /**
     * An /alarms answer has no branch here, so it is dropped in this mode.
     */
    private void onHeatmapResponse(String response, String url) {
        if (url.endsWith("/monitor/heatmap")) {
            refreshType = RefreshType.None;
            mListener.update(url, "OK");
        } else if (url.endsWith("/connections-status")) {
            updateSystemHighSeverity();
            broadcastUpdate("com.raldaro.spotlightexpress.widget.UPDATE_ALL");
        } else if (url.contains("/sample-connections-all-environments")) {
            applySampleConnections(response);
        }
    }

    /**
     * Signed in with a plan ID that SubscriptionsModel accepts as both a SQL plan and a cloud
     * connect plan gives true whatever the servers are; otherwise the answer comes from
     * hasMoreDSType.
     */
    public boolean isMultiDsTypeAllowed() {
        UserInfo info = accountModel.getCurrentUser();
        if(accountModel.isLoggedIn() && !info.getPlanID().isEmpty() && SubscriptionsModel.isSqlPlan(info.getPlanID()) && SubscriptionsModel.isCloudConnectPlan(info.getPlanID())){
            return true;
        } else {
            return hasMoreDSType;
        }
    }

    @Override
    public void handleCancelResponse()
    {

    }

    @Override
    public void handleProgressUpdate(int progress)
    {

    }

    @Override
    public void handleExceptionResponse(HttpRequestException e)
    {
        // Any failed request ends whatever refresh is pending, so answers to requests still
        // outstanding are then dropped while refreshType is None.
        refreshType = RefreshType.None;
        mListener.updateException(e);
        setFirstLoadingDone();
        // The exception broadcast goes out only when the reported URL equals
        // "/connections-status", ignoring case.
        if (e.getUrl().equalsIgnoreCase("/connections-status"))
            broadcastUpdate("com.raldaro.spotlightexpress.exception.UPDATE_ALL");
    }

    public boolean isRefreshing() {
        return mIsRefresh;
    }

    public boolean isFirstLoading() {
        return firstLoadingFlag;
    }

    public void removeServerGroup(String key) {
        serverGroupMap.remove(key);
    }

    public void setServerGroup(String key, List<Server> serverList) {
        serverGroupMap.put(key, serverList);
    }

    /**
     * True for a missing or empty group, or when no member has monitoring enabled with a known
     * type.
     */
    public boolean isGroupDisabled(String grpName) {
        List<Server> serverList = serverGroupMap.get(grpName);
        if (serverList != null && serverList.size() != 0) {
            for (Server server : serverList) {
                if (server.monitoringEnabled && (!server.isUnknownType()))
                    return false;
            }
        }
        return true;
    }

    /**
     * Unlike resetToSampleData, this keeps the current system severity.
     */
    public void clearServersForLive() {
        firstLoadingFlag = true;
        isSampleDataFlag = false;
        serverHashtable.clear();
    }

    public void resetToSampleData() {
        firstLoadingFlag = true;
        isSampleDataFlag = true;
        serverHashtable.clear();
        resetSystemHighSeverity();
    }

    /**
     * With the table emptied first, no stored entry can match a server, so each restored filter
     * group comes back empty.
     */
    public void clearAndReloadFilters() {
        serverHashtable.clear();
        serverGroupMap.clear();
        loadFilterGroups();
    }

    public void setFirstLoadingDone() {
        firstLoadingFlag = false;
    }

    /**
     * Stores the inverse: loaded true means first loading is over.
     */
    public void setDataLoaded(boolean loaded) {
        firstLoadingFlag = !loaded;
    }

    public void clearSampleDataFlag() {
        isSampleDataFlag = false;
    }

    public boolean isSampleData() {
        return isSampleDataFlag;
    }

    /**
     * Returns a new list on each call, in the iteration order of the Hashtable.
     */
    public List<Server> getAllServers() {
        List<Server> allServerList = new ArrayList<>();
        if (serverHashtable != null && serverHashtable.size() > 0) {
            allServerList.addAll(serverHashtable.values());
        }

        return allServerList;
    }

    public List<Server> getGroupServers(String groupName) {
        return serverGroupMap.get(groupName);
    }

    /**
     * Skips "All" and every group named after a known product; for each remaining group it stores
     * the server name and DsType, the pair loadFilterGroups matches on.
     */
    public List<ConnectionFilterGroup> buildFilterGroups() {
        List<ConnectionFilterGroup> filterGroupList = new ArrayList<>();
        Iterator iterator = serverGroupMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry)  iterator.next();
            if (!"All".equals(entry.getKey())) {
                if(!ProductNames.isUnknownProduct((String) entry.getKey()))  continue;
                ConnectionFilterGroup filterGroup = new ConnectionFilterGroup();
                filterGroup.setGroupName((String) entry.getKey());
                List<CustomGroupModel> customGroupModelList = new ArrayList<CustomGroupModel>();
                for (Server server : (List<Server>) entry.getValue()) {
                    CustomGroupModel customGroupModel = new CustomGroupModel();
                    customGroupModel.setServerName(server.serverName);
                    customGroupModel.setDsType(server.dsType);
                    customGroupModelList.add(customGroupModel);
                }

                filterGroup.setCustomGroupModelList(customGroupModelList);
                filterGroupList.add(filterGroup);
            }
        }
        return filterGroupList;
    }

    /**
     * The user name is saved with the groups so loadFilterGroups can check ownership; an empty
     * name writes the sample_data file with "" as its user, which a signed-out load still accepts.
     */
    public void saveFilterGroups() {
        ConnectionFilterCollection filterCollection = new ConnectionFilterCollection();
        String userName = accountModel.getCurrentUser().getUserName();
        filterCollection.setUserName(userName);

        List<ConnectionFilterGroup> filterGroupList = buildFilterGroups();
        filterCollection.setFilterGroupList(filterGroupList);

        String content = JsonParser.toJson(filterCollection);
        String fileName = String.format("%s_filter_groups.txt", (userName == null || userName.isEmpty() ? "sample_data" : userName));
        FileStorage.writeFile(instance.getApplicationContext(), fileName, content);
    }

    public void resetSystemHighSeverity() {
        systemHighSeverity = 1;
    }

    public void setSystemHighSeverity(int systemHighSeverity) {
        this.systemHighSeverity = systemHighSeverity;
    }

    public int getSystemHighSeverity() {
        return systemHighSeverity;
    }

    /**
     * A missing group gives UNDEFINED, and a name whose base is not a known product gives
     * CLOUD_ENT when several DS types are allowed.
     */
    public GroupType getGroupType(String grpName) {
        List<Server> serverList = serverGroupMap.get(grpName);
        if (serverList == null)
            return GroupType.UNDEFINED;

        if (!ProductNames.isKnownProduct(ProductNames.getBaseName(grpName)) && isMultiDsTypeAllowed())
            return GroupType.CLOUD_ENT;

        GroupType groupType = GroupType.UNDEFINED;
        // Servers with monitoring enabled and a known type are skipped, so the type comes from the
        // rest: CLOUD servers count as CLOUD and all others as ENT, a mix gives CLOUD_ENT, and no
        // such server leaves UNDEFINED.
        for (Server server : serverList) {
            if (server.monitoringEnabled && !server.isUnknownType()) {
                continue;
            }
            GroupType currentGroupType = server.dsType == Server.DsType.CLOUD ? GroupType.CLOUD : GroupType.ENT;
            if (groupType == GroupType.UNDEFINED) {
                groupType = currentGroupType;
            }
            if (groupType != currentGroupType) {
                groupType = GroupType.CLOUD_ENT;
                break;
            }
        }
        return groupType;
    }

    public void setListener(IUpdateListerner<Object> listener) {
        this.mListener = listener;
    }
}
