/*
 * Holds the one Application instance and prepares app-wide state when the process starts. onCreate
 * registers the instance first, then initSettings reads the version, log directory, display mode,
 * first-run counters, autosave flag, saved users and environment, and then starts analytics, usage
 * tracking and a crash hook. It also provides a named attribute map, a clock that can be pinned to
 * a fixed time, and a reset of the cached filter, status and feature-toggle data.
 */
package com.raldaro.spotlightexpress.application;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.util.Log;

import com.raldaro.spotlightexpress.R;
import com.raldaro.spotlightexpress.comms.GlobalDefines;
import com.raldaro.spotlightexpress.fragment.model.ServerStatusModel;
import com.raldaro.spotlightexpress.http.request.ResponseLogger;
import com.raldaro.spotlightexpress.model.AccountModel;
import com.raldaro.spotlightexpress.model.DataEngineModel;
import com.raldaro.spotlightexpress.model.FeatureToggleCache;
import com.raldaro.spotlightexpress.usage.UsageTracker;
import com.raldaro.spotlightexpress.util.PreferenceStore;

import d.c.a.a;

import java.util.HashMap;
import java.util.UUID;

public class SpotlightExpressApplication extends Application {

    // -------------------------
    // Class level
    // -------------------------

    private static SpotlightExpressApplication sInstance;

    private static final String TAG = SpotlightExpressApplication.class.getSimpleName();

    // -------------------------
    // Instance level
    // -------------------------

    public static String appVersion = "";
    /**
     * Static, so it keeps the mode set by loadConfigMode until that method next runs.
     */
    public static GlobalDefines.DisplayMode configMode = GlobalDefines.DisplayMode.DEFAULT;
    /**
     * Values stored by name; getAttribute and removeAttribute return null for a name that was
     * never set.
     */
    private HashMap<String, Object> valueStore = new HashMap<String, Object>();

    public float textScale = 1.0f;
    public int defaultDimension = 400;

    // When set, getCurrentTimeMillis() returns fixedClockMillis instead of the system time
    public boolean useFixedClock = false;
    /**
     * Holds the construction time until changed, and is read only while useFixedClock is true.
     */
    public long fixedClockMillis = System.currentTimeMillis();

    // Set up a life-time event to track the entire application run-time
    public UUID appStartId = null;
    /**
     * Replaced in initSettings by the autosave preference, with true as the default.
     */
    public boolean active = true;

    // -------------------------
    // Factory methods
    // -------------------------

    public static SpotlightExpressApplication getInstance() {
        // Any call before onCreate, or after onTerminate clears the instance, throws.
        if (sInstance == null) {
            throw new IllegalStateException("Not yet initialized");
        }
        return sInstance;
    }

    // //////////////////////////////////////////////////////////////////////
    // Initialization
    // //////////////////////////////////////////////////////////////////////

    private String getAppVersionName() {
        try {
            PackageInfo packageInfo;
            packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            // If versionName is null, contains throws and the catch below returns "1.0.0" instead.
            return packageInfo.versionName.contains("null") ? "0.0.0.0" : packageInfo.versionName;
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return "1.0.0";
    }

    private void initSettings() {
        appVersion = getAppVersionName();
        ResponseLogger.logDirectory = getFilesDir() + "/spotlight/";

        // Runs first because it only reads preferences and needs nothing set up below.
        loadConfigMode();

        final PreferenceStore prefs = PreferenceStore.getInstance(this, "SpotlightFrefsFile");
        // The flag defaults to true, so both prompt counters are set to
        // GlobalDefines.INIT_PROMPT_TIMES just once, on the first launch.
        if (prefs.getBoolean("first_start", true)) {
            prefs.putBoolean("first_start", false);
            prefs.putInt("snooze_times", GlobalDefines.INIT_PROMPT_TIMES);
            prefs.putInt("ack_times", GlobalDefines.INIT_PROMPT_TIMES);
        }
        active = prefs.getBoolean(getString(R.string.set_autosave), active);

        AccountModel.getInstance().loadUsers(this);

        // EnvironmentManager's constructor calls getInstance, which is why onCreate must set
        // sInstance before this runs.
        EnvironmentManager.getInstance().loadFilterGroups(this);
    }

    private void loadConfigMode() {
        final PreferenceStore prefs = PreferenceStore.getInstance(this, "SpotlightFrefsFile");
        String urlSource = prefs.getString(getString(R.string.preference_key_setup_url));

        // A missing URL or one equal to the default resource gives DEFAULT, and any other URL
        // gives CUSTOM.
        if (urlSource == null || getString(R.string.url_default).equals(urlSource)) {
            configMode = GlobalDefines.DisplayMode.DEFAULT;
        } else {
            configMode = GlobalDefines.DisplayMode.CUSTOM;
        }
    }

    /**
     * Clears the cached filter, server status and feature-toggle data so that they are fetched
     * again.
     */
    public void reloadCachedData() {
        DataEngineModel.getInstance().clearAndReloadFilters();
        ServerStatusModel.clearStatusCache();
        FeatureToggleCache.getInstance().clearFeatureToggles();
    }

    ///////////////////////////================New Pop up Notification ======/////////////////////////////
    public void createNotificationChannel() {

        // Notification channels exist only from API 26, so older devices skip this.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            NotificationChannel notificationChannel = new NotificationChannel("spotlight_mobile_channel","Spotlight Mobile", NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.setShowBadge(true);

            NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            mNotificationManager.createNotificationChannel(notificationChannel);

        }
    }



    ///////////////////////////================New Pop up Notification end======/////////////////////////////

    // //////////////////////////////////////////////////////////////////////
    // Custom attributes
    // //////////////////////////////////////////////////////////////////////

    public Object getAttribute(String name) {
        return valueStore.get(name);
    }

    public long getCurrentTimeMillis() {
        return useFixedClock ? fixedClockMillis : System.currentTimeMillis();
    }

    public void setAttribute(String name, Object value) {
        valueStore.put(name, value);
    }

    /**
     * Returns the value that was removed, or null.
     */
    public Object removeAttribute(String name) {
        return valueStore.remove(name);
    }

    // //////////////////////////////////////////////////////////////////////
    // Application Overrides
    // //////////////////////////////////////////////////////////////////////

    @Override
    public void onCreate() {

        super.onCreate();

        // Declare this as a singleton
        if (sInstance != null) {
            // A second onCreate in the same process throws rather than replacing the registered
            // instance.
            throw new IllegalStateException("Not a singleton");
        }
        // Set before initSettings and the analytics call, which both reach getInstance through
        // EnvironmentManager.
        sInstance = this;

        initSettings();

        // Initialize analytics
        a.b(this, "YOUR_ANALYTICS_TOKEN", EnvironmentManager.getInstance().getEnvironmentName(), true, true);

        // Kick off usage tracking
        UsageTracker tracker = UsageTracker.getInstance();
        tracker.getAnalytics().put("OS Version", android.os.Build.VERSION.RELEASE);
        // Kept so that onTerminate can end this same event.
        appStartId = tracker.startEvent();

        // add crash reporter
        final Thread.UncaughtExceptionHandler previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        // The earlier default handler is captured before it is replaced, so crashes still reach it
        // after reporting.
        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> {
            // Reports the crash, then hands it to the previously installed default handler, which
            // ends the process. The report holds the throwable text, then the cause text and the
            // cause's stack trace. The throwable's own stack trace is not included.
            StringBuilder reportBuilder = new StringBuilder();
            reportBuilder.append(throwable.toString() + "\n\n");

            Throwable cause = throwable.getCause();
            if (cause != null) {
                reportBuilder.append(cause.toString());
                reportBuilder.append("\n\n");
                for (StackTraceElement line : cause.getStackTrace()) {
                    reportBuilder.append(" ");
                    reportBuilder.append(line.toString());
                    reportBuilder.append("\n");
                }
            }

            reportBuilder.append("\n\n");
            // The message used as the crash title may be null when the throwable has none.
            tracker.reportCrash(throwable.getMessage(), reportBuilder.toString());
            if (previousHandler != null) {
                previousHandler.uncaughtException(thread, throwable);
            }
        });
    }

    @Override
    public void onTerminate() {
        super.onTerminate();

        Log.i(TAG, "appStartEvent=" + appStartId);
        UsageTracker tracker = UsageTracker.getInstance();

        // Close the session
        tracker.endEvent(appStartId);
        // Ends the tracking session after the app-start event is closed.
        tracker.endSession(true);
        // The process ends with the application; a host that creates it again starts anew.
        sInstance = null;
    }

}
