/*
 * Refreshes the session section. Response time drives the highest and status severity, the section
 * detail and its own item. The session, active session and computer counts come from the control
 * data. The active session percentage is rounded to a whole number before the adapter is notified.
 */
package com.raldaro.spotlightexpress.fragment.model.metrics;

import com.raldaro.spotlightexpress.adapter.DataItemAdapter;
import com.raldaro.spotlightexpress.fragment.model.AlarmFilter;
import com.raldaro.spotlightexpress.fragment.model.listitems.AlarmItem;
import com.raldaro.spotlightexpress.fragment.model.listitems.ServerDetailModel;
import com.raldaro.spotlightexpress.fragment.model.listitems.ValueItem;
import com.raldaro.spotlightexpress.http.parse.MonitorModel;

import java.util.Map;

public class SessionModel extends ServerDetailModel {

    public SessionModel(DataItemAdapter adapter, String serverId, int iconResId, String title, String subtitle) {
        super("Session", adapter, serverId, iconResId, title, subtitle);
    }

    /**
     * Folds from a floor of 1 through maxSeverityFrom for the responseTime key.
     */
    private void applySessionWeight(Map<String, AlarmFilter> data) {
        int severity = 1;
        severity = maxSeverityFrom(data, "responseTime", severity);
        severity = maxSeverityFrom(data, "responseTime", severity);

        this.setHighestSeverity(severity);
    }

    @Override
    public void applyMonitorModel(MonitorModel model) {
        applySessionWeight(model.getControlDataMap());

        applyFromMap(model.getControlDataMap(), "sessions");
        applyFromMap(model.getControlDataMap(), "activeSessions");
        applyFromMap(model.getControlDataMap(), "computers");

        AlarmFilter responseTimeModel = model.getControlDataMap().get("responseTime");

        if (responseTimeModel != null) {
            setStatusSeverity(responseTimeModel.getSeverityLevel());
            // The detail is appended to "ms" as text, without being parsed.
            this.setDetail(responseTimeModel.getDetail() + "ms");

            AlarmItem item = (AlarmItem) items.get("responseTime");
            item.setCount(responseTimeModel.getSeverityLevel());
            item.setName(responseTimeModel.getDetail() + "ms");
            item.setTags(responseTimeModel.getSnoozedAlarmIds(server));
        }

        String activeSessionsPercent = getStringValue(model.getControlDataMap(), "activeSessionsPercent");

        // The text "null" in any case and an empty string are skipped. Otherwise the value is
        // parsed and rounded with Math.round, so 42.6 becomes 43.
        if ((!activeSessionsPercent.equalsIgnoreCase("null")) && (!"".equals(activeSessionsPercent))) {
            float percent = Float.parseFloat(activeSessionsPercent);
            ValueItem item = (ValueItem) items.get("activeSessionsPercent");
            item.setIntValue(Math.round(percent));
        }

        adapter.notifyDataSetChanged();
    }
}
