/*
 * Refreshes the CPU section from a monitor snapshot's control data. The section's highest severity
 * is first folded from five CPU alarm filters. The individual items are then filled in: clock
 * speed, elapsed time, usage, architecture, CPU name, dotted counts for processes, queue length
 * and threads, virtual overhead and dispatch wait time.
 */
package com.raldaro.spotlightexpress.fragment.model.metrics;

import com.raldaro.spotlightexpress.adapter.DataItemAdapter;
import com.raldaro.spotlightexpress.fragment.model.AlarmFilter;
import com.raldaro.spotlightexpress.fragment.model.listitems.AlarmItem;
import com.raldaro.spotlightexpress.fragment.model.listitems.ServerDetailModel;
import com.raldaro.spotlightexpress.http.parse.MonitorModel;
import com.raldaro.spotlightexpress.util.DateUtil;

import java.util.Map;

public class CpuModel extends ServerDetailModel {
    public CpuModel(DataItemAdapter adapter, String serverId, int iconResId, String title, String subtitle) {
        super("CPU", adapter, serverId, iconResId, title, subtitle);
    }

    /**
     * Starts at 1 and passes the running value through maxSeverityFrom for each key in turn, so
     * the result is the fold over all five keys from that floor.
     */
    private void applyCpuWeights(Map<String, AlarmFilter> data) {
        int severity = 1;
        severity = maxSeverityFrom(data, "cpuUsage", severity);
        severity = maxSeverityFrom(data, "processorsQueueLength", severity);
        severity = maxSeverityFrom(data, "processes", severity);
        severity = maxSeverityFrom(data, "dispatchCpuWaitTime", severity);
        severity = maxSeverityFrom(data, "virtualOverhead", severity);
        setHighestSeverity(severity);
    }

    @Override
    public void applyMonitorModel(MonitorModel model) {
        Map<String, AlarmFilter> data = model.getControlDataMap();
        applyCpuWeights(data);

        String clockSpeed = getStringValue(data, "clockSpeed");
        AlarmItem clockSpeedItem = (AlarmItem) items.get("clockSpeed");
        // The clock speed item's count is fixed at 1 rather than taken from an alarm severity.
        clockSpeedItem.setCount(1);
        clockSpeedItem.setName(clockSpeed + " MHz");

        String duration = getStringValue(data, "cpu-elapsedTime");

        // An empty elapsed time leaves the previous item text in place. Otherwise the seconds
        // string is parsed as a float and truncated to whole seconds before conversion to
        // milliseconds, so "125.7" gives 125 and then 125000.
        if (!"".equals(duration)) {
            float secondsElapsed = Float.parseFloat(duration);
            AlarmItem elapsedTimeModel = (AlarmItem) items.get("elapsedTime");
            elapsedTimeModel.setCount(1);
            elapsedTimeModel.setName(DateUtil.formatDuration(((long) secondsElapsed) * 1000));
        }

        AlarmFilter cpuUsage = data.get("cpuUsage");
        updateCpuUsage(cpuUsage);
        setItemText("architectureAndNumCPUs", getStringValue(data, "architectureAndNumCPUs"));
        setItemText("cpuName", getStringValue(data, "cpuName"));

        applyDottedFromMap(data, "processes");
        applyDottedFromMap(data, "processorsQueueLength");
        applyDottedFromMap(data, "threads");

        updateRangeItem(data.get("virtualOverhead"), "virtualOverhead");
        updateDispatchWaitTime(data.get("dispatchCpuWaitTime"));
    }
}
