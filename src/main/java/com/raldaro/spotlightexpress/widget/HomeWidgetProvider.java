/*
 * Keeps home-screen widgets showing an icon for the current alarm severity and opens the app when
 * a widget is tapped. Severity comes either from an UPDATE_ALL broadcast extra or, after onUpdate
 * starts a fetch, from DataEngineModel once handleRequestResponse fires. Either way it is saved
 * under "current_severity" and pushed to every id in the static widgetIds set. onReceive and
 * onUpdate add ids to that set, and onDeleted removes them. Each widget image carries a broadcast
 * back to this provider with CATEGORY_ALTERNATIVE, which onReceive turns into starting the resume
 * activity.
 */
package com.raldaro.spotlightexpress.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.RemoteViews;

import com.raldaro.spotlightexpress.R;
import com.raldaro.spotlightexpress.application.SpotlightExpressApplication;
import com.raldaro.spotlightexpress.http.AlarmHttpClient;
import com.raldaro.spotlightexpress.http.request.HttpRequestException;
import com.raldaro.spotlightexpress.interfaces.IHttpListener;
import com.raldaro.spotlightexpress.model.AccountModel;
import com.raldaro.spotlightexpress.model.DataEngineModel;
import com.raldaro.spotlightexpress.util.ActivityUtil;
import com.raldaro.spotlightexpress.util.PreferenceStore;

import java.util.HashSet;
import java.util.Set;

public class HomeWidgetProvider extends AppWidgetProvider implements IHttpListener<Object> {

    // widget icon for each severity level, index 0 is the fallback
    private static final int[] severityIcons = new int[] {
        R.drawable.widget_normal,
        R.drawable.widget_normal,
        R.drawable.widget_info,
        R.drawable.widget_low,
        R.drawable.widget_medium,
        R.drawable.widget_high
    };

    private long lastRequestTime = 0;
    /**
     * Raw set of boxed Integer ids, static so every provider instance in the process shares it.
     */
    private static Set widgetIds = new HashSet();

    /**
     * Builds a fresh RemoteViews from home_widget for each id, so every update replaces the icon
     * and the click target together.
     */
    private void updateWidgets(Context context, AppWidgetManager appWidgetManager, Set appWidgetIds, int resid) {
        Log.d("HomeWidgetProvider", "updateAlarmStatus");
        for (Object appWidgetId : appWidgetIds) {
            // Unboxes the Integer stored in the raw set.
            int widgetId = (int) appWidgetId;
            RemoteViews rv = new RemoteViews(context
                    .getPackageName(), R.layout.home_widget);

            rv.setImageViewResource(R.id.imgAlert, resid);
            rv.setOnClickPendingIntent(R.id.imgAlert, createClickIntent(context));

            appWidgetManager.updateAppWidget(widgetId, rv);
        }
    }

    /**
     * The intent is explicit to this class and tagged with CATEGORY_ALTERNATIVE, which is how
     * onReceive tells a tap apart. Request code 0 makes every widget share an equal PendingIntent.
     */
    private PendingIntent createClickIntent(Context context) {
        Intent intent1 = new Intent();
        intent1.setClass(context, HomeWidgetProvider.class);
        intent1.addCategory(Intent.CATEGORY_ALTERNATIVE);

        return PendingIntent.getBroadcast(context, 0, intent1, 0);
    }

    private void updateWidgetsForSeverity(Context context,int severity) {
        Log.d("HomeWidgetProvider", "updateWedget severity="+severity);

        // Only 1 to 5 pick their own icon; 0, negatives or 7 all fall back to index 0.
        if (severity > 0 && severity <= 5) {
            updateWidgets(context, AppWidgetManager.getInstance(context), widgetIds, severityIcons[severity]);
        } else {
            updateWidgets(context, AppWidgetManager.getInstance(context), widgetIds, severityIcons[0]);
        }
    }

    private void saveSeverity(int severity) {
        PreferenceStore preferenceStore = PreferenceStore.getInstance(SpotlightExpressApplication.getInstance(), "SpotlightFrefsFile");
        preferenceStore.putInt("current_severity", severity);
    }

    /**
     * Cancel, error, start and progress callbacks do nothing, so the widgets keep their last icon.
     */
    @Override
    public void handleCancelResponse() {

    }

    @Override
    public void handleExceptionResponse(HttpRequestException exception) {

    }

    @Override
    public void handlePreExecuteRequest() {

    }

    @Override
    public void handleProgressUpdate(int progress) {

    }

    @Override
    public void handleRequestResponse(Object theResponseObj, String url)
    {
        Log.d("HomeWidgetProvider", "handleRequestResponse");
        // The response object is only checked for null; the severity itself is read from the
        // DataEngineModel singleton.
        if (theResponseObj != null) {
            int severity = DataEngineModel.getInstance().getSystemHighSeverity();
            saveSeverity(severity);
            // The callback gets no Context, so the application instance is used instead.
            updateWidgetsForSeverity(SpotlightExpressApplication.getInstance(), severity);
        }
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        Log.d("HomeWidgetProvider","onAppWidgetOptionsChanged");
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        Log.d("HomeWidgetProvider", "onDeleted(): appWidgetIds.length=" + appWidgetIds.length);

        for (int widgetId : appWidgetIds) {
            // The int is autoboxed to Integer, matching the boxed values stored in the set.
            widgetIds.remove(widgetId);
        }

        super.onDeleted(context, appWidgetIds);
    }

    @Override
    public void onDisabled(Context context) {
        Log.d("HomeWidgetProvider", "onDisabled");
        super.onDisabled(context);
    }

    @Override
    public void onEnabled(Context context) {
        Log.d("HomeWidgetProvider", "onEnabled");
        super.onEnabled(context);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        // Get all ids
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context
                .getPackageName(), HomeWidgetProvider.class.getName()));

        // Every broadcast re-adds all ids the system holds for this provider.
        for (int widgetId : appWidgetIds) {
            widgetIds.add(widgetId);
        }

        if ("com.raldaro.spotlightexpress.widget.UPDATE_ALL".equals(action)) {
            // A missing extra defaults to 1, which shows widget_normal.
            int severity = intent.getIntExtra("Severity", 1);
            saveSeverity(severity);
            updateWidgetsForSeverity(context, severity);
        } else if (intent.hasCategory(Intent.CATEGORY_ALTERNATIVE)) {
            Intent intent1 = ActivityUtil.getResumeIntent(context, false);
            context.startActivity(intent1);
        }

        // Called after the custom handling; the base class routes the standard widget actions to
        // onUpdate, onDeleted and the other callbacks.
        super.onReceive(context, intent);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        Log.d("HomeWidgetProvider","onUpdate(): appWidgetIds.length=" + appWidgetIds.length);
        for (int widgetId : appWidgetIds) {
            widgetIds.add(widgetId);
        }

        PreferenceStore preferenceStore = PreferenceStore.getInstance(context, "SpotlightFrefsFile");
        Log.d("HomeWidgetProvider","onUpdate(): severity=" + preferenceStore.getInt("current_severity"));
        // The saved severity is shown at once, before any fresh fetch completes.
        updateWidgetsForSeverity(context, preferenceStore.getInt("current_severity"));

        // request fresh data at most once an hour
        if (AccountModel.getInstance().isLoggedIn() && System.currentTimeMillis() - lastRequestTime >= 3600000L) {

            Log.d("HomeWidgetProvider","onUpdate(): request internet to update widget");
            /*
             * Register HttpCallback and send HTTP call to the server. Once it gets response, it will update the widget.
             */
            AlarmHttpClient httpClient = new AlarmHttpClient();
            // This provider is the listener, so the result comes back through
            // handleRequestResponse.
            httpClient.fetchConnectionStatus(this, AccountModel.getInstance().getCurrentUser().getOrganizationId());
            // Stamped when the request is sent, not when it succeeds, so a failed fetch also waits
            // out the hour.
            lastRequestTime = System.currentTimeMillis();
        }
    }
}
