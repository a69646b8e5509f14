/*
 * Holds one alarm filter and turns it into the list of snoozed alarm ids to apply for a server.
 * The filter has a severity filter name, a detail value, category and subcategory lists, and extra
 * alarm ids. setSeverityFilter makes the filter active, and getSeverityLevel maps the name to a
 * level from 0 to 5. getSnoozedAlarmIds skips category matching when that level is 0 or the server
 * has no snoozed alarms. The extra ids are appended to every result except the empty one returned
 * for a null server.
 */
package com.raldaro.spotlightexpress.fragment.model;

import com.raldaro.spotlightexpress.model.Alarm;
import com.raldaro.spotlightexpress.model.Server;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AlarmFilter {
    private String name = "";
    private String detail = "";
    /**
     * Starts as "NoAlarms" but is ignored until setSeverityFilter sets active, so a new filter
     * reports level 1.
     */
    private String severityFilter = "NoAlarms";
    private List<String> extraIds = new ArrayList<>();
    private boolean active = false;

    private List<String> categories = new ArrayList<>();

    private List<String> subCategories = new ArrayList<>();

    public void addExtraId(String id) {
        extraIds.add(id);
    }

    public void clearExtraIds() {
        extraIds.clear();
        // Clearing also deactivates the filter and blanks its severity name, so getSeverityLevel
        // falls back to 1 afterwards.
        active = false;
        severityFilter = "";
    }

    private String[] toExtraIdArray() {
        // Returns a fresh array even when there are no ids, so it can always be added to a result
        // list.
        if (extraIds == null || extraIds.size() <= 0) {
            return new String[0];
        } else {
            String[] alarmIds = new String[extraIds.size()];
            for (int i = 0; i < extraIds.size(); i++) {
                alarmIds[i] = extraIds.get(i);
            }

            return alarmIds;
        }
    }

    public String[] getSnoozedAlarmIds(Server server) {
        if (server == null) {
            return new String[0];
        }
        // If there are no snoozed alarms, then don't filter
        // If the severity level is 0, then don't filter.
        if (server.snoozedAlarms.size() == 0 || getSeverityLevel() == 0) {
            return toExtraIdArray();
        }

        List<String> categoryList = getCategories();
        List<String> subCategoryList = getSubCategories();

        List<Alarm> tempList = new ArrayList<>();
        List<String> filteredList = new ArrayList<>();

        // With no categories, only this server's own snoozed alarms are taken, unfiltered. With
        // categories, the related servers' snoozed alarms are pooled in, and each alarm must match
        // both a category and a subcategory. An empty subcategory list therefore drops every
        // alarm.
        if (categoryList.size() == 0) {
            for (Alarm alarm : server.snoozedAlarms) {
                filteredList.add(alarm.getAlarmId());
            }
        } else {
            tempList.addAll(server.snoozedAlarms);
            for (Server relatedServer : server.getRelatedServerList()) {
                tempList.addAll(relatedServer.snoozedAlarms);
            }

            for (Alarm alarm : tempList) {
                if (categoryList.contains(alarm.getCategory()) && subCategoryList.contains(alarm.getSubCategory())) {
                    filteredList.add(alarm.getAlarmId());
                }
            }
        }

        // Extra ids go after the matched ones, so an id present in both appears twice.
        filteredList.addAll(Arrays.asList(toExtraIdArray()));

        return filteredList.toArray(new String[0]);
    }

    public List<String> getCategories() {
        return categories;
    }

    public String getName() {
        return name;
    }

    /**
     * Maps the severity filter name to a severity level.
     */
    public int getSeverityLevel() {
        // Level 1 covers an inactive or blank filter, a "None" filter with a detail, and the
        // normal and no-alarm names. Names match case-insensitively, except "None". Level 0 comes
        // only from "None" without a detail or from an unrecognised name, e.g. "Critical" gives 0,
        // which turns off snoozed-alarm filtering.
        if (!active) {
            return 1;
        }

        if (severityFilter == null || "".equals(severityFilter)) {
            return 1;
        }
        if ((severityFilter == null) || "None".equals(severityFilter)) {
            // A "None" filter with a detail value counts as level 1
            if (detail != null && !detail.isEmpty()) {
                return 1;
            }
        }

        if ("HasHighSeverityAlarms".equalsIgnoreCase(severityFilter)) {
            return 5;
        } else if ("HasMediumSeverityAlarms".equalsIgnoreCase(severityFilter)) {
            return 4;
        } else if ("HasLowSeverityAlarms".equalsIgnoreCase(severityFilter)) {
            return 3;
        } else if ("HasInformationAlarms".equalsIgnoreCase(severityFilter)) {
            return 2;
        } else if ("HasNormalSeverityAlarms".equalsIgnoreCase(severityFilter)) {
            return 1;
        } else if ("NoAlarms".equalsIgnoreCase(severityFilter)) {
            return 1;
        }
        return 0;
    }

    public List<String> getSubCategories() {
        return subCategories;
    }

    public String getDetail() {
        return detail;
    }

    public void setCategories(String[] values) {
        // Arrays.asList wraps the caller's array, so the list is fixed-size and the rename below
        // writes into that array too. Only the first HADR entry is renamed.
        categories = Arrays.asList(values);

        // Convert HADR -> ha/dr
        for (int i = 0; i < categories.size(); i++) {
            if (categories.get(i).equals("HADR")) {
                categories.set(i, "ha/dr");
                break;
            }
        }
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSeverityFilter(String severityFilter) {
        active = true;
        this.severityFilter = severityFilter;
    }

    public void setSubCategories(String[] values) {
        subCategories = Arrays.asList(values);
    }

    public void setDetail(Object value) {
        // A null value keeps the previous detail; any other value is stored through toString.
        if (value != null) {
            this.detail = value.toString();
        }
    }
}
