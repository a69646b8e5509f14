/*
 * Refreshes the paging files section from the totalPctUsed alarm filter. Its detail, parsed as a
 * percentage, sets the section's status severity, highest severity and detail, as well as the
 * item's count, label and snoozed tags.
 */
package com.raldaro.spotlightexpress.fragment.model.metrics;

import com.raldaro.spotlightexpress.adapter.DataItemAdapter;
import com.raldaro.spotlightexpress.fragment.model.AlarmFilter;
import com.raldaro.spotlightexpress.fragment.model.listitems.AlarmItem;
import com.raldaro.spotlightexpress.fragment.model.listitems.ServerDetailModel;
import com.raldaro.spotlightexpress.http.parse.MonitorModel;
import com.raldaro.spotlightexpress.util.RoundingUtil;

import java.util.Map;

public class PagingFilesModel extends ServerDetailModel {

    public PagingFilesModel(DataItemAdapter adapter, String serverId, int iconResId, String title, String subtitle) {
        super("PAGING FILES", adapter, serverId, iconResId, title, subtitle);
    }

    @Override
    public void applyMonitorModel(MonitorModel model) {
        Map<String, AlarmFilter> data = model.getControlDataMap();
        AlarmFilter totalPctUsedModel = data.get("totalPctUsed");
        String totalPctUsedVal = totalPctUsedModel.getDetail();

        // A null detail returns at once. The text "null" (exact case) is mapped to empty so it
        // takes the same path as an empty detail, which changes nothing and skips the adapter
        // notification.
        if (totalPctUsedVal == null) {
            return;
        } else if (totalPctUsedVal.equals("null")) {
            totalPctUsedVal = "";
        }

        if (!totalPctUsedVal.equals("")) {
            float totalPctUsed = Float.parseFloat(totalPctUsedVal);
            setStatusSeverity(totalPctUsedModel.getSeverityLevel());
            setHighestSeverity(totalPctUsedModel.getSeverityLevel());
            // The percent is rounded with RoundingUtil.roundFloat using 1 and suffixed with %, for
            // both the section detail and the item.
            setDetail(RoundingUtil.roundFloat(1, totalPctUsed) + "%");

            AlarmItem item = (AlarmItem) items.get("totalPctUsed");
            item.setCount(totalPctUsedModel.getSeverityLevel());
            item.setName(RoundingUtil.roundFloat(1, totalPctUsed) + "%");
            item.setTags(totalPctUsedModel.getSnoozedAlarmIds(server));
            adapter.notifyDataSetChanged();
        }
    }
}
