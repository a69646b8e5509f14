/*
 * An abstract activity that sends acknowledge and snooze requests through AlarmHttpClient and is
 * itself the listener for both. Either request starts the loading timeout. A non-empty JSON object
 * reply dismisses the progress dialog, calls the onSnoozeDone hook and refreshes all data, while
 * an error dismisses the dialog and shows a toast.
 */
package com.raldaro.spotlightexpress.http;

import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.raldaro.spotlightexpress.activity.BaseActivity;
import com.raldaro.spotlightexpress.http.request.HttpRequestException;
import com.raldaro.spotlightexpress.interfaces.IHttpListener;
import com.raldaro.spotlightexpress.model.AccountModel;
import com.raldaro.spotlightexpress.model.Alarm;
import com.raldaro.spotlightexpress.model.DataEngineModel;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

/**
 * Can send acknowledge and snooze messages back to the server.
 */
public abstract class SnoozeAckAlarms extends BaseActivity implements IHttpListener<String> {
	@Override
	public void handlePreExecuteRequest() {

	}

	@Override
	public void handleProgressUpdate(int progress) {

	}

	public void acknowledgeAlarms(List<Alarm> selection, String message) {
		startLoadingTimeout();
		AlarmHttpClient client = new AlarmHttpClient();
		String organizationId = AccountModel.getInstance().getCurrentUser().getOrganizationId();
		client.sendAcknowledge(this, organizationId, selection, message);
	}

	@Override
	public void handleRequestResponse(String json, String urlOfRequest) {
		// Null, empty and empty-map replies return early, so success handling needs a reply with
		// at least one key.
		if (json == null || json.equals(""))
			return;

		Type type = new TypeToken<Map<String, String>>() {
		}.getType();

		Gson gson = new Gson();
		Map<String, String> reply = gson.fromJson(json, type);
		if (reply == null || reply.size() == 0)
			return;
		onAckSuccess();
	}

	private void onAckSuccess() {
		dismissProgressDialog();
		onSnoozeDone();
		DataEngineModel.getInstance().refreshAll(false);
	}

	/**
	 * A hook for subclasses. It runs after a successful acknowledge as well as after a snooze,
	 * because both share handleRequestResponse.
	 */
	protected void onSnoozeDone() {}

	public void snoozeAlarms(List<Alarm> selection, long snoozeMS) {
		// Turns the relative length into an absolute time; for example, 3,600,000 ms means one
		// hour from now.
		long snoozeUntilTime = System.currentTimeMillis() + snoozeMS;
		startLoadingTimeout();
		AlarmHttpClient client = new AlarmHttpClient();
		String organizationId = AccountModel.getInstance().getCurrentUser().getOrganizationId();
		client.sendSnooze(this, organizationId, selection, snoozeUntilTime);
	}

	@Override
	public void handleExceptionResponse(HttpRequestException exception) {
		dismissProgressDialog();
		Toast.makeText(this, "The alarms could not be updated. " + exception.getMessage(), Toast.LENGTH_LONG).show();
	}

	@Override
	public void handleCancelResponse() {

	}
}
