/*
 * Builds user-management URLs, one for an organization and one for a user's feature toggles, on a
 * host chosen by environment, and queues a GET for the organization on the shared HttpExecutor.
 */
package com.raldaro.spotlightexpress.http;

import com.raldaro.spotlightexpress.application.EnvironmentManager;
import com.raldaro.spotlightexpress.http.parse.ParseModel;
import com.raldaro.spotlightexpress.interfaces.IHttpListener;

public class UserApiUrls {

    public String organizationUrl(String organizationId) {
        // The id is appended by plain concatenation, so a null organizationId yields a path ending
        // in "null".
        String url = baseUrl() + "/api/organizations/" + organizationId;
        return url;
    }

    /**
     * Static, unlike organizationUrl, so it can be built without an instance.
     */
    public static String featureTogglesUrl(String userId) {
        return baseUrl() +
                String.format("/api/users/%s/feature-toggles", userId);
    }

    public void requestUserOrganization(IHttpListener listener,
                                        String organizationId) {
        String url = organizationUrl(organizationId);
        HttpExecutor.getInstance().enqueueGet(listener, url, new ParseModel(), null);
    }

    /**
     * Development and Test get their own hosts, and any other environment falls through to the
     * default host.
     */
    private static String baseUrl() {
        switch (EnvironmentManager.getInstance().getEnvironment()) {
            case Development:
                return "https://um-v2-dev.dbmetrics.example";
            case Test:
                return "https://um-v2-test.dbmetrics.example";
            default:
                return "https://um-v2.dbmetrics.example";
        }
    }
}
