/*
 * Keeps the memory panel in step with two feeds. Trend view data becomes per-disk read and write
 * rate items. The monitor model's control data drives the used physical and virtual memory gauges,
 * the total sizes, the page and read hit ratios, the panel's detail text and its highest severity.
 * The fixed memory rows are looked up by key in the inherited items map; the gauges and ratios are
 * updated only when present, while both total rows must already exist when usedPhysMB data
 * arrives. Each feed ends by notifying the adapter, and the trend feed also rebuilds the adapter's
 * items because it can add entries.
 */
package com.raldaro.spotlightexpress.fragment.model.metrics;

import com.raldaro.spotlightexpress.adapter.DataItemAdapter;
import com.raldaro.spotlightexpress.fragment.model.AlarmFilter;
import com.raldaro.spotlightexpress.fragment.model.ViewData;
import com.raldaro.spotlightexpress.fragment.model.listitems.AlarmItem;
import com.raldaro.spotlightexpress.fragment.model.listitems.ServerDetailModel;
import com.raldaro.spotlightexpress.fragment.model.listitems.ValueItem;
import com.raldaro.spotlightexpress.fragment.model.listitems.ViewItem;
import com.raldaro.spotlightexpress.fragment.model.TrendViewModel.ViewDataMap;
import com.raldaro.spotlightexpress.http.parse.MonitorModel;
import com.raldaro.spotlightexpress.util.DataArrayUtil;
import com.raldaro.spotlightexpress.util.PriorityHelper;
import com.raldaro.spotlightexpress.util.RoundingUtil;

import java.util.Arrays;
import java.util.Map;

public class MemoryMetrics extends ServerDetailModel
{
    public MemoryMetrics(DataItemAdapter adapter, String serverId, int iconResId, String title, String subtitle)
    {
        super("Memory", adapter, serverId, iconResId, title, subtitle);
    }

    /**
     * Keys are sorted so that items created in one pass get increasing values in key order. Keys
     * without "@#", and metrics other than writes or reads, are skipped and never added.
     */
    private void updateMemoryItems(ViewDataMap metricData)
    {
        if (metricData == null)
            return;

        Object[] keys = metricData.keySet().toArray();
        Arrays.sort(keys);

        for (Object k: keys)
        {
            String key = (String)k;

            // disk metric keys have the form <disk>@#<metric>
            if (!key.contains("@#"))
                continue;

            // For an item that already exists, only its data is replaced; its key, label and
            // subtext stay as they were first set.
            ViewItem item = (ViewItem)items.get(key);
            ViewData vd = metricData.get(key);

            if (item == null)
            {
                // Splits at the first "@#": "C:@#readsPerSec" gives disk "C:" and metric
                // "readsPerSec".
                int i = key.indexOf("@#");
                String disk = key.substring(0, i);
                String metric = key.substring(i + 2);
                item = new ViewItem();

                if (metric.equalsIgnoreCase("writesPerSec"))
                {
                    item.setKey("Disk " + disk + " - Writes/s");
                    item.setLabel("> DISKS");
                    item.setSubtext("windows_component_diskwrites.html");
                }
                else if (metric.equalsIgnoreCase("readsPerSec"))
                {
                    item.setKey("Disk " + disk + " - Reads/s");
                    item.setLabel("< DISKS");
                    item.setSubtext("windows_component_diskreads.html");
                    applyViewData(item, vd);
                }
                else
                    continue;

                // The size is read before the put, so each new item takes the current count plus
                // 0.2: with 6 items stored, the next one gets 6.2 and the one after it 7.2.
                item.setValue((float)(0.2 + items.size()));
                item.setRank(4);
                items.put(key, item);
            }

            item.setData(vd);
        }
    }

    /**
     * Takes a size in MB and shows it in GB once it reaches 1024: 2048 becomes 2 with "GB", and
     * 512 stays 512 with "MB". Null, empty or "null" input leaves the detail and status untouched;
     * otherwise the status severity is set to 1.
     */
    private void setSizeText(String memory)
    {
        if ((memory != null) && !memory.equals("") && !memory.equalsIgnoreCase("null"))
        {
            float text = Float.parseFloat(memory);
            String textType = "";

            if (text >= 1024f)
            {
                text = text / 1024f;
                textType = "GB";
            }
            else
                textType = "MB";

            setDetail(RoundingUtil.roundToString(2, text) + textType);
            setStatusSeverity(1);
        }
    }

    private void updateUsedMemory(Map<String, AlarmFilter> data)
    {
        // The usedPhysMB result, seeded with 1, becomes the seed for the usedVirtualMB lookup, so
        // the final value reflects both entries.
        int highestSeverity = maxSeverityFrom(data, "usedVirtualMB", maxSeverityFrom(data, "usedPhysMB", 1));
        setHighestSeverity(highestSeverity);
    }

    /**
     * A null or empty string counts as 0; a non-numeric string throws NumberFormatException.
     */
    private void updateUsageGauge(ValueItem usedItem, String used, String total, int severity)
    {
        float usedMemory = (used != null) && !"".equals(used) ? Float.parseFloat(used) : 0f;        
        float totalMemory = (total != null) && !"".equals(total) ? Float.parseFloat(total) : 0f;
        DataArrayUtil.setUsageGauge(usedItem, usedMemory, totalMemory, PriorityHelper.getPriorityColor(severity), severity);
    }

    /**
     * Uses GB when the total is at least 1024 MB: 8192 becomes 8 with "GB", while 1000 stays 1000
     * with "MB". A missing total becomes 0 MB, and the count is reset to 1 on each call.
     */
    private void setTotalText(AlarmItem totalItem, String total)
    {
        float totalR = (total != null) && !"".equals(total) ? Float.parseFloat(total) : 0f;
        totalItem.setCount(1);
        float totalG = totalR / 1024f;

        if (totalG >= 1f)
            totalItem.setName(RoundingUtil.roundToString(2, totalG) + "GB");
        else
            totalItem.setName(RoundingUtil.roundToString(2, totalR) + "MB");
    }

    @Override
    public void updateViewData(ViewDataMap viewDataMap)
    {
        // The base update runs first, then disk items are added or updated; the adapter is rebuilt
        // before notifying because new keys may have been added.
        super.updateViewData(viewDataMap);
        updateMemoryItems(viewDataMap);
        adapter.rebuildItems();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void applyMonitorModel(MonitorModel model)
    {
        // Severity is updated even when usedPhysMB is absent, while every step below depends on it
        // being present.
        updateUsedMemory(model.getControlDataMap());
        AlarmFilter usedPhys = model.getControlDataMap().get("usedPhysMB");

        if (usedPhys != null)
        {
            setSizeText(usedPhys.getDetail());

            ValueItem usedPhysItem = (ValueItem)items.get("usedPhysMB");

            if (usedPhysItem != null)
            {
                int severity = usedPhys.getSeverityLevel();
                usedPhysItem.setTags(usedPhys.getSnoozedAlarmIds(server));
                updateUsageGauge(usedPhysItem, getStringValue(model.getControlDataMap(), "usedPhysMB"), getStringValue(model.getControlDataMap(), "totalPhysMB"), severity);
            }

            // The totalPhysMB row is cast and written without a null check, so it must exist
            // before this runs.
            setTotalText((AlarmItem)items.get("totalPhysMB"), getStringValue(model.getControlDataMap(), "totalPhysMB"));
            
            ValueItem usedVirtualItem = (ValueItem)items.get("usedVirtualMB");
            AlarmFilter usedVirtual = model.getControlDataMap().get("usedVirtualMB");

            if ((usedVirtual != null) && (usedVirtualItem != null))
            {
                int severity = usedVirtual.getSeverityLevel();
                usedVirtualItem.setTags(usedVirtual.getSnoozedAlarmIds(server));
                updateUsageGauge(usedVirtualItem, getStringValue(model.getControlDataMap(), "usedVirtualMB"), getStringValue(model.getControlDataMap(), "totalVirtualMB"),severity);
            }

            setTotalText((AlarmItem)items.get("totalVirtualMB"), getStringValue(model.getControlDataMap(),"totalVirtualMB"));

            String prh = getStringValue(model.getControlDataMap(),"pageHitRatio");
            
            if ((prh != null) && !"".equals(prh))
            {
                // Ratios are rounded to the nearest whole number, so 97.6 shows as 98.
                float pageHitRatio = Float.parseFloat(prh);
                ValueItem pageHitRatioItem = (ValueItem)items.get("pageHitRatio");

                if (pageHitRatioItem != null)
                    pageHitRatioItem.setIntValue(Math.round(pageHitRatio));
            }

            prh = getStringValue(model.getControlDataMap(),"readHitRatio");

            if ((prh != null) && !"".equals(prh))
            {
                float readHitRatio = Float.parseFloat(prh);
                ValueItem readHitRatioItem = (ValueItem)items.get("readHitRatio");

                if (readHitRatioItem != null)
                    readHitRatioItem.setIntValue(Math.round(readHitRatio));
            }

            // Notification happens only when usedPhysMB was present, because nothing visible
            // changes otherwise.
            adapter.notifyDataSetChanged();
        }
    }
}
