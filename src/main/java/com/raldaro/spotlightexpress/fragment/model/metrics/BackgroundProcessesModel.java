/*
 * Refreshes the background-processes section from a monitor snapshot. The errorLogs and services
 * alarm filters each set the severity count, snoozed tags and label of their own AlarmItem. The
 * error log also drives the section's detail and status severity, and the greater of the two
 * severities becomes the section's highest severity before the adapter is told to redraw.
 */
package com.raldaro.spotlightexpress.fragment.model.metrics;

import com.raldaro.spotlightexpress.adapter.DataItemAdapter;
import com.raldaro.spotlightexpress.fragment.model.AlarmFilter;
import com.raldaro.spotlightexpress.fragment.model.listitems.AlarmItem;
import com.raldaro.spotlightexpress.fragment.model.listitems.ServerDetailModel;
import com.raldaro.spotlightexpress.http.parse.MonitorModel;
import com.raldaro.spotlightexpress.util.PriorityHelper;

import java.util.Map;

public class BackgroundProcessesModel extends ServerDetailModel {

    public BackgroundProcessesModel(DataItemAdapter adapter, String serverId, int iconResId, String title, String subtitle) {
        super("Background Processes", adapter, serverId, iconResId, title, subtitle);
    }

    @Override
    public void applyMonitorModel(MonitorModel model) {
        Map<String, AlarmFilter> data = model.getControlDataMap();
        AlarmFilter errorLog = data.get("errorLogs");
        AlarmFilter services = data.get("services");

        // Both filters must be present. If either is missing, no item or severity is touched,
        // though the adapter is still notified below.
        if ((errorLog != null) && (services != null)) {
            int errorLogSeverity = errorLog.getSeverityLevel();
            AlarmItem errorLogModel = (AlarmItem) items.get("errorLogs");
            errorLogModel.setCount(errorLogSeverity);
            errorLogModel.setTags(errorLog.getSnoozedAlarmIds(server));
            errorLogModel.setName("Error Log");
            setDetail("Error Log");
            setStatusSeverity(errorLogSeverity);

            int servicesSeverity = services.getSeverityLevel();
            AlarmItem servicesModel = (AlarmItem) items.get("services");
            servicesModel.setCount(servicesSeverity);
            servicesModel.setTags(services.getSnoozedAlarmIds(server));
            servicesModel.setName(PriorityHelper.getPriorityName(servicesSeverity));
            // For example, an error log severity of 2 and a services severity of 3 give 3; equal
            // values give that value.
            setHighestSeverity(errorLogSeverity > servicesSeverity ? errorLogSeverity : servicesSeverity);
        }

        adapter.notifyDataSetChanged();
    }
}
