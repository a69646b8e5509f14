/*
 * Drives the trend display for one server and counter: refresh requests the server monitor and the
 * alarms, and every response comes back through handleRequestResponse. A MonitorModel response
 * starts a trends request at its observation time. A TrendsMap response becomes a ViewDataMap of
 * per-series display data. Anything else is forwarded unchanged, so the listener receives several
 * updates per refresh, each with the request's extra string.
 */
package com.raldaro.spotlightexpress.fragment.model;

import com.raldaro.spotlightexpress.application.SpotlightExpressApplication;
import com.raldaro.spotlightexpress.http.AlarmHttpClient;
import com.raldaro.spotlightexpress.http.MonitoringApiUrls;
import com.raldaro.spotlightexpress.http.parse.MonitorModel;
import com.raldaro.spotlightexpress.http.parse.MonitorTrendsParse;
import com.raldaro.spotlightexpress.http.request.HttpRequestException;
import com.raldaro.spotlightexpress.interfaces.IHttpListener;
import com.raldaro.spotlightexpress.interfaces.IUpdateListerner;
import com.raldaro.spotlightexpress.model.AccountModel;
import com.raldaro.spotlightexpress.model.DataEngineModel;
import com.raldaro.spotlightexpress.model.Server;
import com.raldaro.spotlightexpress.util.NetworkUtil;

import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class TrendViewModel implements IHttpListener<Object> {
	// Name of the server the trend is for
	private final String serverName;
	// Name of the counter we're trending
	private final String counterName;
	private final String timeRange;
	private IUpdateListerner<Object> listener;
	/**
	 * Unit suffix per metric key, matched case-sensitively against the part of a series key after
	 * "@#"; each suffix begins with a space.
	 */
	private Map<String, String> unitMap = new Hashtable<String, String>();
	
	
	/**
	 * Maps each full series key from a trends response to its ViewData.
	 */
	public static class ViewDataMap extends Hashtable<String, ViewData> {
	}

	
	/**
	 * Set up the trend data
	 * 
	 * @param listener listener to notify when the loader has finished it's work
	 * @param serverId name of the server
	 * @param counterName name of the counter the trend is about
	 */
	public TrendViewModel(IUpdateListerner<Object> listener, String serverId, String counterName, String timeRange) {
		this.serverName = serverId;
		this.counterName = counterName;
		this.timeRange = timeRange;
		this.listener = listener;
		initUnitMap();
	}
	
	/***
	 * Handles the responses to the requests made by this model
	 */
	@Override
	public void handleRequestResponse(Object response, String extra)
	{
		// The trends request uses this response's observation time, so it can only be sent once
		// the monitor response arrives; the monitor data is forwarded to the listener as well.
		if (response instanceof MonitorModel)
		{
			// Request the trends, then notify the models handler
		    if( listener != null )
		    {
    			MonitoringApiUrls monitorApi = new MonitoringApiUrls();
    			monitorApi.requestTrends(
    					this, AccountModel.getInstance().getCurrentUser().getOrganizationId(),
    							serverName,
    							counterName, 
    							timeRange, 
    							((MonitorModel) response).getObservationTime());
    			
    			listener.update(extra, response);
		    }
		}
		else if (response instanceof MonitorTrendsParse.TrendsMap){
			ViewDataMap viewDataMap = buildViewData((MonitorTrendsParse.TrendsMap)response);
			listener.update(extra, viewDataMap);
		}	
		else
		{
			// pass anything else through
			listener.update(extra, response);

		}
	}	

	/**
	 * Copies each non-null entry's graph points, severity and unit into a ViewData. A key such as
	 * "a@#readsPerSec" looks up its unit under "readsPerSec", and a key without "@#" is looked up
	 * whole; either way the result is stored under the full key. Alarm marks are set from snoozed
	 * alarm ids only when DataEngineModel finds the server by serverName.
	 */
	private ViewDataMap buildViewData(Map<String, AlarmFilterWithGraph> map){
		ViewDataMap viewDataMap = new ViewDataMap();
		String key = null;
		for (final String s : map.keySet()){
		
			if (map.get(s) == null){
				continue;
			}
			final List<GraphPoint> list = map.get(s).getGraphData();
			ViewData viewData = new ViewData();
			int index = s.indexOf("@#");
			if (index == -1){
				key = s;
			}else{
				key = s.substring(index+2);
			}
			viewData.setSeverity(map.get(s).getSeverityLevel());
			Server server = DataEngineModel.getInstance().getServer(serverName);
			if (server != null){
				viewData.setAlarmMark(map.get(s).getSnoozedAlarmIds(server));
			}
			viewData.setUnit(unitMap.get(key));
			viewData.arrayAdapte(list);
			viewDataMap.put(s, viewData);
		}
		return viewDataMap;
	}
	/**
	 * Set unit
	 */
	private void initUnitMap(){
		unitMap.put("physpagereadssec", " Reads/s");
		unitMap.put("physpagewritessec", " Writes/s");
		unitMap.put("readaheadpagessec", " Pages/s");
		unitMap.put("checkpointpagessec", " Pages/s");
		unitMap.put("lazywritessec", " Pages/s");
		unitMap.put("logpagereadssec", " Reads/s");
		unitMap.put("sqltotallogflushesrate", " Flushes/s");
		unitMap.put("sqlkbinrate", " Packets/s");
		unitMap.put("sqlkboutrate", " Packets/s");
		unitMap.put("sqlbatchesrate", " Batches/s");
		unitMap.put("sqlcompilesrate", " Compiles/s");
		unitMap.put("totalKBInPerSec", " KB/s");
		unitMap.put("totalKBOutPerSec", " KB/s");
		unitMap.put("pagesOutputPerSec", " Pages/s");
		unitMap.put("pagesInputPerSec", " Pages/s");
		unitMap.put("pageWritesPerSec", " Pages/s");
		unitMap.put("pageFaultsPerSec", " pg faults/s");
		unitMap.put("physWritesPerSec", " writes/s");
		unitMap.put("physReadsPerSec", " reads/s");
		unitMap.put("readsPerSec", " reads/s");
		unitMap.put("writesPerSec", " writes/s");
		unitMap.put("sqltransactionsrate", " Transactions/s");
		unitMap.put("sqlloginsrate", " Logins/s");
	}
	
	/**
	 * Sends nothing unless a user is logged in, serverName is set and a network is available. With
	 * the fixed clock on, both requests carry the application's current time; otherwise they pass
	 * null for it.
	 */
	public void refresh(){
		if ( AccountModel.getInstance().isLoggedIn() &&
			     serverName != null){
			  SpotlightExpressApplication application = SpotlightExpressApplication.getInstance();
			    boolean hasNetwork = NetworkUtil.isNetworkAvailable(application);
			    if (hasNetwork) {
			        //request counter
			    	MonitoringApiUrls monitorApi = new MonitoringApiUrls();
		           monitorApi.requestServerMonitor(
			     		        this, 
			     		       AccountModel.getInstance().getCurrentUser().getOrganizationId(),
			     		       serverName,
			     		       counterName, 
			     		       timeRange,
			     		       (application.useFixedClock) ? application.getCurrentTimeMillis() : null);
			     //fetch alarms 
		         AlarmHttpClient httpClient = new AlarmHttpClient();
		         httpClient.fetchAlarms(this, AccountModel.getInstance().getCurrentUser().getOrganizationId(), 
		        		 (application.useFixedClock) ? application.getCurrentTimeMillis() : null, timeRange);
			    }
		}
	}

	@Override
	public void handleCancelResponse()
 {

	}

	/**
	 * Request failures go to the listener's updateException.
	 */
	@Override
	public void handleExceptionResponse(HttpRequestException exception)
 {
		listener.updateException(exception);
	}

	@Override
	public void handlePreExecuteRequest()
 {
	}

	@Override
	public void handleProgressUpdate(int percent)
 {
	}
}
