/*
 * Refreshes the files section from the filesCount alarm filter alone. Its severity becomes the
 * section's highest severity, its status severity and the item's count. Its detail text becomes
 * both the section detail and the item label, with the filter's snoozed alarm ids as tags.
 */
package com.raldaro.spotlightexpress.fragment.model.metrics;

import com.raldaro.spotlightexpress.adapter.DataItemAdapter;
import com.raldaro.spotlightexpress.fragment.model.AlarmFilter;
import com.raldaro.spotlightexpress.fragment.model.listitems.AlarmItem;
import com.raldaro.spotlightexpress.fragment.model.listitems.ServerDetailModel;
import com.raldaro.spotlightexpress.http.parse.MonitorModel;

import java.util.Map;

public class FilesModel extends ServerDetailModel {

    public FilesModel(DataItemAdapter adapter, String serverId, int iconResId, String title, String subtitle) {
        super("FILES", adapter, serverId, iconResId, title, subtitle);
    }

    @Override
    public void applyMonitorModel(MonitorModel model) {
        Map<String, AlarmFilter> data = model.getControlDataMap();
        AlarmFilter filesCountModel = data.get("filesCount");

        // Severity is read once and reused for the section and the item so they stay in step.
        int severity = filesCountModel.getSeverityLevel();
        setHighestSeverity(severity);
        setStatusSeverity(severity);
        setDetail(filesCountModel.getDetail());

        AlarmItem item = (AlarmItem) items.get("filesCount");
        item.setCount(severity);
        item.setName(filesCountModel.getDetail());
        item.setTags(filesCountModel.getSnoozedAlarmIds(server));
    }
}
