/*
 * Refreshes the memory section from a monitor snapshot's control data. Page life expectancy alone
 * sets the section's highest severity, and the current memory in KB sets the detail and status.
 * The buffer cache, procedure cache, page life and total memory items are then filled in before
 * the adapter is notified. The two protected helpers each ignore a filter that is missing or whose
 * detail is null, empty or the text "null".
 */
package com.raldaro.spotlightexpress.fragment.model.metrics;

import com.raldaro.spotlightexpress.adapter.DataItemAdapter;
import com.raldaro.spotlightexpress.fragment.model.AlarmFilter;
import com.raldaro.spotlightexpress.fragment.model.listitems.AlarmItem;
import com.raldaro.spotlightexpress.fragment.model.listitems.ServerDetailModel;
import com.raldaro.spotlightexpress.fragment.model.listitems.ValueItem;
import com.raldaro.spotlightexpress.http.parse.MonitorModel;
import com.raldaro.spotlightexpress.util.DataArrayUtil;
import com.raldaro.spotlightexpress.util.RoundingUtil;
import com.raldaro.spotlightexpress.util.ThemeResources;

import java.util.Map;

public class MemoryModel extends ServerDetailModel {

    public MemoryModel(DataItemAdapter adapter, String serverId, int iconResId, String title, String subtitle) {
        super("Memory", adapter, serverId, iconResId, title, subtitle);
    }

    private void applyPageLifeWeight(Map<String, AlarmFilter> data) {
        int severity = 1;
        severity = maxSeverityFrom(data, "pageLifeExpectancy", severity);
        setHighestSeverity(severity);
    }

    /**
     * Delegates to DataArrayUtil.applyUsageRatio with the theme's success color and a trailing
     * argument of 1. It is static, so it reads no section state.
     */
    public static void applyMemoryTotals(ValueItem item, float total, float count) {
        DataArrayUtil.applyUsageRatio(item, total, count, ThemeResources.getSuccessColor(), 1);
    }

    @Override
    public void applyMonitorModel(MonitorModel model) {
        applyPageLifeWeight(model.getControlDataMap());

        AlarmFilter cachedSize = model.getControlDataMap().get("currentMemoryKb");
        String cachedSizeVal = getStringValue(model.getControlDataMap(), "currentMemoryKb");
        // Stays 0 when the current memory value is absent or empty, and that 0 is what reaches
        // applyMemoryTotals.
        float cachedSizeFloat = 0;

        if ((cachedSizeVal != null) && (!"".equals(cachedSizeVal))) {
            cachedSizeFloat = Float.parseFloat(cachedSizeVal);

            // Values of 1048576 KB or more are shown in GB and smaller ones in MB, each via
            // RoundingUtil.roundFloat with 1. For example, 2097152 KB divides to 2 GB and 524288
            // KB to 512 MB.
            if (cachedSizeFloat >= (1024 * 1024)) {
                setDetail(RoundingUtil.roundFloat(1, (cachedSizeFloat / (1024.0f * 1024.0f))) + "GB");
            } else {
                setDetail(RoundingUtil.roundFloat(1, (cachedSizeFloat / (1024.0f))) + "MB");
            }

            setStatusSeverity(cachedSize.getSeverityLevel());
        }

        // Likewise stays 0 when totalMemoryKb is absent or empty.
        float memoryTotal = 0;
        String memoryTotalVal = getStringValue(model.getControlDataMap(), "totalMemoryKb");

        if ((memoryTotalVal != null) && (!"".equals(memoryTotalVal))) {
            memoryTotal = Float.parseFloat(memoryTotalVal);
        }

        applyCacheSize(model.getControlDataMap().get("bufferCacheGb"), "bufferCacheGb", "GB");
        applyPageLifeExpectancy(model.getControlDataMap().get("pageLifeExpectancy"), "pageLifeExpectancy");
        applyCacheSize(model.getControlDataMap().get("procedureCacheMb"), "procedureCacheMb", "MB");

        applyMemoryTotals((ValueItem) items.get("totalMemoryKb"), cachedSizeFloat, memoryTotal);

        adapter.notifyDataSetChanged();
    }

    protected void applyCacheSize(AlarmFilter model, String tag, String units) {
        if (model == null) {
            return;
        }

        String value = model.getDetail();
        if (value == null) {
            return;
        }

        if (value.equalsIgnoreCase("null")) {
            return;
        } else if (value.equals("")) {
            return;
        }

        Float memoryCache = Float.parseFloat(value);

        AlarmItem item = (AlarmItem) items.get(tag);
        item.setCount(model.getSeverityLevel());

        // MB values are truncated to whole numbers, so "123.9" gives "123 MB". Other units go
        // through RoundingUtil.roundFloat with 1.
        if (units.equalsIgnoreCase("MB")) {
            item.setName(((int) memoryCache.floatValue()) + " " + units);
        } else {
            item.setName(RoundingUtil.roundFloat(1, memoryCache) + " " + units);
        }

        item.setTags(model.getSnoozedAlarmIds(server));
    }

    protected void applyPageLifeExpectancy(AlarmFilter model, String tag) {
        if (model == null) {
            return;
        }

        String value = model.getDetail();

        // The detail is shown as received, without parsing, so any non-empty text other than
        // "null" is accepted.
        if ((value == null) || "".equals(value)) {
            return;
        } else if (value.equalsIgnoreCase("null")) {
            return;
        }

        AlarmItem item = (AlarmItem) items.get(tag);
        item.setCount(model.getSeverityLevel());
        item.setName(value);
        item.setTags(model.getSnoozedAlarmIds(server));
    }
}
