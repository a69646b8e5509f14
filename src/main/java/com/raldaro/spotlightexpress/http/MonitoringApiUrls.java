/*
 * Builds monitoring-service URLs for an organization and its connections, and queues GET or POST
 * requests for them on the shared HttpExecutor, each with a ParseModel that decodes the reply. The
 * host comes from baseUrl, which reads the current environment on every call, so each URL reflects
 * the environment when it was built. Windows servers use OS-specific endpoints for trends and the
 * full server view, while other servers use SQL monitor endpoints. Path and query values are
 * inserted by String.format as given, without URL encoding.
 */
package com.raldaro.spotlightexpress.http;

import com.raldaro.spotlightexpress.application.EnvironmentManager;
import com.raldaro.spotlightexpress.application.SpotlightExpressApplication;
import com.raldaro.spotlightexpress.http.parse.HeatMapParseModel;
import com.raldaro.spotlightexpress.http.parse.MonitorServerParseModel;
import com.raldaro.spotlightexpress.http.parse.MonitorTrendsParse;
import com.raldaro.spotlightexpress.http.parse.ParseModel;
import com.raldaro.spotlightexpress.http.request.HttpRequest;
import com.raldaro.spotlightexpress.http.request.HttpRequestException;
import com.raldaro.spotlightexpress.interfaces.IHttpListener;
import com.raldaro.spotlightexpress.model.Server;
import com.raldaro.spotlightexpress.util.DateUtil;
import com.raldaro.spotlightexpress.util.NetworkUtil;

import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class MonitoringApiUrls {

    public void requestAvailability(IHttpListener listener,
                                    String organizationId){
        String url = availabilityUrl(organizationId);
        HttpExecutor.getInstance().enqueueGet(listener, url, new ParseModel() ,null);
    }

    public void requestTrends(IHttpListener listener,
                              String organizationId,
                              String connectionId,
                              String operatingSystem,
                              String diagnosticServerId,
                              long currentTime) {
        // Trends cover the last hour
        final long startTime = currentTime - 3600000;
        // A currentTime of 7,200,000 ms gives the window 3,600,000 to 7,200,000, and both ends are
        // sent as raw millisecond numbers.
        final long endTime = currentTime;
        String url;
        // Server.isWindows picks the endpoint. Both variants take the same values and are parsed
        // by MonitorTrendsParse.
        if(Server.isWindows(operatingSystem)){
            url = windowsTrendsUrl(organizationId, connectionId, diagnosticServerId, startTime, endTime);
        }else{
            url = sqlTrendsUrl(organizationId, connectionId, diagnosticServerId, startTime, endTime);
        }
        HttpExecutor.getInstance().enqueueGet(listener, url, new MonitorTrendsParse(), null);
    }

    public String heatmapUrl(String organizationId){
        return baseUrl()+String.format("/api/organizations/%s/monitor/heatmap",
                organizationId);
    }

    public String availabilityUrl(String organizationId) {
        return baseUrl()+String.format("/api/organizations/%s/connections-availability",
                organizationId);
    }

    /**
     * POSTs a body like {"useSampleData":true,"version":1.0} to the same URL that
     * requestUseSampleData reads with GET.
     */
    public void updateSampleDataSetting(IHttpListener listener,
                                        String organizationId,
                                        boolean newValue) {
        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("useSampleData", newValue);
            jsonBody.put("version", 1.0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpRequest httpRequest = new HttpRequest(useSampleDataUrl(organizationId),
                HttpRequest.HttpMethod.POST);

        httpRequest.setJsonObject(jsonBody);
        httpRequest.addHeader("Content-Type", "application/json");
        HttpExecutor.getInstance().enqueue(listener, httpRequest, new ParseModel(),null);

    }

    public void requestHeatMap(IHttpListener listener,String organizationId){
        String url = heatmapUrl(organizationId);
        HttpExecutor.getInstance().enqueueGet(listener,url,new HeatMapParseModel(),null);
    }

    public void requestHistory(IHttpListener listener,
                               String organizationId,
                               Server server,
                               String metricName,
                               String type,
                               long startTime,
                               long endTime){
        // A null server is reported synchronously through handleExceptionResponse with a 404 code,
        // and no request is made, so listener must be non-null on this path.
        if(server==null){
            listener.handleExceptionResponse(new HttpRequestException("Getting History Url",HttpURLConnection.HTTP_NOT_FOUND,"server is null", null));
            return;
        }
        // metricName fills the path segment after /history/, and server.diagnosticServerId
        // fills the diagnosticServer query value.
        String url = historyUrl(organizationId, server.id, metricName, server.diagnosticServerId, startTime, endTime,type);
        // type is sent as filterBy, and startTime and endTime are sent as raw millisecond numbers.
        HttpExecutor.getInstance().enqueueGet(listener,url,new ParseModel(),null);
    }

    public void requestServerMonitor(IHttpListener listener,
                                     String organizationId,
                                     String connectionId,
                                     String operatingSystem,
                                     String diagnosticServerId,
                                     Long endTime){
        // Without a network nothing is queued and the listener gets no callback at all.
        if (NetworkUtil.isNetworkAvailable(SpotlightExpressApplication.getInstance())) {
            String url;
            if(Server.isWindows(operatingSystem)){
                url = windowsAllUrl(organizationId, connectionId, diagnosticServerId);
            }else{
                url = serverUrl(organizationId, connectionId, diagnosticServerId);
            }
            StringBuilder sb = new StringBuilder();
            sb.append(url);
            // Both base URLs already carry a diagnosticServer query, so endTime is appended with
            // '&'. A null endTime sends no endTime parameter.
            if (endTime != null) {
                sb.append("&endTime=");
                // Unlike the trends and history URLs, this endTime is the text from
                // DateUtil.formatUtc, not raw milliseconds.
                sb.append(DateUtil.formatUtc(endTime));
            }

            String requestUrl = sb.toString();
            HttpExecutor.getInstance().enqueueGet(listener, requestUrl, new MonitorServerParseModel(), null);
        }
    }

    public void requestSampleConnections(IHttpListener listener) {
        String url = sampleConnectionsUrl();
        HttpExecutor.getInstance().enqueueGet(listener, url, new ParseModel(), null);
    }

    public void requestUseSampleData(IHttpListener listener,
                                     String organizationId) {
        String url = useSampleDataUrl(organizationId);
        HttpExecutor.getInstance().enqueueGet(listener, url, new ParseModel(), null);
    }

    /**
     * %s on a long prints its decimal value, so a startTime of 1000 becomes startTime=1000.
     */
    private String historyUrl(String organizationId,
                              String connectionId,
                              String metricName,
                              String diagnosticServerId,
                              long startTime,
                              long endTime,
                              String filterBy) {
        return baseUrl() + String.format(
                "/api/organizations/%s/connections/%s/history/%s?diagnosticServer=%s&startTime=%s&endTime=%s&filterBy=%s",
                organizationId,
                connectionId,
                metricName,
                diagnosticServerId,
                startTime,
                endTime,
                filterBy);
    }

    /**
     * Development and Test map to their own hosts, and every other environment value falls through
     * to the default host.
     */
    private static String baseUrl() {
        switch (EnvironmentManager.getInstance().getEnvironment()) {
            case Development:
                return "https://monitoring-dev.dbmetrics.example";
            case Test:
                return "https://monitoring-test.dbmetrics.example";
            default:
                return "https://monitoring.dbmetrics.example";
        }
    }

    /**
     * requestTrends passes the diagnostic server id as serverName, and it fills the
     * diagnosticServer query.
     */
    private String windowsTrendsUrl(String organizationId,
                                    String connectionId,
                                    String serverName,
                                    long startTime,
                                    long endTime) {
        return baseUrl() + String.format("/api/organizations/%s/connections/%s/os/windows/trends?diagnosticServer=%s&startTime=%s&endTime=%s",
                organizationId,
                connectionId,
                serverName,
                startTime,
                endTime);
    }

    private String sqlTrendsUrl(String organizationId,
                                String connectionId,
                                String diagnosticServerId,
                                long startTime,
                                long endTime) {
        return baseUrl() + String.format("/api/organizations/%s/connections/%s/monitor/sql-trends?diagnosticServer=%s&startTime=%s&endTime=%s",
                organizationId,
                connectionId,
                diagnosticServerId,
                startTime,
                endTime);
    }

    /**
     * Static and independent of any organization, unlike the other URL builders.
     */
    public static String metricsMetadataUrl() {
        return baseUrl() + "/api/uiconfiguration/metricsmetadata";
    }

    /**
     * The returned URL already has a query string, which requestServerMonitor relies on when it
     * appends endTime with '&'.
     */
    private String windowsAllUrl(String organizationId,
                                 String connectionId,
                                 String serverName) {
        return baseUrl() + String.format("/api/organizations/%s/connections/%s/os/windows/all?diagnosticServer=%s",
                organizationId,
                connectionId,
                serverName);
    }

    private String sampleConnectionsUrl() {
        return baseUrl() + "/api/default/configurations/sample-connections-all-environments";
    }

    /**
     * Shared by the GET in requestUseSampleData and the POST in updateSampleDataSetting.
     */
    private String useSampleDataUrl(String organizationId) {
        return baseUrl() + String.format("/api/organizations/%s/configurations/use-sample-data", organizationId);
    }

    /**
     * Like windowsAllUrl, it returns a URL with a query string already present, for the same '&'
     * append.
     */
    private String serverUrl(String organizationId,
                             String connectionId,
                             String serverName) {
        return baseUrl() + String.format("/api/organizations/%s/connections/%s/monitor/server?diagnosticServer=%s",
                organizationId,
                connectionId,
                serverName);
    }
}
