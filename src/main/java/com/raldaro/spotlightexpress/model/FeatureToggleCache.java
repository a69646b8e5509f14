/*
 * Keeps a cached list of the feature names the server reports as enabled for the logged-in user,
 * and uses one of them to decide how the user is identified to the usage tracker. refresh clears
 * the list, sets a hashed identity, then enqueues a download. The HTTP layer then calls back
 * either handleRequestResponse, which rebuilds the list and reapplies the identity, or
 * handleExceptionResponse, which requests again. Feature checks read the list, so they answer
 * false until a response has arrived. All state lives in one lazily created instance.
 */
package com.raldaro.spotlightexpress.model;

import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.raldaro.spotlightexpress.application.SpotlightExpressApplication;
import com.raldaro.spotlightexpress.http.HttpExecutor;
import com.raldaro.spotlightexpress.http.UserApiUrls;
import com.raldaro.spotlightexpress.http.parse.ParseModel;
import com.raldaro.spotlightexpress.http.request.HttpRequestException;
import com.raldaro.spotlightexpress.interfaces.IHttpListener;
import com.raldaro.spotlightexpress.usage.UsageTracker;
import com.raldaro.spotlightexpress.util.HashUtil;
import com.raldaro.spotlightexpress.util.NetworkUtil;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

// This class performs 2 functions.
//    1. It initialises and maintains the user hash for Reactive
//    2. It allows the rest of the app to query whether a particular feature is enabled
//       for the current user
public class FeatureToggleCache implements IHttpListener<String> {
    private static final String TAG = "FeatureToggleCache";

    private static FeatureToggleCache instance = null;
    /**
     * Holds only names whose enabled flag was true; handleRequestResponse fills it, and refresh
     * and clearFeatureToggles empty it.
     */
    private List<String> featureToggleList = new ArrayList<>(); // List of enabled features
    /**
     * Reset to 0 by each successful response; handleExceptionResponse keeps retrying while this
     * stays at 3 or less.
     */
    private int downloadFailCount = 0; // How many times there was a failure to get the list
    private UsageTracker reactiveSys = UsageTracker.getInstance();
    private AccountModel accountModel = AccountModel.getInstance();

    public static FeatureToggleCache getInstance() {
        if (instance == null) {
            instance = new FeatureToggleCache();
        }
        return instance;
    }

    /**
     * Compares ignoring case, so a server entry "FeatureMonitor" matches a query for
     * "featuremonitor"; an empty list always gives false.
     */
    private boolean containsFeature(String feature) {
        for (String f : featureToggleList) {
            if (f.equalsIgnoreCase(feature))
                return true;
        }
        return false;
    }

    public boolean isFeatureMonitorEnabled() {
        return containsFeature("FeatureMonitor");
    }

    public boolean isMobileSummaryPageEnabled() {
        return containsFeature("MobileSummaryPage");
    }

    // Check if Reactive feature is enabled and set user id appropriately
    private void updateReactiveIdentity() {
        reactiveSys.setDebugEnabled(false);

        // With nobody logged in, the tracker identity is left as it was.
        if (accountModel.isLoggedIn()) {
            // The plain user name is used when the IdentifyReactive toggle is enabled
            if (containsFeature("IdentifyReactive")) {
                reactiveSys.setAccountName(accountModel.getCurrentUser().getUserName());
                reactiveSys.getAnalytics().put("User hash", accountModel.getCurrentUser().getUserName());
            } else
                setReactiveUserHash();
        }
    }

    // Request the feature toggle list
    private void requestFeatureToggles() {
        // Sends nothing when logged out or offline; no callback then fires, and the list stays as
        // it is.
        if (accountModel.isLoggedIn() && NetworkUtil.isNetworkAvailable(SpotlightExpressApplication.getInstance())) {
            String url = UserApiUrls.featureTogglesUrl(accountModel.getCurrentUser().getUserId());
            HttpExecutor.getInstance().enqueueGet(this, url, new ParseModel(), null);
        }
    }

    private void setReactiveUserHash() {
        try {
            // On either hashing exception the trace is printed and the tracker keeps whatever
            // account name it had before.
            String hash = HashUtil.sha1Hex(accountModel.getCurrentUser().getUserName());
            reactiveSys.setAccountName(hash);
            reactiveSys.getAnalytics().put("User hash", hash);
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void handlePreExecuteRequest() {
    }

    @Override
    public void handleRequestResponse(String obj, String strXMLChild) {
        Log.d(TAG, "handleRequestResponse");

        downloadFailCount = 0;

        // The list is emptied before parsing, so it ends up empty if Gson throws on a body that is
        // not an array of objects with both feature and enabled members.
        featureToggleList.clear();

        JsonParser jsonParser = new JsonParser();
        JsonArray jsonArray = jsonParser.parse(obj).getAsJsonArray();

        for (int i = 0; i < jsonArray.size(); i++) {
            JsonObject jo = jsonArray.get(i).getAsJsonObject();
            String feature = jo.get("feature").getAsString();
            boolean enabled = jo.get("enabled").getAsBoolean();

            // Disabled entries are dropped, so containsFeature treats a disabled feature the same
            // as an absent one.
            if (enabled)
                featureToggleList.add(feature);
        }

        // Runs after the list is rebuilt because the choice between the plain and the hashed user
        // name depends on the IdentifyReactive entry.
        updateReactiveIdentity();
    }

    public void refresh() {
        // Feature checks return false from here until the new response arrives.
        featureToggleList.clear();
        setReactiveUserHash(); // make sure Reactive is set to correct user
        // If the downloaded list enables IdentifyReactive, updateReactiveIdentity later switches
        // the tracker from the hash to the plain user name.
        requestFeatureToggles();
    }

    @Override
    public void handleCancelResponse() {
    }

    @Override
    public void handleExceptionResponse(HttpRequestException httpException) {
        Log.e(TAG, "handleExceptionResponse=" + httpException.getMessage());
        downloadFailCount++;
        // Example: the first failure makes the count 1 and retries; the fourth makes it 4 and
        // stops, so one chain sends at most four requests.
        if (downloadFailCount <= 3) {
            requestFeatureToggles();
        }
    }

    @Override
    public void handleProgressUpdate(int progress) {
    }

    public void clearFeatureToggles() {
        featureToggleList.clear();
    }
}
