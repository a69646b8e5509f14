/*
 * Refreshes the network section. The open sessions and client totals come from the control data as
 * dotted values. Bandwidth needs both the bandwidthStatus filter and the names array from the data
 * array map; the first name becomes the bandwidth item's unit.
 */
package com.raldaro.spotlightexpress.fragment.model.metrics;

import com.raldaro.spotlightexpress.adapter.DataItemAdapter;
import com.raldaro.spotlightexpress.fragment.model.AlarmFilter;
import com.raldaro.spotlightexpress.fragment.model.listitems.AlarmItem;
import com.raldaro.spotlightexpress.fragment.model.listitems.ServerDetailModel;
import com.raldaro.spotlightexpress.http.parse.MonitorModel;

import java.util.Map;

public class NetworkModel extends ServerDetailModel {

    public NetworkModel(DataItemAdapter adapter, String serverId, int iconResId, String title, String subtitle) {
        super("Network", adapter, serverId, iconResId, title, subtitle);
    }

    @Override
    public void applyMonitorModel(MonitorModel model) {
        // The data array map is raw, so the names entry is cast to Object[] and its first element
        // to String.
        Map data = model.getDataArrayMap();
        Map<String, AlarmFilter> controldata = model.getControlDataMap();
        AlarmFilter bandwidthStatus = controldata.get("bandwidthStatus");
        Object[] bandwidthNames = (Object[]) data.get("names");

        applyDottedFromMap(controldata, "openSessions");
        applyDottedFromMap(controldata, "currentClientsSum");

        // With no filter, a null or empty names array, or no bandwidthStatus item, the bandwidth
        // item, detail and severities stay as they were. The adapter is still notified.
        if ((bandwidthStatus != null) && (bandwidthNames != null) && (bandwidthNames.length >= 1)) {
            AlarmItem bandwidthItem = (AlarmItem) items.get("bandwidthStatus");

            if (bandwidthItem != null) {
                bandwidthItem.setCount(bandwidthStatus.getSeverityLevel());

                String bandwidth = truncateDecimals(bandwidthStatus.getDetail());
                bandwidthItem.setName(bandwidth + "MBits/s");
                setDetail(bandwidth + "MBits/s");

                bandwidthItem.setUnit((String) bandwidthNames[0]);
                setStatusSeverity(bandwidthStatus.getSeverityLevel());
                setHighestSeverity(bandwidthStatus.getSeverityLevel());
            }
        }

        adapter.notifyDataSetChanged();
    }
}
