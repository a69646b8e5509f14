/*
 * Refreshes the disk storage section from a monitor snapshot's control data. The section's highest
 * severity is folded from five database and file alarm filters. The database count then sets the
 * section detail and status. The TempDB, data file usage, log file usage and maximum I/O wait
 * items are filled in one by one before the adapter is notified.
 */
package com.raldaro.spotlightexpress.fragment.model.metrics;

import com.raldaro.spotlightexpress.adapter.DataItemAdapter;
import com.raldaro.spotlightexpress.fragment.model.AlarmFilter;
import com.raldaro.spotlightexpress.fragment.model.listitems.AlarmItem;
import com.raldaro.spotlightexpress.fragment.model.listitems.ServerDetailModel;
import com.raldaro.spotlightexpress.fragment.model.listitems.ValueItem;
import com.raldaro.spotlightexpress.http.parse.MonitorModel;
import com.raldaro.spotlightexpress.util.PriorityHelper;
import com.raldaro.spotlightexpress.util.RoundingUtil;

import java.util.Map;

public class DiskStorageModel extends ServerDetailModel {

    public DiskStorageModel(DataItemAdapter adapter, String serverId, int iconResId, String title, String subtitle) {
        super("Disk Storage", adapter, serverId, iconResId, title, subtitle);
    }

    /**
     * Fills the max I/O wait item only when the maxIoWait filter exists and the file name is
     * non-empty. The detail is parsed as a float and rounded via RoundingUtil.roundFloat with 1,
     * and the file name serves as both tooltip and unit.
     */
    private void applyMaxIoWait(AlarmItem item, Map<String, AlarmFilter> data) {
        String maxIoWaitFilename = getStringValue(data, "maxIoWaitFilename");
        AlarmFilter model = data.get("maxIoWait");

        if ((model != null) && (!maxIoWaitFilename.equals(""))) {
            item.setCount(model.getSeverityLevel());
            item.setName(RoundingUtil.roundFloat(1, Float.parseFloat(model.getDetail())) + "ms/IO");
            item.setTooltip(maxIoWaitFilename);
            item.setUnit(maxIoWaitFilename);
            item.setTags(model.getSnoozedAlarmIds(server));
        }
    }

    /**
     * Folds severities from a floor of 1 through each listed key, passing the running value to
     * maxSeverityFrom.
     */
    private void applyDatabaseWeights(Map<String, AlarmFilter> data) {
        int severity = 1;
        severity = maxSeverityFrom(data, "databaseCount", severity);
        severity = maxSeverityFrom(data, "dataFilesPercentUsed", severity);
        severity = maxSeverityFrom(data, "logFilesPercentUsed", severity);
        severity = maxSeverityFrom(data, "maxIoWait", severity);
        severity = maxSeverityFrom(data, "tempdb", severity);
        setHighestSeverity(severity);
    }

    /**
     * Skips the item when the filter is missing or its detail is null, empty or the text "null" in
     * any case. Otherwise the parsed percent is shown colored by the filter's severity, with the
     * snoozed alarm ids as tags.
     */
    private void applyPercentUsed(Map<String, AlarmFilter> data, String tag) {
        AlarmFilter model = data.get(tag);
        if (model == null) {
            return;
        }

        String percentUsed = model.getDetail();

        if (percentUsed == null) {
            return;
        } else if (percentUsed.equalsIgnoreCase("null") || percentUsed.equals("")) {
            return;
        }

        float percent = Float.parseFloat(percentUsed);
        ValueItem item = (ValueItem) items.get(tag);
        int severity = model.getSeverityLevel();

        item.setTags(model.getSnoozedAlarmIds(server));
        item.setFloatColored(percent, PriorityHelper.getPriorityColor(severity), severity);
    }

    @Override
    public void applyMonitorModel(MonitorModel model) {
        applyDatabaseWeights(model.getControlDataMap());
        AlarmFilter databaseCount = model.getControlDataMap().get("databaseCount");

        if (databaseCount != null) {
            setDetail(databaseCount.getDetail());
            applyFromMap(model.getControlDataMap(), "databaseCount");
            setStatusSeverity(databaseCount.getSeverityLevel());
        }

        AlarmFilter tempdbModel = model.getControlDataMap().get("tempdb");
        AlarmItem tempdbItem = (AlarmItem) items.get("tempdb");

        // The TempDB item may be absent from the section's items, so both it and the filter are
        // checked before use.
        if ((tempdbModel != null) && (tempdbItem != null)) {
            tempdbItem.setCount(tempdbModel.getSeverityLevel());
            tempdbItem.setName("TempDB");
            tempdbItem.setTags(tempdbModel.getSnoozedAlarmIds(server));
        }

        applyPercentUsed(model.getControlDataMap(), "dataFilesPercentUsed");
        applyPercentUsed(model.getControlDataMap(), "logFilesPercentUsed");

        applyMaxIoWait((AlarmItem) items.get("maxIoWait"), model.getControlDataMap());

        adapter.notifyDataSetChanged();
    }
}
