/*
 * Requests the extra detail data for one alarm as soon as the object is constructed, and tells the
 * listener once an answer arrives. The constructor builds the request parameters from the alarm
 * and passes this object to the HTTP client as the callback. The response handlers set the done
 * flag and call notifyIfDone, which sends update("", "OK"). A supported detail model is kept for
 * getDetailInfo, so callers should read it after the listener fires. An error also fires the
 * listener but leaves the detail null.
 */
package com.raldaro.spotlightexpress.activity.model;

import com.raldaro.spotlightexpress.http.AlarmHttpClient;
import com.raldaro.spotlightexpress.http.parse.DetailAdditionInfoModel;
import com.raldaro.spotlightexpress.http.request.HttpRequestException;
import com.raldaro.spotlightexpress.interfaces.IHttpListener;
import com.raldaro.spotlightexpress.interfaces.IUpdateListerner;
import com.raldaro.spotlightexpress.model.AccountModel;
import com.raldaro.spotlightexpress.model.Alarm;

import java.util.HashMap;

public class AlarmDetailInfoLoader implements IHttpListener<Object> {

	private IUpdateListerner<String> listener;
    private boolean done = false;
    
    private DetailAdditionInfoModel detailInfo;

	public AlarmDetailInfoLoader(IUpdateListerner<String> listener, Alarm alarm) {
		this.listener = listener;
		
		requestAdditionInfo(alarm);
	}
	
	/**
	 * Synchronized and guarded by done, so nothing is sent until one of the handlers has marked
	 * the request finished.
	 */
	private synchronized void notifyIfDone() {
        if (!done) {
            return;
        }

        if (listener != null) {
            listener.update("", "OK");
        }
    }
	
	   private void requestAdditionInfo(Alarm alarm) {
	        HashMap<String, String> parameters = new HashMap<String, String>();

	        parameters.put("DiagnosticServerId", alarm.getDsId());
	        parameters.put("Name", alarm.getAlarmName());

	        // Anything from the '.' onward in the 'FirstRaised' value is dropped.
	        String firstRaised;
	        int decimalIndex;

	        firstRaised = String.valueOf(alarm.getFirstRaised());
	        // Example: a value whose string form is "123.45" is sent as "123"; a value without a
	        // '.' is sent unchanged.
	        decimalIndex = firstRaised.indexOf(".");

	        if (decimalIndex != -1) {
	            firstRaised = firstRaised.substring(0, decimalIndex);
	        }

	        parameters.put("FirstRaised", firstRaised);
	        parameters.put("InternalKey", alarm.getInternalKey());

	        AlarmHttpClient alarmHttpClient = new AlarmHttpClient();

	        alarmHttpClient.sendAdditionalInfo(this, AccountModel.getInstance().getCurrentUser().getOrganizationId(), alarm.getServerId(), parameters);
	    }

	public DetailAdditionInfoModel getDetailInfo() {
		return detailInfo;
	}

	public void handleExceptionResponse(HttpRequestException e) {
		done = true;
		notifyIfDone();
	}

	public void handleRequestResponse(Object result, String key) {
		// A result of any other type leaves done false, so notifyIfDone returns early and the
		// listener is not called.
		if(result instanceof DetailAdditionInfoModel) {
			DetailAdditionInfoModel info = (DetailAdditionInfoModel)result;
			done = true;
			// An unsupported model still counts as done, but detailInfo stays null, so the
			// listener fires with nothing to read.
			if(info.isSupported()) {
				detailInfo = info;
			}
		}
		notifyIfDone();
	}

	public void handleCancelResponse() {
		
	}

	public void handlePreExecuteRequest() {
		
	}

	public void handleProgressUpdate(int progress) {
		
	}
}
