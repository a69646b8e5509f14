/*
 * Builds the subscriptions URL for an account on a host chosen by environment, and queues a GET
 * for it on the shared HttpExecutor, decoded by the plain ParseModel.
 */
package com.raldaro.spotlightexpress.http;

import com.raldaro.spotlightexpress.application.EnvironmentManager;
import com.raldaro.spotlightexpress.http.parse.ParseModel;
import com.raldaro.spotlightexpress.interfaces.IHttpListener;

public class SubscriptionApi {

    public String subscriptionsUrl(String accountId) {
        String uri = baseUrl() + String.format("/api/accounts/%s/subscriptions", accountId);
        return uri;
    }

    public void requestSubscriptions(IHttpListener listener,
                                     String accountId) {
        String url = subscriptionsUrl(accountId);
        HttpExecutor.getInstance().enqueueGet(listener, url, new ParseModel(), null);
    }

    /**
     * Development and Test get their own hosts, and every other environment uses the default one.
     * All three end in a suffix that HttpRequestTask checks before adding the bearer token.
     */
    private static String baseUrl() {
        switch (EnvironmentManager.getInstance().getEnvironment()) {
            case Development:
                return "https://subs-dev.dbpulse.example";
            case Test:
                return "https://subs-test.dbpulse.example";
            default:
                return "https://subs-prod.dbpulse.example";
        }
    }

}
