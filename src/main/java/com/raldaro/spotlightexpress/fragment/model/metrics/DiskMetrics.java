/*
 * Builds and refreshes three list items per disk (a coloured usage value, a write-rate trend and a
 * read-rate trend) from two inputs that arrive separately: the monitor model's "disks" array and a
 * map of trend series. Each input setter stores its value and calls refresh, which does nothing
 * until both have been supplied, so the arrival order does not matter. Items are kept in the
 * inherited items map under their display names, so a later refresh updates existing rows instead
 * of adding new ones. Each refresh also rolls the highest usage and severity up into the panel's
 * detail text and status.
 */
package com.raldaro.spotlightexpress.fragment.model.metrics;

import com.raldaro.spotlightexpress.adapter.DataItemAdapter;
import com.raldaro.spotlightexpress.fragment.model.AlarmFilter;
import com.raldaro.spotlightexpress.fragment.model.ViewData;
import com.raldaro.spotlightexpress.fragment.model.listitems.ServerDetailModel;
import com.raldaro.spotlightexpress.fragment.model.listitems.ValueItem;
import com.raldaro.spotlightexpress.fragment.model.listitems.ViewItem;
import com.raldaro.spotlightexpress.fragment.model.TrendViewModel.ViewDataMap;
import com.raldaro.spotlightexpress.http.parse.MonitorModel;
import com.raldaro.spotlightexpress.util.PriorityHelper;
import com.raldaro.spotlightexpress.util.RoundingUtil;

import java.util.ArrayList;
import java.util.List;

public class DiskMetrics extends ServerDetailModel
{
    /**
     * Trend series keyed "<disk>@#writesPerSec" or "<disk>@#readsPerSec"; it stays null until
     * updateViewData is called.
     */
    private ViewDataMap metricData;
    private MonitorModel monitorModel;
    /**
     * Becomes true on the first refresh that finds a "disks" array, and nothing here sets it back
     * to false.
     */
    private boolean loaded = false;
    
    public DiskMetrics(DataItemAdapter adapter, String serverId, int iconResId, String title, String subtitle)
    {
        super("DISKS", adapter, serverId, iconResId, title, subtitle);
    }

    /**
     * Creates a disk's three items the first time its name is seen; later calls only refresh the
     * usage colour and value and swap in new trend data. The integer part of each item's value is
     * the disk's position and the fraction tells its three rows apart: index 2 gives 2.1, 2.2 and
     * 2.3.
     */
    private void updateDiskItems(String name, float value, int severity, String[] snoozedIds, int index)
    {
        String usedName = "Disk " + name + " - Usage";
        String writeName = "Disk " + name + " - Writes/s";
        String readName = "Disk " + name + " - Reads/s";
        ValueItem usedItem = (ValueItem)items.get(usedName);
        ViewItem writeItem = (ViewItem)items.get(writeName);
        ViewItem readItem = (ViewItem)items.get(readName);
        
        if (usedItem == null)
        {
            usedItem = new ValueItem();
            usedItem.setKey("Disk " + name + " - Usage");
            usedItem.setValue(index + 0.1f);
            usedItem.setRank(5);
            usedItem.setText("usedPCT");
            usedItem.setTags(snoozedIds);
            usedItem.setUnit(name);
            usedItem.setSubtext("windows_component_disks.html");
            usedItem.setFloatColored(value, colorForIndex(severity), severity);
            items.put(usedName, usedItem);
        }
        else
            usedItem.setFloatColored(value, colorForIndex(severity), severity);
        
        if (writeItem == null)
        {
            writeItem = new ViewItem();
            writeItem.setKey("Disk " + name + " - Writes/s");
            writeItem.setLabel("< MEMORY");
            writeItem.setRank(4);
            writeItem.setSubtext("windows_component_diskwrites.html");
            writeItem.setData(metricData.get(name + "@#writesPerSec"));
            writeItem.setValue(index + 0.2f);
            items.put(writeName, writeItem);
        }
        else
            writeItem.setData(metricData.get(name + "@#writesPerSec"));

        if (readItem == null)
        {
            readItem = new ViewItem();
            readItem.setKey("Disk " + name + " - Reads/s");
            readItem.setLabel("> MEMORY");
            readItem.setRank(4);
            ViewData vd = metricData.get(name + "@#readsPerSec");
            readItem.setData(vd);
            readItem.setValue(index + 0.3f);
            // Extra view-data setup for the read item runs only when the item is created, not on
            // later updates.
            applyViewData(readItem, vd);
            readItem.setSubtext("windows_component_diskreads.html");
            items.put(readName, readItem);
        }
        else
            readItem.setData(metricData.get(name + "@#readsPerSec"));
    }

    /**
     * Keeps the array order, which becomes each disk's index; an element that is not an
     * AlarmFilter throws ClassCastException.
     */
    private List<AlarmFilter> toDataRows(Object[] data)
    {
        List<AlarmFilter> diskList = new ArrayList<AlarmFilter>();

        for (Object o: data)
            diskList.add((AlarmFilter)o);

        return diskList;
    }

    /**
     * Maps a severity to its priority colour. Severities 0 and 1, and any value outside 0–5, get
     * the colour for priority 1: 3 gives priority 3's colour, while 7 gives priority 1's.
     */
    private int colorForIndex(int index)
    {
        int color = PriorityHelper.getPriorityColor(1);

        switch (index)
        {
            case 5:
                color = PriorityHelper.getPriorityColor(5);
                break;
            case 4:
                color = PriorityHelper.getPriorityColor(4);
                break;
            case 3:
                color = PriorityHelper.getPriorityColor(3);
                break;
            case 2:
                color = PriorityHelper.getPriorityColor(2);
                break;
            case 0:
            case 1:
                color = PriorityHelper.getPriorityColor(1);
                break;
        }

        return color;
    }

    private void refresh()
    {
        if ((monitorModel != null) && (metricData != null))
        {
            // If the model has no "disks" entry, items, status and the loaded flag are all left
            // unchanged.
            Object[] diskData = monitorModel.getDataArrayMap().get("disks");

            if (diskData != null)
            {
                List<AlarmFilter> diskList = toDataRows(diskData);
                loaded = true;
                // Usage starts at 0, so only positive readings raise the summary. Severity starts
                // at 1, so the rolled-up severity is never below 1, even when the array is empty.
                double highDiskNumber = 0;
                int highSeverity = 1;
                
                for (int i = 0; i < diskList.size(); i++)
                {
                    AlarmFilter data = diskList.get(i);
                    // The detail string is parsed as the usage percentage; a non-numeric detail
                    // throws NumberFormatException and ends this refresh part-way.
                    double diskNumber = Double.parseDouble(data.getDetail());

                    if (diskNumber > highDiskNumber)
                        highDiskNumber = diskNumber;

                    // Usage is rounded to one decimal place before display, and i is the disk's
                    // position in the "disks" array.
                    updateDiskItems(data.getName(), RoundingUtil.roundFloat(1, (float)diskNumber), data.getSeverityLevel(), data.getSnoozedAlarmIds(server), i);

                    if (data.getSeverityLevel() > highSeverity)
                        highSeverity = data.getSeverityLevel();
                }

                setHighestSeverity(highSeverity);
                setStatusSeverity(highSeverity);
                // For readings of 42.37 and 80.06, the detail shows 80.06 rounded to one decimal
                // place, followed by "%".
                setDetail(RoundingUtil.roundDouble(1, highDiskNumber) + "%");
            }
        }
    }

    @Override
    public void updateViewData(ViewDataMap data)
    {
        metricData = data;
        refresh();
    }
    
    @Override
    public void applyMonitorModel(MonitorModel model)
    {
        this.monitorModel = model;
        refresh();
    }

    /**
     * Lets callers tell whether disk rows have been built at least once.
     */
    public boolean isLoaded()
    {
        return loaded;
    }
}
