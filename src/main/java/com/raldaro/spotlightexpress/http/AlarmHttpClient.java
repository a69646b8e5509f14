/*
 * Builds the requests that read and change alarm state for one organization and hands each one to
 * the shared HttpExecutor, which runs it off the caller's thread and reports to the given
 * IHttpListener. Every URL starts from a base chosen by the current EnvironmentManager
 * environment, so changing the environment changes the host of the next request. Write calls send
 * JSON bodies parsed by a plain ParseModel, while the additional-info, status and alarm calls
 * attach a ParseModel subtype that shapes the reply. The class keeps no fields, so instances are
 * interchangeable.
 */
package com.raldaro.spotlightexpress.http;

import android.util.Log;

import com.raldaro.spotlightexpress.application.EnvironmentManager;
import com.raldaro.spotlightexpress.http.parse.AlarmAdditionalInfoParseModel;
import com.raldaro.spotlightexpress.http.parse.ConnectionStatusParseModel;
import com.raldaro.spotlightexpress.http.parse.ParseModel;
import com.raldaro.spotlightexpress.http.parse.StatusParseModel;
import com.raldaro.spotlightexpress.http.request.HttpRequest;
import com.raldaro.spotlightexpress.interfaces.IHttpListener;
import com.raldaro.spotlightexpress.model.Alarm;
import com.raldaro.spotlightexpress.util.DateUtil;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Interacts with the alarm service
 */
public class AlarmHttpClient {

	/**
	 * Development and Test get their own hosts; any other environment value falls through to the
	 * production host.
	 */
	private static String baseUrl() {
		switch (EnvironmentManager.getInstance().getEnvironment()) {
			case Development:
				return "https://alarms-dev.monitoring.example";
			case Test:
				return "https://alarms-test.monitoring.example";
			default:
				return "https://alarms.monitoring.example";
		}
	}

	public String alarmsUrl(String organizationId) {
		// The organization id fills the single %s; for example org1 gives the base followed by
		// /api/organizations/org1/alarms.
		return String.format(baseUrl() + "/api/organizations/%s/alarms", organizationId);
	}

	private String snoozeUrl(String organizationId) {
		return String.format(baseUrl() + "/api/organizations/%s/snooze", organizationId);
	}

	private String acknowledgeUrl(String organizationId) {
		return String.format(baseUrl() + "/api/organizations/%s/acknowledge", organizationId);
	}

	private String connectionInfoUrl(String organizationId, String connectionId) {
		// Two placeholders, filled in order: the organization first, then the connection.
		return String.format(baseUrl() + "/api/organizations/%s/connections/%s/additionalinformation", organizationId, connectionId);
	}

	private String connectionStatusUrl(String organizationId) {
		return String.format(baseUrl() + "/api/organizations/%s/connections-status", organizationId);
	}

	public void sendAcknowledge(IHttpListener listener, String organizationId,
	                            List<Alarm> selection, String message) {
		// One JSON object per selected alarm; an empty selection still sends an empty array.
		JSONArray array = new JSONArray();

		for (Alarm a : selection) {
			JSONObject alarm = new JSONObject();
			try {
				alarm.put("DiagnosticServerId", a.getDsId());
				alarm.put("AlarmId", a.getAlarmId());
				alarm.put("ConnectionId", a.getServerId());
				alarm.put("AlarmName", a.getAlarmName());
				// The same message is attached to every alarm in the batch.
				alarm.put("Message", message);
				array.put(alarm);
			} catch (JSONException e) {
				// An alarm whose fields fail to serialize is logged and left out of the array,
				// while the others are still sent.
				Log.e(AlarmHttpClient.class.getSimpleName(), "JSON error while acknowledging " +
						a.getAlarmName(), e);
			}
		}

		String url = acknowledgeUrl(organizationId);
		HttpRequest req = new HttpRequest(url, HttpRequest.HttpMethod.PUT);
		req.setJsonArray(array);
		req.addHeader("Content-Type", "application/json");

		// Unlike the fetch and additional-info calls, this PUT attaches no ParseModel subtype.
		HttpExecutor.getInstance().enqueue(listener, req, new ParseModel(), null);
	}

	public void sendAdditionalInfo(IHttpListener listener, String organizationId, String connectionId,
	                               HashMap<String, String> alarmParseParameters) {
		String url = connectionInfoUrl(organizationId, connectionId);
		HttpRequest req = new HttpRequest(url, HttpRequest.HttpMethod.POST);
		req.addHeader("Content-Type", "application/json");
		// Only these four keys are copied from the map; a key missing from it yields null, and
		// org.json drops a key put with a null value, so that key is absent from the body.
		JSONObject alarmParseParametersJson = new JSONObject();
		try {
			alarmParseParametersJson.put("DiagnosticServerId",
					alarmParseParameters.get("DiagnosticServerId"));
			alarmParseParametersJson.put("Name", alarmParseParameters.get("Name"));
			alarmParseParametersJson.put("FirstRaised", alarmParseParameters.get("FirstRaised"));
			alarmParseParametersJson.put("InternalKey", alarmParseParameters.get("InternalKey"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		req.setJsonObject(alarmParseParametersJson);
		// AlarmAdditionalInfoParseModel shapes the reply to this POST.
		ParseModel parseModel = new AlarmAdditionalInfoParseModel();
		HttpExecutor.getInstance().enqueue(listener, req, parseModel, null);
	}

	public void fetchConnectionStatus(IHttpListener listener, String organizationId) {
		HttpExecutor.getInstance().enqueueGet(listener, connectionStatusUrl(organizationId),
				new ConnectionStatusParseModel(), null);
	}

	public void sendSnooze(IHttpListener callback, String organizationId, List<Alarm> selection,
	                       long snoozeUntilTime) {
		JSONArray array = new JSONArray();

		for (int x = 0; x < selection.size(); x++) {
			Alarm a = selection.get(x);

			JSONObject alarm = new JSONObject();
			try {
				alarm.put("DiagnosticServerId", a.getDsId());
				alarm.put("ConnectionId", a.getServerId());
				alarm.put("AlarmId", a.getAlarmId());
				alarm.put("AlarmName", a.getAlarmName());
				// The flag is sent as the string "true", not as a JSON boolean.
				alarm.put("SnoozeFlag", String.valueOf(true));
				alarm.put(
						"SnoozeUntilDate",
						DateUtil.formatUtc(snoozeUntilTime));
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// The put sits outside the try, so an object is still added when one of its fields
			// failed to serialize, unlike in sendAcknowledge.
			array.put(alarm);
		}

		String url = snoozeUrl(organizationId);
		HttpRequest req = new HttpRequest(url, HttpRequest.HttpMethod.PUT);
		req.setJsonArray(array);
		req.addHeader("Content-Type", "application/json");
		HttpExecutor.getInstance().enqueue(callback, req, new ParseModel(), null);
	}

	/**
	 * Fetches the alarms of an organization. The startTime and diagnosticServerId
	 * query parameters are only added when startTime is given.
	 */
	public void fetchAlarms(IHttpListener listener, String organizationId, Long startTime,
	                        String diagnosticServerId) {

		StringBuilder b = new StringBuilder(alarmsUrl(organizationId));

		// Example: startTime 5000 and server ds1 give the alarms URL followed by
		// ?startTime=5000&diagnosticServerId=ds1; a null startTime sends the bare URL, whatever
		// diagnosticServerId holds.
		if (startTime != null) {
			b.append("?startTime=");
			b.append(startTime);
			b.append("&diagnosticServerId=");
			b.append(diagnosticServerId);
		}

		String url = b.toString();
		// StatusParseModel shapes the reply to this GET.
		HttpExecutor.getInstance().enqueueGet(listener, url, new StatusParseModel(),
				null);
	}

}
