/*
 * Fills the system panel's text rows from the monitor model's control data, then merges its
 * "custom" and "status" entries and recomputes status before notifying the adapter.
 */
package com.raldaro.spotlightexpress.fragment.model.metrics;

import com.raldaro.spotlightexpress.adapter.DataItemAdapter;
import com.raldaro.spotlightexpress.fragment.model.listitems.ServerDetailModel;
import com.raldaro.spotlightexpress.http.parse.MonitorModel;

public class SystemMetrics extends ServerDetailModel
{
    public SystemMetrics(DataItemAdapter adapter, String serverId, int iconResId, String title, String subtitle)
    {
        super("System", adapter, serverId, iconResId, title, subtitle);
    }

    @Override
    public void applyMonitorModel(MonitorModel model)
    {
        setItemText("osName", getStringValue(model.getControlDataMap(), "osName"));
        setItemText("version", getStringValue(model.getControlDataMap(), "version"));
        // Elapsed time always shows the fixed text "NORMAL" and takes nothing from the model.
        setItemText("elapsedTime", "NORMAL");
        setItemText("servicePack", getStringValue(model.getControlDataMap(), "servicePack"));

        updateFromMap(model.getControlDataMap(), "custom");
        updateFromMap(model.getControlDataMap(), "status");
        // Runs after both map merges, so the status is recomputed with every row already updated.
        updateStatusFromServer();
        adapter.notifyDataSetChanged();
    }
}
