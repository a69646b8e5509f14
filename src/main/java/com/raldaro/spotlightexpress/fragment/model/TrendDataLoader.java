package com.raldaro.spotlightexpress.fragment.model;

import com.raldaro.spotlightexpress.http.MonitoringApiUrls;
import com.raldaro.spotlightexpress.http.request.HttpRequestException;
import com.raldaro.spotlightexpress.interfaces.IHttpListener;
import com.raldaro.spotlightexpress.interfaces.IUpdateListerner;
import com.raldaro.spotlightexpress.model.AccountModel;
import com.raldaro.spotlightexpress.model.Server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches one metric history and collects it as timestamp-sorted points. The listener is told ("",
 * "OK") once a response is parsed.
 */
public class TrendDataLoader implements IHttpListener<String> {
	private List<GraphData> dataPoints = new ArrayList<GraphData>();
	private IUpdateListerner listener;
	private long startTime;
	
	/**
	 * Set up the trend data
	 * 
	 * @param listener listener to notify when the loader has finished it's work
	 */
	public TrendDataLoader(IUpdateListerner listener) {
		this.listener = listener;
		
		// Set the start time to now
		startTime = System.currentTimeMillis(); 
	}

	/**
	 * Parse the trend data received from the server.
	 * 
	 * @param response
	 */
	private void parseTrendResponse(String response) {
		// the trends data comes back as a JSON object
		// There will be only one dictionary entry under this object,
		// but instead of knowing the key name, we will iterate it
		try{
			// Only the first key under controlToMetricsDictionary is read. A JSON error is
			// swallowed and the listener still gets "OK", with whatever points were parsed before
			// the failure. Points are added to any from earlier responses, and reset clears
			// nothing.
			JSONObject jsonTrendResponse = new JSONObject(response);
			// first one in there is what we want
			JSONObject jsonObject = jsonTrendResponse.getJSONObject("controlToMetricsDictionary");
			Iterator<?> keys = jsonObject.keys();
			if(keys.hasNext()){
				JSONArray dataPointArray = jsonObject.getJSONArray((String) keys.next());
		
		        // Lets make sure we have a trendsArray to load into our
				// trendsObject
				if (dataPointArray != null) {
					for (int i = 0; i < dataPointArray.length(); i++) {
						// Create the trend
						JSONObject jsonDataPoint = dataPointArray.getJSONObject(i);		
				
						dataPoints.add(new GraphData(
								jsonDataPoint.getLong("date"),
								(float)jsonDataPoint.getDouble("value")));
					}
				}
				// Sorts the whole list ascending by timestamp, including points from earlier
				// responses.
				Collections.sort(dataPoints, new Comparator<GraphData>() {
					public int compare(GraphData o1, GraphData o2) {
						return Long.compare(o1.getTimestamp(), o2.getTimestamp());
					}
				});
			}
		
		} catch(JSONException e){
			
		}
	    // Notify the models handler that the request has finished
        listener.update("", "OK");
	}

	/***
	 * A request was made to fetch trend data for the server.
	 * Response will come back with a formatted trends object
	 */
	@Override
	public void handleRequestResponse(String response, String extra) {
		parseTrendResponse(response);
	}

	/**
	 * Request trend information from the server
	 * 
	 * @param server Server we are fetching
	 * @param counterName Name of the counter to fetch
	 * @param timeRange Time range of the trend
	 */
	public void requestTrend(Server server, String counterName, String timeRange, long startMS, long endMS) {
		String metricName = counterName;
		// This counter is requested under a different metric name.
		if (counterName.equalsIgnoreCase("bandwidthStatus")){
			metricName = "bytesInOutPerSec";
		}
		MonitoringApiUrls monitorApi = new MonitoringApiUrls();
		monitorApi
				.requestHistory(this, AccountModel.getInstance().getCurrentUser().getOrganizationId(),
						server, metricName, timeRange, startMS, endMS);
	}

	@Override
	public void handleCancelResponse() {

	}

	@Override
	public void handleExceptionResponse(HttpRequestException exception) {
		// Only HTTP failures reach updateException; parse failures do not.
		listener.updateException(exception);
	}

	@Override
	public void handlePreExecuteRequest() {
	}

	@Override
	public void handleProgressUpdate(int percent) {
	}

	public List<GraphData> getDataPoints() {
		return dataPoints;
	}

	public long getStartTime() {
		return startTime;
	}

	public void reset() {
	
	}
}
