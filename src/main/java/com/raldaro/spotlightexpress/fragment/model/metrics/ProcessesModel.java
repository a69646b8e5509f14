/*
 * Refreshes the processes section from a monitor snapshot's control data. The highest severity is
 * folded from four alarm filters. CPU usage and three counts are applied, and a system connection
 * count is derived as connections minus sessions. Virtualization overhead and dispatch wait time
 * follow before the adapter is notified.
 */
package com.raldaro.spotlightexpress.fragment.model.metrics;

import com.raldaro.spotlightexpress.adapter.DataItemAdapter;
import com.raldaro.spotlightexpress.fragment.model.AlarmFilter;
import com.raldaro.spotlightexpress.fragment.model.listitems.AlarmItem;
import com.raldaro.spotlightexpress.fragment.model.listitems.ServerDetailModel;
import com.raldaro.spotlightexpress.http.parse.MonitorModel;

import java.util.Map;

public class ProcessesModel extends ServerDetailModel {

    public ProcessesModel(DataItemAdapter adapter, String serverId, int iconResId, String title, String subtitle) {
        super("Processes", adapter, serverId, iconResId, title, subtitle);
    }

    /**
     * Starts at 1 and folds each key's severity through maxSeverityFrom in turn.
     */
    private void applyProcessWeights(Map<String, AlarmFilter> data) {
        int severity = 1;
        severity = maxSeverityFrom(data, "averageCpu", severity);
        severity = maxSeverityFrom(data, "blockedProcessCount", severity);
        severity = maxSeverityFrom(data, "virtualizationOverhead", severity);
        severity = maxSeverityFrom(data, "dispatchCpuWaitTime", severity);
        setHighestSeverity(severity);
    }

    @Override
    public void applyMonitorModel(MonitorModel model) {
        applyProcessWeights(model.getControlDataMap());
        AlarmFilter cpu = model.getControlDataMap().get("averageCpu");
        updateCpuUsage(cpu);
        applyFromMap(model.getControlDataMap(), "connectionCount");
        applyFromMap(model.getControlDataMap(), "blockedProcessCount");
        applyFromMap(model.getControlDataMap(), "sessions");
        String connectionCount = getStringValue(model.getControlDataMap(), "connectionCount");
        String sessions = getStringValue(model.getControlDataMap(), "sessions");
        String sysConnectionCount = "";

        // Both strings must be non-empty before they are parsed as ints. For example, 40
        // connections and 25 sessions give "15"; otherwise the item label is set to an empty
        // string.
        if (!connectionCount.equals("") && !sessions.equals("")) {
            // System connections = connections - sessions
            sysConnectionCount = String.valueOf(Integer.parseInt(connectionCount) - Integer.parseInt(sessions));
        }

        AlarmItem sysConCount = (AlarmItem) items.get("SystemConnectionCount");
        AlarmFilter sessionsFilter = model.getControlDataMap().get("sessions");
        // The system connection item reuses the sessions filter's severity, since no filter of its
        // own is read.
        sysConCount.setCount(sessionsFilter.getSeverityLevel());
        sysConCount.setName(sysConnectionCount);
        updateRangeItem(model.getControlDataMap().get("virtualizationOverhead"), "virtualizationOverhead");
        updateDispatchWaitTime(model.getControlDataMap().get("dispatchCpuWaitTime"));

        adapter.notifyDataSetChanged();
    }
}
