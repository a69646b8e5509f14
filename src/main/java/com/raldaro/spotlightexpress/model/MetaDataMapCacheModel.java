/*
 * Caches metric metadata keyed by name and answers short-unit lookups from it.
 * fetchMetaDataIfNeeded enqueues a download only when the table is absent or empty, the user is
 * logged in and a network is available. handleRequestResponse then replaces the whole table.
 * Errors and cancels are ignored, so after a failure the table stays unset and the next
 * fetchMetaDataIfNeeded call tries again.
 */
package com.raldaro.spotlightexpress.model;

import com.raldaro.spotlightexpress.application.SpotlightExpressApplication;
import com.raldaro.spotlightexpress.http.HttpExecutor;
import com.raldaro.spotlightexpress.http.MonitoringApiUrls;
import com.raldaro.spotlightexpress.http.parse.MetaDataParseModel;
import com.raldaro.spotlightexpress.http.request.HttpRequestException;
import com.raldaro.spotlightexpress.interfaces.IHttpListener;
import com.raldaro.spotlightexpress.util.NetworkUtil;

import java.util.Hashtable;
import java.util.Locale;

public class MetaDataMapCacheModel implements IHttpListener<Hashtable> {

    private static MetaDataMapCacheModel instance = null;

    /**
     * Null until the first successful response; it is public and writable, and getShortUnitByName
     * reads it.
     */
    public Hashtable<String, MetaDataModel> metadataHashtable;

    public static MetaDataMapCacheModel getInstance() {
        if (instance == null)
            instance = new MetaDataMapCacheModel();
        return instance;
    }

    public String getShortUnitByName(String unitKey) {
        String result = "";

        // Returns an empty string both before metadata has loaded and, below, for unknown keys.
        if (metadataHashtable == null)
            return result;

        // unitKey must not be null; it is lowercased with the default locale, so only entries
        // stored under lowercase keys can match.
        MetaDataModel model = metadataHashtable.get(unitKey.toLowerCase(Locale.getDefault()));
        if (model == null)
            return result;

        // May still be null if the model's shortUnit was never set.
        result = model.getShortUnit();
        return result;
    }

    @Override
    public void handlePreExecuteRequest() {

    }

    @Override
    public void handleRequestResponse(Hashtable obj, String url) {
        // Replaces rather than merges, so entries missing from the new table are gone.
        metadataHashtable = obj;
    }

    @Override
    public void handleCancelResponse() {

    }

    @Override
    public void handleExceptionResponse(HttpRequestException httpException) {

    }

    @Override
    public void handleProgressUpdate(int progress) {

    }

    public void fetchMetaDataIfNeeded() {
        // An empty table counts as not cached and triggers a new request.
        if (metadataHashtable != null && metadataHashtable.size() > 0)
            return; // Already cached
        AccountModel accountModel = AccountModel.getInstance();
        // Check if the user is logged in first.
        if (accountModel.isLoggedIn()) {

            if (NetworkUtil.isNetworkAvailable(SpotlightExpressApplication.getInstance())) {
                HttpExecutor.getInstance().enqueueGet(this, MonitoringApiUrls.metricsMetadataUrl(), new MetaDataParseModel(), null);
            }
        }
    }
}
