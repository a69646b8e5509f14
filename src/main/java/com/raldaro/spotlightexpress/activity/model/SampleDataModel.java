/*
 * Reads and writes an organization's sample data setting. Constructing with a non-null user starts
 * a check, but only if that user is the current account and AuthManager allows sample access. The
 * reply arrives through handleRequestResponse, which parses a JSON object and passes its
 * useSampleData boolean to the listener. updateSampleData sends a new setting with this object as
 * the callback. Errors, cancels and progress are ignored, so the listener hears only of a
 * successful parse.
 */
package com.raldaro.spotlightexpress.activity.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.raldaro.spotlightexpress.http.AuthManager;
import com.raldaro.spotlightexpress.http.MonitoringApiUrls;
import com.raldaro.spotlightexpress.http.request.HttpRequestException;
import com.raldaro.spotlightexpress.interfaces.IHttpListener;
import com.raldaro.spotlightexpress.interfaces.IUpdateListerner;
import com.raldaro.spotlightexpress.model.AccountModel;
import com.raldaro.spotlightexpress.model.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Model to handle the loading of sample data.
 */
public class SampleDataModel implements IHttpListener<String> {
    protected AccountModel accountModel = AccountModel.getInstance();
    private IUpdateListerner<Boolean> listener;
    private UserInfo userInfo;

    public SampleDataModel(@Nullable IUpdateListerner<Boolean> listener, @Nullable UserInfo userInfo) {
        this.listener = listener;
        this.userInfo = userInfo;

        if (this.userInfo != null) {
            checkSampleData();
        }
    }

    /**
     * Compares user names with a case-sensitive equals. A current user with a non-null name must
     * exist.
     */
    private boolean isCurrentUser(@NonNull UserInfo userInfo) {
        return accountModel.getCurrentUser().getUserName().equals(userInfo.getUserName());
    }

    private void handleSampleDataResponse(String key, String result) {
        boolean useSampleData;

        // A body that does not start with '{' and end with '}', such as "true" or an empty string,
        // is dropped without notice. A missing or non-boolean field throws JSONException, which is
        // printed, and no callback is made.
        if (!result.startsWith("{") || !result.endsWith("}")) {
            return;  // skip if this is not a JSON object
        }

        try {
            JSONObject obj = new JSONObject(result);

            useSampleData = obj.getBoolean("useSampleData");

            if (listener != null) {
                listener.update(key, useSampleData);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void checkSampleData() {
        AuthManager authManager;
        MonitoringApiUrls monitoringApi;

        if (!isCurrentUser(userInfo)) { // only check if this is the current user.
            return;
        }

        authManager = AuthManager.getInstance();

        // Without sample access no request is sent, and the listener is never called.
        if (authManager.canAccessSamples()) {
            monitoringApi = new MonitoringApiUrls();

            monitoringApi.requestUseSampleData(this, userInfo.getOrganizationId());
        }
    }

    public void handleCancelResponse() {
        // ignore
    }

    public void handleExceptionResponse(HttpRequestException e) {
        // ignore
    }

    public void handlePreExecuteRequest() {
        // ignore
    }

    public void handleProgressUpdate(int progress) {
        // ignore
    }

    public void handleRequestResponse(String result, String key) {
        // Only keys ending in "/use-sample-data" are parsed; any other key is ignored.
        if (key.endsWith("/use-sample-data")) {
            handleSampleDataResponse(key, result);
        }
    }

    /**
     * Update whether or not samples are enabled/disabled.
     *
     * @param useSamples {@code true} if samples are enabled; {@code false} otherwise.
     */
    public void updateSampleData(boolean useSamples) {
        MonitoringApiUrls monitoringApi = new MonitoringApiUrls();

        // Requires the userInfo given to the constructor to be non-null.
        monitoringApi.updateSampleDataSetting(this, userInfo.getOrganizationId(), useSamples);
    }
}
