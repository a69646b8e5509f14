/*
 * Turns a list of alarm groups into one flat list of section-header rows and alarm rows, and binds
 * both kinds onto a single recycled layout by showing one half and hiding the other. rebuild is
 * the entry point: it stores the groups and grouping mode, refills visibleItems and the wrapped
 * listAdapter, and decides whether pinned headers are on. Header taps reach toggleGroup, which
 * flips a group's open flag, records it in expandedState and calls rebuild again with the stored
 * groups, so rebuild must run before any tap. Header rows hold a null item, which is how getView,
 * isEnabled and isPositionSelectable tell them apart from alarm rows. Selected alarms live in
 * selectedAlarms and decide each alarm row's colors.
 */
package com.raldaro.spotlightexpress.adapter;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldaro.spotlightexpress.R;
import com.raldaro.spotlightexpress.comms.GlobalDefines;
import com.raldaro.spotlightexpress.fragment.model.AlarmListGroup;
import com.raldaro.spotlightexpress.fragment.model.SeverityRingData;
import com.raldaro.spotlightexpress.model.Alarm;
import com.raldaro.spotlightexpress.model.SectionHeader;
import com.raldaro.spotlightexpress.model.SectionListItem;
import com.raldaro.spotlightexpress.util.DateUtil;
import com.raldaro.spotlightexpress.util.ThemeResources;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AlarmListAdapter extends SectionedListAdapter {
    /**
     * The same list object for the adapter's whole life: rebuild clears and refills it, and
     * getListItems and getItemList hand it out directly, so callers see later rebuilds. Its order
     * matches listAdapter, which is why setItemSelected can index it by list position.
     */
    private ArrayList<SectionListItem> visibleItems = new ArrayList<SectionListItem>();
    /**
     * Keyed by data-source id, an underscore and alarm id, e.g. dsId 7 and alarm 42 give "7_42";
     * selecting the same alarm again replaces the earlier entry.
     */
    private Map<String, Alarm> selectedAlarms = new HashMap<String, Alarm>();
    private boolean selectionMode = false;
    private List<AlarmListGroup> groups;
    private int groupMode;
    /**
     * Open or closed state per group key, kept across rebuilds; a key with no entry counts as
     * open.
     */
    private Map<String, Boolean> expandedState = new HashMap<String, Boolean>();

    public AlarmListAdapter(LayoutInflater inflater, SectionListAdapter listAdapter) {
        super(inflater, listAdapter);
    }

    /**
     * Writes one count into the next free badge slot and returns the next slot index. Slots are
     * filled by position, not by severity: with no high alarms, 5 medium alarms go into the
     * highCount view with the color passed in, and the returned index becomes 1. A zero count
     * leaves the index unchanged; any index of 3 or more lands in infoCount.
     */
    private int bindSeverityCount(AlarmViewHolder holder, int index, int count, int color) {
        if (count > 0) {
            TextView countView = null;
            if (index == 0) {
                holder.highCount.setVisibility(View.VISIBLE);
                holder.highCount.setText(String.valueOf(count));
                countView = holder.highCount;
            } else if (1 == index) {
                holder.mediumCount.setVisibility(View.VISIBLE);
                holder.mediumCount.setText(String.valueOf(count));
                countView = holder.mediumCount;
            } else if (2 == index) {
                holder.lowCount.setVisibility(View.VISIBLE);
                holder.lowCount.setText(String.valueOf(count));
                countView = holder.lowCount;
            } else {
                holder.infoCount.setVisibility(View.VISIBLE);
                holder.infoCount.setText(String.valueOf(count));
                countView = holder.infoCount;
            }

            countView.setBackgroundColor(color);
            index++;
        }

        return index;
    }

    /**
     * Hides all four badges, then fills them from the left in the fixed order high, medium, low,
     * info, so only nonzero counts appear and without gaps. Null counts return before the reset,
     * leaving the badges as they were.
     */
    private void bindSeverityCounts(AlarmViewHolder holder, SeverityRingData counts) {
        if (counts == null) {
            return;
        }
        int infoCount = counts.countOfInfo;
        int lowCount = counts.countOfLow;
        int mediumCount = counts.countOfMed;
        int highCount = counts.countOfHigh;

        // INVISIBLE rather than GONE keeps each badge's layout space when it is empty.
        holder.highCount.setVisibility(View.INVISIBLE);
        holder.mediumCount.setVisibility(View.INVISIBLE);
        holder.lowCount.setVisibility(View.INVISIBLE);
        holder.infoCount.setVisibility(View.INVISIBLE);

        int countColorIndex = 0;

        if (highCount > 0) {
            countColorIndex = bindSeverityCount(holder, countColorIndex, highCount, ThemeResources.getAlertColor());
        }
        if (mediumCount > 0) {
            countColorIndex = bindSeverityCount(holder, countColorIndex, mediumCount, ThemeResources.getHighlightColor());
        }
        if (lowCount > 0) {
            countColorIndex = bindSeverityCount(holder, countColorIndex, lowCount, ThemeResources.getWarningColor());
        }
        if (infoCount > 0) {
            countColorIndex = bindSeverityCount(holder, countColorIndex, infoCount, ThemeResources.getAccentColor());
        }
    }

    /**
     * Cuts the title at the first "_Type=", e.g. "db01_Type=SQL" becomes "db01"; a title without
     * that marker is returned unchanged.
     */
    private String stripTypeSuffix(String title) {
        int index = title.indexOf("_Type=");
        if (index != -1) {
            return title.substring(0, index);
        } else {
            return title;
        }
    }

    /**
     * Every group whose key matches is flipped, then the whole list is rebuilt from the groups and
     * mode stored by the last rebuild call.
     */
    private void toggleGroup(String groupKey) {
        for (AlarmListGroup group : groups) {
            if (group.keyName.equals(groupKey)) {
                group.open = !group.open;
                expandedState.put(groupKey, group.open);
            }
        }
        rebuild(groups, groupMode);
    }

    /**
     * Fills the alarm half of a row; convertView must carry the holder that getView attached, and
     * the item must be an Alarm.
     */
    @SuppressLint("All")
    private void bindAlarmRow(SectionListItem listItem, View convertView) {
        Alarm alarm = (Alarm) listItem.getItem();

        AlarmViewHolder holder = (AlarmViewHolder) convertView.getTag();
        holder.errorText.setText(alarm.getErrorText());
        holder.lastRaisedText.setText(DateUtil.formatTimestamp(alarm.getLastRaised()));
        holder.serverName.setText(alarm.getServerDisplayName());
        // Reset first because the view may be recycled from another alarm; only the three states
        // in the switch below show an icon again.
        holder.stateIcon.setVisibility(View.INVISIBLE);

        // In selection mode the check box takes the place of the severity indicator.
        if (selectionMode) {
            holder.selectionCheck.setVisibility(View.VISIBLE);
            holder.severityIndicator.setVisibility(View.GONE);
        } else {
            holder.selectionCheck.setVisibility(View.GONE);
            holder.severityIndicator.setVisibility(View.VISIBLE);
        }

        // Background and check box coloring
        String selectionKey = alarm.getDsId() + "_" + alarm.getAlarmId();
        // Same key format as selectedAlarms; a selected alarm gets the gray background and the
        // checked box.
        Alarm selectedAlarm = selectedAlarms.get(selectionKey);

        if (null == selectedAlarm) {
            holder.alarmRow.setBackgroundResource(R.color.alarm_line_bg_selector);
            holder.selectionCheck.setBackgroundResource(R.drawable.alert_unselected_check_box);
        } else {
            holder.alarmRow.setBackgroundResource(R.color.gray_rect_bg);
            holder.selectionCheck.setBackgroundResource(R.drawable.check);
        }

        // Alarm state icon
        switch (alarm.getState()) {
            case Snoozing:
                holder.stateIcon.setVisibility(View.VISIBLE);
                holder.stateIcon.setBackgroundResource(R.drawable.snoozing);
                break;

            case Acknowledging:
                holder.stateIcon.setVisibility(View.VISIBLE);
                holder.stateIcon.setBackgroundResource(R.drawable.clock);
                break;

            case Snoozed:
                holder.stateIcon.setVisibility(View.VISIBLE);
                holder.stateIcon.setBackgroundResource(R.drawable.snoozed);
                break;

            default:
                break;
        }

        // Alarm Severity icon
        int severity = alarm.getSeverity();
        // Only severities 1 to 5 set a background; any other value leaves the indicator's
        // background as it was.
        switch (severity) {
            case 1:
                holder.severityIndicator.setBackgroundResource(ThemeResources.getStatusIconRes());
                break;

            case 2:
                holder.severityIndicator.setBackgroundResource(ThemeResources.getAltIconRes());
                break;

            case 3:
                holder.severityIndicator.setBackgroundResource(ThemeResources.getAccentIconRes());
                break;

            case 4:
                holder.severityIndicator.setBackgroundResource(ThemeResources.getSeverityFourIconRes());
                break;

            case 5:
                holder.severityIndicator.setBackgroundResource(ThemeResources.getSeverityFiveIconRes());
                break;
        }

        holder.displayName.setText(alarm.getDisplayName());
        // This text puts the alarm id first and the data-source id second, the reverse of the
        // selection key.
        holder.alarmIdText.setText(alarm.getAlarmId() + "_" + alarm.getDsId());
        holder.connectionType.setText(alarm.getConnectionType());
    }

    /**
     * Fills the header half of a row. The key text comes from the item's connection id, which
     * rebuild sets to the group key for header rows; the toggle listener in getView reads it back
     * to know which group to flip.
     */
    private void bindSectionRow(SectionListItem listItem, View convertView) {
        AlarmViewHolder holder = (AlarmViewHolder) convertView.getTag();
        SeverityRingData counts = (SeverityRingData) listItem.getSectionHeader().getExtraData();
        holder.sectionTitle.setText(stripTypeSuffix(listItem.getSectionHeader().getTitle()));
        holder.sectionKey.setText(listItem.getConnectionId());
        bindSeverityCounts(holder, counts);

        // Arrow points up for an open group, down for a closed one.
        if (listItem.getSectionHeader().isExpand()) {
            holder.sectionArrow.setBackgroundResource(R.drawable.group_header_bg_up);
        } else {
            holder.sectionArrow.setBackgroundResource(R.drawable.group_header_bg_down);
        }
    }

    /**
     * Leaving selection mode drops every selection; notifyDataSetChanged redraws all rows so check
     * boxes and severity indicators swap.
     */
    public void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;

        if (!selectionMode) {
            selectedAlarms.clear();
        }

        notifyDataSetChanged();
    }

    @Override
    public void onHeaderAction(String keyName) {
        toggleGroup(keyName);
    }

    /**
     * Updates the pinned header for the section under position; a section number of -1 means there
     * is none and nothing is changed. A throwaway holder carries only the four count views, since
     * bindSeverityCounts touches nothing else.
     */
    @Override
    public void configureHeader(View headerView, int position, int alpha) {
        final int sectionNumber = getSectionForPosition(position);

        if (-1 != sectionNumber) {
            SectionHeader section = sectionIndexer.getSections()[sectionNumber];
            String title = stripTypeSuffix(section.getTitle());
            ((TextView) headerView.findViewById(R.id.header_title)).setText(title);
            ((TextView) headerView.findViewById(R.id.section_key)).setText(section.getHeaderKey());
            AlarmViewHolder holder = new AlarmViewHolder();
            holder.highCount = (TextView) headerView.findViewById(R.id.highAlarmCount);
            holder.mediumCount = (TextView) headerView.findViewById(R.id.mediumAlarmCount);
            holder.lowCount = (TextView) headerView.findViewById(R.id.lowAlarmCount);
            holder.infoCount = (TextView) headerView.findViewById(R.id.infoAlarmCount);

            if (section.isExpand()) {
                headerView.findViewById(R.id.section_arrow).setBackgroundResource(R.drawable.group_header_bg_up);
            } else {
                headerView.findViewById(R.id.section_arrow).setBackgroundResource(R.drawable.group_header_bg_down);
            }

            bindSeverityCounts(holder, (SeverityRingData) section.getExtraData());
        }
    }

    /**
     * Positions past the end and header rows, whose item is null, are not selectable, so only
     * alarm rows respond; isEnabled applies the same test.
     */
    @Override
    public boolean isPositionSelectable(int position) {
        if (position >= listAdapter.getCount()) {
            return false;
        }
        return listAdapter.getItem(position).getItem() != null;
    }

    /**
     * One layout holds both a header part and an alarm part; the holder is built once per inflated
     * view and reused, and only the half that matches the item is shown.
     */
    @SuppressLint("InflateParams")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        SectionListItem listItem = listAdapter.getItem(position);

        if (convertView == null) {
            AlarmViewHolder holder = new AlarmViewHolder();
            convertView = inflater.inflate(R.layout.section, null);
            holder.sectionRow = convertView.findViewById(R.id.sectionbar_container);
            holder.sectionTitle = (TextView) convertView.findViewById(R.id.section_text);
            holder.highCount = (TextView) convertView.findViewById(R.id.highAlarmCount);
            holder.mediumCount = (TextView) convertView.findViewById(R.id.mediumAlarmCount);
            holder.lowCount = (TextView) convertView.findViewById(R.id.lowAlarmCount);
            holder.infoCount = (TextView) convertView.findViewById(R.id.infoAlarmCount);
            holder.sectionKey = (TextView) convertView.findViewById(R.id.section_key);
            holder.sectionArrow = convertView.findViewById(R.id.section_arrow);
            holder.sectionToggle = convertView.findViewById(R.id.sb);

            // The listener is attached once per view but reads the key text at click time, so a
            // recycled view toggles whichever group it currently shows.
            holder.sectionToggle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleGroup(holder.sectionKey.getText().toString());

                }
            });

            holder.alarmRow = convertView.findViewById(R.id.alarm_line_rl);
            holder.selectionCheck = convertView.findViewById(R.id.alarmItemCheckBox);
            holder.errorText = (TextView) convertView.findViewById(R.id.item_error_text);
            holder.lastRaisedText = (TextView) convertView.findViewById(R.id.item_lastRaised_text);
            holder.serverName = (TextView) convertView.findViewById(R.id.item_server_Name);
            holder.severityIndicator = (TextView) convertView.findViewById(R.id.severity_indicator);
            holder.stateIcon = (ImageView) convertView.findViewById(R.id.state_indicator);
            holder.displayName = (TextView) convertView.findViewById(R.id.alarm_display_name);
            holder.alarmIdText = (TextView) convertView.findViewById(R.id.item_serverid);
            holder.connectionType = (TextView) convertView.findViewById(R.id.alarm_conn_type);
            convertView.setTag(holder);
        }

        AlarmViewHolder viewHolder = (AlarmViewHolder) convertView.getTag();

        if (listItem.getItem() == null) {
            viewHolder.alarmRow.setVisibility(View.GONE);
            viewHolder.sectionRow.setVisibility(View.VISIBLE);
            bindSectionRow(listItem, convertView);
        } else {
            viewHolder.alarmRow.setVisibility(View.VISIBLE);
            viewHolder.sectionRow.setVisibility(View.GONE);
            bindAlarmRow(listItem, convertView);
        }

        return convertView;
    }

    @Override
    public boolean isEnabled(int position) {
        if (position >= listAdapter.getCount()) {
            return false;
        }

        return listAdapter.getItem(position).getItem() != null;
    }

    /**
     * Builds the full selected list only to test whether it is empty.
     */
    public boolean hasSelectedAlarms() {
        return getSelectedAlarms().size() == 0 ? false : true;
    }

    public List<SectionListItem> getListItems() {
        return visibleItems;
    }

    public boolean isSelected(Alarm alarm) {
        String selectionKey = alarm.getDsId() + "_" + alarm.getAlarmId();
        Alarm selectedAlarm = selectedAlarms.get(selectionKey);
        return selectedAlarm != null;
    }

    /**
     * Returns a new list, so callers may change it; the order follows the HashMap and is not
     * defined.
     */
    public List<Alarm> getSelectedAlarms() {
        List<Alarm> selected = new ArrayList<Alarm>();
        for (String key : selectedAlarms.keySet()) {
            selected.add(selectedAlarms.get(key));
        }
        return selected;
    }

    public ArrayList<SectionListItem> getItemList() {
        return visibleItems;
    }

    /**
     * Rebuilds every row from scratch. For each group it adds a header row unless the mode is
     * DO_NOT_GROUP, then one row per alarm if the group is open, so a closed group shows only its
     * header. Headers stay off when the mode is DO_NOT_GROUP or no row was added.
     */
    public void rebuild(List<AlarmListGroup> newGroups, int newGroupMode) {

        groups = newGroups;
        groupMode = newGroupMode;
        listAdapter.clear();
        visibleItems.clear();
        SectionListItem groupListItem;
        int index;

        for (AlarmListGroup group : newGroups) {
            // Open state outlives rebuilds and applies in every mode, including DO_NOT_GROUP,
            // where no header is shown.
            Boolean expanded = expandedState.get(group.keyName);
            if (expanded == null) {
                expanded = true;
            }

            // Group mode 3 shows no section headers
            if (groupMode != GlobalDefines.DO_NOT_GROUP) {
                groupListItem = new SectionListItem();
                SectionHeader header = new SectionHeader(group.displayName);
                header.setExpand(expanded);
                header.setHeaderKey(group.keyName);
                groupListItem.setSectionHeader(header);

                SeverityRingData severityData = new SeverityRingData();
                severityData.countOfHigh = group.countOfHighAlarms;
                severityData.countOfInfo = group.countOfInfoAlarms;
                severityData.countOfLow = group.countOfLowAlarms;
                severityData.countOfMed = group.countOfMedAlarms;
                // countOfNor is copied here, but bindSeverityCounts draws only high, medium, low
                // and info.
                severityData.countOfNor = group.countOfNorAlarms;

                header.setExtraData(severityData);

                // A null item is what marks this row as a header everywhere else in the adapter.
                groupListItem.setItem(null);
                groupListItem.setConnectionId(group.keyName);
                visibleItems.add(groupListItem);
            }

            if (expanded) {
                for (index = 0; index < group.alarms.size(); index++) {
                    Alarm alarm = group.alarms.get(index);
                    SectionListItem listItem = new SectionListItem();
                    // Alarm rows carry the group's name in their own header, but their connection
                    // id is the alarm's server id, not the group key.
                    SectionHeader header = new SectionHeader(group.displayName);
                    listItem.setSectionHeader(header);
                    listItem.setItem(alarm);
                    listItem.setConnectionId(alarm.getServerId());
                    visibleItems.add(listItem);
                }
            }
        }

        if (visibleItems.size() > 0) {
            listAdapter.addAll(visibleItems);
        }

        if (groupMode == GlobalDefines.DO_NOT_GROUP || listAdapter.getCount() == 0) {
            headersEnabled = false;
        } else {
            headersEnabled = true;
        }

        this.notifyDataSetChanged();
    }

    /**
     * Unlike setSelectionMode(false), this does not notify the list, so rows keep their old look
     * until the caller refreshes.
     */
    public void clearSelection() {
        selectionMode = false;
        selectedAlarms.clear();
    }

    /**
     * position indexes visibleItems and must point at an alarm row, since a header row's null item
     * has no ids. Views are not refreshed here.
     */
    public void setItemSelected(int position, boolean isSelected) {
        SectionListItem listItem = visibleItems.get(position);
        Alarm alarm = (Alarm) listItem.getItem();
        String selectionKey = alarm.getDsId() + "_" + alarm.getAlarmId();

        if (isSelected) {
            selectedAlarms.put(selectionKey, alarm);
        } else {
            selectedAlarms.remove(selectionKey);
        }
    }


    /**
     * The class used to hold a references to the UI elements for an alarm row item.
     */
    public class AlarmViewHolder {
        // Section header elements
        public View sectionRow;
        public TextView sectionTitle;
        public TextView highCount;
        public TextView mediumCount;
        public TextView lowCount;
        public TextView infoCount;
        public TextView sectionKey;
        /**
         * Arrow whose background shows whether the group is open.
         */
        public View sectionArrow;
        /**
         * Tap target that toggles the group named in sectionKey.
         */
        public View sectionToggle;
        // Alarm row elements
        public View alarmRow;
        /**
         * Check box shown only in selection mode.
         */
        public View selectionCheck;
        public TextView errorText;
        public TextView lastRaisedText;
        public TextView serverName;
        public TextView severityIndicator;
        public ImageView stateIcon;
        public TextView displayName;
        public TextView alarmIdText;
        public TextView connectionType;
    }
}
