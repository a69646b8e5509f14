package com.raldaro.spotlightexpress.fragment.model;

import com.raldaro.spotlightexpress.model.Alarm;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AlarmListGroup {
    // If sorted by severity, the current severity for display.
    public int currentSeverity;

    // The name to display in the group header
    public String displayName;

    // The key/id for this alarm type.
    public String keyName;

    // The list of alarms.
    public List<Alarm> alarms = new ArrayList<>();

    // Severity type counts
    public int countOfInfoAlarms = 0;

    public int countOfLowAlarms = 0;

    public int countOfMedAlarms = 0;

    public int countOfHighAlarms = 0;

    public int countOfNorAlarms = 0;

    // Is this group open?
    public boolean open = true;

    /**
     * Returns the number as text; for example, 4 becomes "4".
     */
    public String getCurrentSeverity() {
        return String.valueOf(currentSeverity);
    }

    /**
     * Lowercases with the device's default locale, so the result can differ between locales. A
     * null displayName throws here.
     */
    public String getDisplayName() {
        return displayName.toLowerCase(Locale.getDefault());
    }

    /**
     * Severity 5 counts as high, down to 1 as normal. Any other value leaves every count
     * unchanged.
     */
    public void incrementAlarmSeverityCount(Alarm alarm) {
        switch (alarm.getSeverity()) {
            case 5:
                countOfHighAlarms++;
                break;
            case 4:
                countOfMedAlarms++;
                break;
            case 3:
                countOfLowAlarms++;
                break;
            case 2:
                countOfInfoAlarms++;
                break;
            case 1:
                countOfNorAlarms++;
                break;
        }
    }
}
