/*
 * Backs one server's detail panel. Rows are kept in a map keyed by metric name and are updated
 * from AlarmFilter maps or ViewData maps, while the model tracks the highest severity seen and
 * tells the adapter to redraw. The update helpers change only entries already present under a key,
 * and any absent key is ignored. updateViewData and applyViewData can only raise highestSeverity,
 * and updateStatusFromServer sets it from the server.
 */
package com.raldaro.spotlightexpress.fragment.model.listitems;

import com.raldaro.spotlightexpress.adapter.DataItemAdapter;
import com.raldaro.spotlightexpress.application.SpotlightExpressApplication;
import com.raldaro.spotlightexpress.fragment.model.AlarmFilter;
import com.raldaro.spotlightexpress.fragment.model.TrendViewModel;
import com.raldaro.spotlightexpress.fragment.model.ViewData;
import com.raldaro.spotlightexpress.http.parse.MonitorModel;
import com.raldaro.spotlightexpress.model.AccountModel;
import com.raldaro.spotlightexpress.model.DataEngineModel;
import com.raldaro.spotlightexpress.model.SampleDataFactoryModel;
import com.raldaro.spotlightexpress.model.Server;
import com.raldaro.spotlightexpress.util.PriorityHelper;
import com.raldaro.spotlightexpress.util.RoundingUtil;

import java.util.Hashtable;
import java.util.Map;

public class ServerDetailModel extends BaseItem {
    private String detail;
    private String id;
    protected Server server;
    /**
     * Hashtable rejects null keys and values.
     */
    protected Map<String, BaseItem> items = new Hashtable<String, BaseItem>();
    protected DataItemAdapter adapter;
    protected int iconResId;
    protected String title;
    protected String subtitle;
    /**
     * Drives the panel's overall severity. statusSeverity separately holds the severity of the
     * headline status or CPU value.
     */
    private int highestSeverity;
    private int statusSeverity;
    private boolean active;
    private boolean visible;

    private DataEngineModel dataEngine;

   /**
    * The id comes from key, not serverId, and server is whatever DataEngineModel returns for
    * serverId. New panels start visible, inactive, with rank 1 and an empty detail.
    */
   public ServerDetailModel(String key, DataItemAdapter adapter, String serverId, int iconResId, String title, String subtitle) {
        SpotlightExpressApplication.getInstance();
        dataEngine = DataEngineModel.getInstance();
        AccountModel am = AccountModel.getInstance();
        this.id = key;
        this.server = dataEngine.getServer(serverId);
        this.adapter = adapter;
        this.iconResId = iconResId;
        this.title = title;
        this.subtitle = subtitle;
        this.detail = "";
        this.rank = 1;
        this.visible = true;
        this.active = false;
    }

    /**
     * Drops everything from the first "." onward, so "12.7" becomes "12". Strings without a point
     * are returned unchanged.
     */
    private String removeDecimal(String value) {
        int index = value.indexOf(".");
        if(index != -1) {
            value = value.substring(0, index);
        }

        return value;
    }

    /**
     * Keeps at most two digits after the point. For "3.14159", the point is at 1, so the cut is at
     * 4, giving "3.14". For "3.1" the cut at 4 is not below the length 3, so the string is
     * unchanged.
     */
    protected String truncateDecimals(String value) {
        int index = value.indexOf(".");
        if(index != -1) {
            index += 3;
            if(index < value.length()) {
                value = value.substring(0, index);
            }
        }

        return value;
    }

    /**
     * Sample data is applied only while logged out. The monitor model is applied first, then the
     * range map, which also triggers an adapter refresh.
     */
    private void loadSampleData() {
        if(!AccountModel.getInstance().isLoggedIn()) {
            SampleDataFactoryModel sampleDataFactory = SampleDataFactoryModel.getInstance();
            applyMonitorModel(sampleDataFactory.getMonitorModel());
            updateViewData(sampleDataFactory.getProcedureRangeMap());
        }
    }

    /**
     * Returns "" when the filter is missing, its detail is null or its detail is the literal text
     * "null".
     */
    protected String getStringValue(Map<String, AlarmFilter> rawMap, String key) {
        AlarmFilter filter = rawMap.get(key);

        if(filter == null) return "";

        String detail = filter.getDetail();

        if(detail == null) return "";
        if(detail.equals("null")) return "";

        return detail;
    }

    /**
     * Returns the larger of the filter's severity and the given one, so calls can be chained
     * across several keys.
     */
    protected int maxSeverityFrom(Map<String, AlarmFilter> rawMap, String key, int severity) {
        AlarmFilter filter = rawMap.get(key);

        if(filter == null) return severity;

        int priority = filter.getSeverityLevel();

        return priority > severity ? priority : severity;
    }

    private int maxSeverityOf(Map<String, ViewData> rawMap, String key, int severity) {
        ViewData data = rawMap.get(key);

        if(data == null) return severity;

        int priority = data.getSeverity();

        return priority > severity ? priority : severity;
    }

    /**
     * Count is set to 1, not to a severity. The cast throws if the row under the key is not an
     * AlarmItem.
     */
    protected void setItemText(String key, String value) {
        if(value == null) return;
        if(value.equals("")) return;
        AlarmItem item = (AlarmItem)items.get(key);

        if(item != null) {
            item.setCount(1);
            item.setName(value);
        }
    }

    public String getId() {
        return id;
    }

    public int getIconResId() {
        return iconResId;
    }

    public int getHighestSeverity() {
        return highestSeverity;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getDetail() {
        return detail;
    }

    public int getStatusSeverity() {
        return statusSeverity;
    }

    public boolean isVisible() {
        return visible;
    }

    public boolean isActive() {
        return active;
    }

    /**
     * The row name is the priority name for the filter's severity level, not the filter's detail
     * text.
     */
    protected void updateFromMap(Map<String, AlarmFilter> rawMap, String key) {
        AlarmFilter filter = rawMap.get(key);

        if(filter == null) return;

        AlarmItem item = (AlarmItem)items.get(key);
        if(item != null) {
            item.setCount(filter.getSeverityLevel());
            item.setName(PriorityHelper.getPriorityName(filter.getSeverityLevel()));
            item.setTags(filter.getSnoozedAlarmIds(server));
        }
    }

    /**
     * Like updateItemFromFilter, except the detail's decimals are removed, so "45.9" shows as
     * "45".
     */
    private void updateDottedItem(AlarmFilter filter, String key) {
        if(filter == null) return;

        AlarmItem item = (AlarmItem)items.get(key);

        if(item != null) {
            item.setCount(filter.getSeverityLevel());
            item.setName(removeDecimal(filter.getDetail()));
            item.setTags(filter.getSnoozedAlarmIds(server));
        }
    }

    protected void applyDottedFromMap(Map<String, AlarmFilter> rawMap, String key) {
        AlarmFilter filter = rawMap.get(key);
        updateDottedItem(filter, key);
    }

    private void updateItemFromFilter(AlarmFilter filter, String key) {
        if (filter == null) return;

        AlarmItem item = (AlarmItem) items.get(key);

        if (item != null) {
            item.setCount(filter.getSeverityLevel());
            item.setName(filter.getDetail());
            item.setTags(filter.getSnoozedAlarmIds(server));
        }
    }

    protected void applyFromMap(Map<String, AlarmFilter> rawMap, String key) {
        AlarmFilter filter = rawMap.get(key);
        updateItemFromFilter(filter, key);
    }

    /**
     * Only ValueItem rows change. The detail is rounded to an int and colored by severity, so
     * "42.6" shows as 43. Non-numeric text throws NumberFormatException.
     */
    protected void updateRangeItem(AlarmFilter filter, String key) {
        if(filter == null) return;

        BaseItem baseItem = items.get(key);
        if(baseItem == null) return;

        if(baseItem instanceof ValueItem) {
            int severity = filter.getSeverityLevel();
            int color = PriorityHelper.getPriorityColor(severity);
            String value = filter.getDetail();

            if(value == null) return;
            if(value.equals("")) return;
            if(value.equalsIgnoreCase("null")) return;

            float floatValue = Float.parseFloat(value);

            ValueItem item = (ValueItem)baseItem;
            item.setIntColored(Math.round(floatValue), color, severity);
            item.setTags(filter.getSnoozedAlarmIds(server));
        }
    }

    /**
     * Starts from the current highest severity, so this can raise it but never lower it. Each
     * ViewItem is matched by its text. Its data is replaced even when no entry exists, which
     * clears old data, and the adapter is notified after all items have been updated.
     */
    public void updateViewData(TrendViewModel.ViewDataMap viewDataMap) {
        int severity = this.getHighestSeverity();

        for (BaseItem baseItem : this.items.values()) {
            if (baseItem instanceof ViewItem) {
                ViewItem viewItem = (ViewItem) baseItem;
                String key = viewItem.getText();
                ViewData data = viewDataMap.get(key);

                viewItem.setData(data);

                if (data != null) {
                    viewItem.setCount(data.getSeverity());
                    viewItem.setTags(data.getAlarmMark());
                }
                severity = maxSeverityOf(viewDataMap, key, severity);
            }
        }

        setHighestSeverity(severity);
        adapter.notifyDataSetChanged();
    }

    public void loadSampleIfOffline() {
        if(!AccountModel.getInstance().isLoggedIn()) {
            loadSampleData();
        }
    }

    /**
     * Empty here. It is an override point and is also called by loadSampleData.
     */
    public void applyMonitorModel(MonitorModel monitor) {

    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /**
     * The filter and its detail must be non-null, since the checks call methods on them. A detail
     * of "87.4" sets the panel detail to "87%" and the item name to "87", using "cpuUsage" or,
     * failing that, "averageCpu".
     */
    protected void updateCpuUsage(AlarmFilter filter) {
        String value = filter.getDetail();

        if (value.equalsIgnoreCase("null") || "".equals(value)) {
            return;

        }
        float floatValue = Float.parseFloat(value);
        this.setStatusSeverity(filter.getSeverityLevel());
        this.setDetail(Math.round(floatValue) + "%");
        SeverityItem item = (SeverityItem) items.get("cpuUsage");

        if (item == null) {
            item = (SeverityItem) items.get("averageCpu");
        }

        if (item != null) {
            item.setCount(filter.getSeverityLevel());
            item.setName(String.valueOf(Math.round(floatValue)));
            item.setTags(filter.getSnoozedAlarmIds(server));
        }
    }

    /**
     * Count and tags are set before the value checks, so they update even when the detail is
     * empty. Values below 1,000,000 show as whole nanoseconds, so 999999.9 becomes "999999ns".
     * Larger values are divided by 1,000,000 and passed to RoundingUtil.roundFloat with 1 before
     * "ms" is added.
     */
    protected void updateDispatchWaitTime(AlarmFilter filter) {
        if(filter == null) return;

        BaseItem baseItem = items.get("dispatchCpuWaitTime");
        if(baseItem == null) return;

        if(baseItem instanceof AlarmItem) {
            AlarmItem item = (AlarmItem)items.get("dispatchCpuWaitTime");

            if(item != null) {
                item.setCount(filter.getSeverityLevel());
                String value = filter.getDetail();
                item.setTags(filter.getSnoozedAlarmIds(server));

                if (value == null) return;
                if (value.equals("")) return;
                if (value.equalsIgnoreCase("null")) return;

                float dispatchValue = Float.parseFloat(value);

                if (dispatchValue < 1000000) {
                    item.setName((int)(dispatchValue) + "ns");
                }
                else {
                    item.setName(RoundingUtil.roundFloat(1, dispatchValue / 1000000) + "ms");
                }
            }
        }
    }

    public void setHighestSeverity(int severity) {
        this.highestSeverity = severity;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setStatusSeverity(int statusSeverity) {
        this.statusSeverity = statusSeverity;
    }

    /**
     * Both highestSeverity and statusSeverity take the server's level, which can lower
     * highestSeverity. Nothing happens when server is null.
     */
    protected void updateStatusFromServer() {
        if (server != null) {
            int severityStatus = server.getHighestSeverityLevel(true);
            this.setHighestSeverity(severityStatus);
            this.setStatusSeverity(severityStatus);
            AlarmItem item = (AlarmItem)items.get("status");
            if (item != null) {
                item.setCount(severityStatus);
                item.setName(PriorityHelper.getPriorityName(severityStatus));
            }
        }
    }

    /**
     * Raises highestSeverity when this data is more severe, and never lowers it.
     */
    protected void applyViewData(ViewItem viewItem, ViewData data) {
        if(data == null) return;

        viewItem.setTags(data.getAlarmMark());
        viewItem.setCount(data.getSeverity());
        int severity  = data.getSeverity();

        if(severity > this.getHighestSeverity()) this.setHighestSeverity(severity);
    }

    public Map<String, BaseItem> getItems() {
        return items;
    }

    /**
     * The panel is keyed by its title, not by the inherited key field.
     */
    @Override
    public String getKey() {
        return title;
    }
}
