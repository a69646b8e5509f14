/*
 * Counts alarms by severity for one group and converts the counts into coloured arcs of a
 * 360-degree ring. addCountBySeverity fills the high-to-normal counts; the disabled and unknown
 * counts are only set through their public fields. workOutDataForControlView then appends one
 * ArcSegment for each severity with a positive angle, plus a grey remainder.
 */
package com.raldaro.spotlightexpress.fragment.model;

import android.graphics.Color;

import com.raldaro.spotlightexpress.util.ThemeResources;

import java.util.ArrayList;
import java.util.List;

public class SeverityRingData {
    public int countOfHigh = 0;
    public int countOfMed = 0;
    public int countOfLow = 0;
    public int countOfInfo = 0;
    public int countOfNor = 0;
    public int countOfDisAble = 0;
    public int countOfUnKnown = 0;
    public String groupName;
    private List<ArcSegment> alarmControlViewDataList = new ArrayList<>();

    private void addItemToList(int degrees, int color) {
        // Slices of zero degrees are dropped, so a small count can vanish, e.g. 1 alarm out of 400
        // gives 0.9, which truncates to 0.
        if (degrees > 0) {
            alarmControlViewDataList.add(new ArcSegment(degrees, color));
        }
    }

    public void addCountBySeverity(int severity) {
        // Severities outside 1 to 5 change no count.
        switch (severity) {
            case 5:
                countOfHigh++;
                break;
            case 4:
                countOfMed++;
                break;
            case 3:
                countOfLow++;
                break;
            case 2:
                countOfInfo++;
                break;
            case 1:
                countOfNor++;
        }
    }

    public List<ArcSegment> getAlarmControlViewDataList() {
        return alarmControlViewDataList;
    }

    public int getTotal() {
        return countOfHigh + countOfMed + countOfLow + countOfInfo + countOfNor + countOfDisAble + countOfUnKnown;
    }

    /**
     * Each slice is count × 360 / total, truncated to whole degrees, e.g. 2 high alarms out of 7
     * give 102. The grey remainder absorbs the truncation and any disabled or unknown alarms. Each
     * call appends to the list without clearing it.
     */
    public void workOutDataForControlView(int total) {
        int severityHighDegrees = (int) ((float) countOfHigh * 360 / total);
        int severityMedDegrees = (int) ((float) countOfMed * 360 / total);
        int severityLowDegrees = (int) ((float) countOfLow * 360 / total);
        int severityInfoDegrees = (int) ((float) countOfInfo * 360 / total);
        int severityNorDegrees = (int) ((float) countOfNor * 360 / total);

        addItemToList(severityHighDegrees, ThemeResources.getAlertColor());
        addItemToList(severityMedDegrees, ThemeResources.getHighlightColor());
        addItemToList(severityLowDegrees, ThemeResources.getWarningColor());
        addItemToList(severityInfoDegrees, ThemeResources.getAccentColor());
        addItemToList(severityNorDegrees, ThemeResources.getSuccessColor());
        // The remainder of the ring is drawn in grey
        addItemToList(360 - (severityHighDegrees + severityMedDegrees + severityLowDegrees + severityInfoDegrees + severityNorDegrees),
                Color.rgb(75, 75, 75));
    }
}
