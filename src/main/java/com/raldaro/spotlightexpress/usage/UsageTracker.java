/*
 * Sends app telemetry through an EventLogger owned by a single, eagerly created instance.
 * Construction rewrites the shared HttpEventSender endpoint through ServiceHosts, then starts a
 * background thread whose run() initializes the logger. Tracking methods forward to the logger
 * with the fixed product id, the current time, a package string cut from the app version, the
 * edition and the shared analytics properties. Feature-monitor timing keeps start data in
 * activeSessions from startFeatureSession until endFeatureSession logs it, and updateEdition sets
 * the edition that getEdition reports.
 */
package com.raldaro.spotlightexpress.usage;

import com.raldaro.spotlightexpress.application.SpotlightExpressApplication;
import com.raldaro.spotlightexpress.http.ServiceHosts;
import com.raldaro.spotlightexpress.model.FeatureToggleCache;
import com.raldaro.spotlightexpress.model.SubscriptionsModel;

import app.event.api.EventLogger;
import app.event.api.EventProperties;
import app.event.impl.HttpEventSender;
import app.event.impl.OptionalValues;
import app.event.impl.SessionRegistry;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class UsageTracker implements Runnable {
    /**
     * Built when the class loads. Construction calls SpotlightExpressApplication.getInstance() for
     * the files directory and the app version, so that instance must exist first. Any exception
     * thrown here surfaces as ExceptionInInitializerError.
     */
    private static UsageTracker             instance       = new UsageTracker();

    private EventProperties                 analytics      = new OptionalValues();
    private UUID                            appKey         = UUID.fromString("00000000-0000-0000-0000-000000000000");
    private UUID                            productId      = UUID.fromString("00000000-0000-0000-0000-000000000001");
    private String                          edition        = "";
    private Map<Object, FeatureSession>     activeSessions = new HashMap<>();
    /**
     * Java initializes fields in declaration order, so appKey must stay above this line or
     * getSession would receive null.
     */
    private EventLogger                     telemetry      = SessionRegistry.getSession(appKey,
            SpotlightExpressApplication.getInstance().getFilesDir() + File.separator);
    private long                                           lastEditionCheck;
    private String                          appPackage;

    private UsageTracker() {
        lastEditionCheck = System.currentTimeMillis();
        // Every method below passes analytics except the two events in endFeatureSession, so this
        // pair goes out with all other events.
        analytics.add("key", "value");
        appPackage = getPackageName();
        try {
            // ENDPOINT is a static shared by the whole HttpEventSender class. A resolved string
            // that is not a valid URL aborts construction with IllegalStateException.
            HttpEventSender.ENDPOINT = new URL(ServiceHosts.resolve(HttpEventSender.ENDPOINT.toString()));
        } catch (MalformedURLException e) {
            throw new IllegalStateException(e);
        }
        // The thread is started last, so run() sees every field set. run() uses only telemetry,
        // which is assigned before the constructor body runs.
        new Thread(this).start();
    }

    public static UsageTracker getInstance() {
        return instance;
    }

    /**
     * Records the app run's start; pass the returned id to endEvent when the run ends.
     */
    public UUID startEvent() {
        return telemetry.startSession(productId, new Date(), appPackage, getEdition(), analytics);
    }

    /**
     * Records the app run's stop, with the time since startEvent returned sessionId.
     */
    public void endEvent(UUID sessionId) {
        telemetry.logChildEvent(productId, sessionId, new Date(), appPackage, getEdition(), analytics);
    }

    /**
     * With sendNow the queued events get one send attempt right away and are saved on disk if it
     * fails; otherwise they are all saved on disk. Either way the periodic sending stops.
     */
    public void endSession(boolean sendNow) {
        telemetry.setDebug(sendNow);
    }

    /**
     * Drops every pending feature session, so a later endFeatureSession for any of those ids logs
     * nothing.
     */
    public void clearSessions() {
        activeSessions.clear();
    }

    public void trackEvent(String eventName, String value) {
        telemetry.logTimedEvent(productId, new Date(), eventName, value, appPackage, getEdition(), analytics);
    }

    public void setEnabled(boolean enabled) {
        telemetry.setEnabled(enabled);
    }

    public void reportCrash(String message, String report) {
        telemetry.logError(productId, new Date(), message, report, appPackage, getEdition(), analytics);
    }

    public void trackEventDetails(String eventName, String eventDetailName, String eventDetailValue) {
        telemetry.logMetric(productId, new Date(), eventName, eventDetailName, eventDetailValue, appPackage, getEdition(), analytics);
    }

    public void trackScreen(String screenName) {
        telemetry.logEvent(productId, new Date(), screenName, appPackage, getEdition(), analytics);
    }

    public UUID startTimer(String className) {
        return telemetry.startTimer(productId, new Date(), className, appPackage, getEdition(), analytics);
    }

    public void stopTimer(UUID context, String className) {
        telemetry.logChildError(productId, context, new Date(), className, appPackage, getEdition(), analytics);
    }
    
    //Track use for Feature Monitor
    public void endFeatureSession(UUID sessionTrackingId, String className) {
        FeatureToggleCache featureCache = FeatureToggleCache.getInstance();
        FeatureSession session = activeSessions.get(sessionTrackingId);

        if (featureCache.isFeatureMonitorEnabled() && session != null) {

            //This event has original start date and properties of the feature
            telemetry.logEvent(productId, session.getStartTime(), session.getFeatureName(), appPackage, getEdition(), session.getProperties());

            //Remove from activeSessions
            activeSessions.remove(sessionTrackingId);

            //get current date for end
            Date endDate = new Date();

            //create new properties map for end 
            Map<String, String> endProps = new HashMap<>();
            endProps.put("Type", "End");
            // Duration is in milliseconds, stored as a string: a session started at 1,000,000 and
            // ended at 1,004,500 gives "4500".
            endProps.put("Duration", String.valueOf(endDate.getTime() - session.getStartTime().getTime()));
            endProps.put("Usage", "FeatureMonitor");
            endProps.put("FeatureSessionId", sessionTrackingId.toString());

            //Write end event using the given className and new property map
            telemetry.logEvent(productId, endDate, className, appPackage, getEdition(), endProps);
        }
    }
    
    //Track use for Feature Monitor
    public UUID startFeatureSession(String className) {
        //get a tracking session id
        UUID sessionId = UUID.randomUUID();

        // An id is returned even when the monitor is off. That id is never stored, so ending it
        // later logs nothing, even if the monitor has been switched on since.
        if (FeatureToggleCache.getInstance().isFeatureMonitorEnabled()) {
            //Save properties and start DateTime of the session to begin tracking
            Date startDate = new Date();

            Map<String, String> props = new HashMap<>();
            //put start properties here
            props.put("Type", "Start");
            props.put("Usage", "FeatureMonitor");
            props.put("FeatureSessionId", sessionId.toString());

            FeatureSession session = new FeatureSession(startDate, className, props);

            //Add tracking to active sessions
            activeSessions.put(sessionId, session);
        }
        return sessionId;
    }

    public String getPackageName(){
        // Drops the text after the last dot of appVersion: "2.5.1" becomes "2.5", while a value
        // with no dot, such as "3", comes back unchanged.
        String pn = SpotlightExpressApplication.getInstance().appVersion;
        int ndx = pn.lastIndexOf(".");
        if(ndx != -1){
            pn = pn.substring(0, ndx);
        }
        return pn;
    }

    public EventProperties getAnalytics() {
        return analytics;
    }

    public String getEdition(){
        if (!edition.isEmpty() && !edition.equalsIgnoreCase("Unknown")){
            return edition;
        }
        // The stored edition is used only when it is set and is not "Unknown". Because
        // lastEditionCheck starts at construction time, the first refresh comes no sooner than an
        // hour later, and a refresh never changes what this call returns.
        long now = System.currentTimeMillis();
        // Refresh subscriptions at most once an hour while the edition is unknown
        if ((now - lastEditionCheck > 3600000L)){
            SubscriptionsModel.getInstance().refreshSubscriptions();
            lastEditionCheck = now;
        }
        return "Unknown";
    }

    public void setAccountName(String displayName){
        telemetry.setUserId(displayName);
    }

    public void setDebugEnabled(boolean enabled){
        telemetry.setDebugEnabled(enabled);
    }

    @Override
    public void run() {
        // Ready is cleared first and set again only after initialize returns, and the 31-second
        // timeout is in place before initialization starts.
        telemetry.setReady(false);
        telemetry.setTimeout(31000L);
        telemetry.initialize();
        telemetry.setReady(true);
    }

    /**
     * Builds a comma-separated label from substring matches in planIds, taking the families in the
     * fixed order basic, premium, connect, pro. For example,
     * "sc_sql_prem_InTrial;sc_cloud_connect" gives "Cloud Premium Trial, Cloud Connect". A null
     * planIds throws at the first contains.
     */
    public void updateEdition(String planIds){

        // This local shadows the field, and only the last line writes this.edition.
        String edition = "";

        String basic_trial = "sc_sql_basic_InTrial";   //Cloud Basic Trial
        String basic = "sc_sql_basic";  //Cloud Basic
        String prem_trial = "sc_sql_prem_InTrial"; //Cloud Premium Trial
        String prem = "sc_sql_prem";  //Cloud Premium
        String connect_trial = "sc_cloud_connect_InTrial"; //Cloud Connect Trial
        String connect = "sc_cloud_connect"; //Cloud Connect
        String pro_trial = "sc_sql_pro_InTrial"; //Cloud Pro Trial
        String pro = "sc_sql_pro";  //Cloud Pro

        // Each plain id is a substring of its trial id: "sc_sql_basic_InTrial" also contains
        // "sc_sql_basic". Checking the trial first, with else-if, lets only the trial label
        // through.
        if(planIds.contains(basic_trial)){
            edition = "Cloud Basic Trial";
        } else if(planIds.contains(basic)){
            edition = "Cloud Basic";
        }

        if(planIds.contains(prem_trial)){
            edition = edition.isEmpty() ? "Cloud Premium Trial" : edition + ", " + "Cloud Premium Trial";
        } else if (planIds.contains(prem)){
            edition = edition.isEmpty() ?  "Cloud Premium" :  edition + ", " + "Cloud Premium";
        }

        if(planIds.contains(connect_trial)){
            edition = edition.isEmpty() ? "Cloud Connect Trial" : edition + ", " + "Cloud Connect Trial";
        } else if (planIds.contains(connect)){
            edition = edition.isEmpty() ? "Cloud Connect" :  edition + ", " + "Cloud Connect";
        }

        if(planIds.contains(pro_trial)){
            edition = edition.isEmpty() ? "Cloud Pro Trial" : edition + ", " + "Cloud Pro Trial";
        } else if (planIds.contains(pro)){
            edition = (edition.isEmpty() ? "Cloud Pro" :  edition + ", " + "Cloud Pro").trim();
        }
        // When nothing matches, "Unknown" is stored, and getEdition treats that the same as having
        // no edition.
        this.edition = edition.isEmpty() ? "Unknown" : edition;
    }
}
