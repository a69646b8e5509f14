package com.raldaro.spotlightexpress.util;

import com.raldaro.spotlightexpress.application.SpotlightExpressApplication;

public class UserAgentUtil {
    public static String getUserAgent() {
        String userAgent = System.getProperty("http.agent");
        String spotlightAgent = "SpotlightMobile/" + SpotlightExpressApplication.appVersion;

        if (userAgent != null) {
            // get the system agent in case it has information that we want like the android OS version, etc.
            // just replace the beginning Android token with our app information.
            userAgent = userAgent.replaceFirst("[^(]*", spotlightAgent + " ");
        } else {
            userAgent = spotlightAgent;
        }
        return userAgent;
    }
}
