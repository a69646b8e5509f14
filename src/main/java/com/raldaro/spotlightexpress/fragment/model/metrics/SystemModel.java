/*
 * Refreshes the system section. A non-empty server version sets its item's label with a fixed
 * count of 1. The custom and status entries are then updated from the control data, and the server
 * status is refreshed before the adapter is told to redraw.
 */
package com.raldaro.spotlightexpress.fragment.model.metrics;

import com.raldaro.spotlightexpress.adapter.DataItemAdapter;
import com.raldaro.spotlightexpress.fragment.model.listitems.AlarmItem;
import com.raldaro.spotlightexpress.fragment.model.listitems.ServerDetailModel;
import com.raldaro.spotlightexpress.http.parse.MonitorModel;

public class SystemModel extends ServerDetailModel {

    public SystemModel(DataItemAdapter adapter, String serverId, int iconResId, String title, String subtitle) {
        super("System", adapter, serverId, iconResId, title, subtitle);
    }

    @Override
    public void applyMonitorModel(MonitorModel m) {
        String sqlServerVersionValue = getStringValue(m.getControlDataMap(), "sqlServerVersion");

        // getStringValue gives "" for a missing or blank version, which leaves the shown one.
        if (!sqlServerVersionValue.equals("")) {
            AlarmItem model = (AlarmItem) items.get("sqlServerVersion");
            model.setCount(1);
            model.setName(sqlServerVersionValue);
        }

        updateFromMap(m.getControlDataMap(), "custom");
        updateFromMap(m.getControlDataMap(), "status");
        updateStatusFromServer();

        // The adapter is notified only after every update, so one redraw covers all of them.
        adapter.notifyDataSetChanged();
    }
}
