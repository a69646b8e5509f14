/*
 * Builds help-page addresses: a balloon-help page for a given section, or a connections page
 * picked by mode. Each is passed through ServiceHosts.resolve before being returned, and one
 * lazily created instance is shared.
 */
package com.raldaro.spotlightexpress.http;

public class HelpUrls {
    private static HelpUrls instance;

    /**
     * Synchronized so that two threads making the first call at once cannot create two instances.
     */
    public static synchronized HelpUrls getInstance() {
        if (instance == null) {
            instance = new HelpUrls();
        }
        return instance;
    }

    private HelpUrls() {
    }

    public String balloonHelpUrl(String section) {
        String url = String.format("https://balloonhelp.dbmetrics.example/%s", section);
        return ServiceHosts.resolve(url);
    }

    public String connectionsHelpUrl(boolean proactiveMode) {
        if (proactiveMode) {
            return ServiceHosts.resolve("https://doc.dbpulse.example/configuration-tool/configure-connections/connections-enable");
        }
        return ServiceHosts.resolve("https://help.dbmetrics.example/enterprise_cfgmonitor_connect_monitor.html");
    }
}
