/*
 * Rewrites service URLs to a host chosen by a system property that is read on every call, so a
 * change to the property affects later calls.
 */
package com.raldaro.spotlightexpress.http;

import java.net.URI;

/**
 * The one setting that points every service host of the app at another server, such as the local
 * stand-in of the services: the system property spotlight.services, host and port (for example
 * 127.0.0.1:8443). Unset, every URL is used as written.
 */
public class ServiceHosts {

    /**
     * Replaces the scheme, host and port of a service URL by https and the configured host, keeping
     * the path, query and fragment.
     */
    public static String resolve(String url) {
        String services = System.getProperty("spotlight.services");
        if (services == null || services.isEmpty() || url == null) {
            return url;
        }
        // URI.create throws IllegalArgumentException for text that is not a valid URI.
        URI uri = URI.create(url);
        String rest = url.substring(url.indexOf(uri.getRawAuthority()) + uri.getRawAuthority().length());
        return "https://" + services + rest;
    }
}
