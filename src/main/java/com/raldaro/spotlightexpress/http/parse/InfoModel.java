/*
 * Data holder for one additional-information item, the element type that DetailAdditionInfoModel
 * collects. It holds a name, a display name, an integer type, a threshold-visibility flag, and
 * optional AlarmRaisedDataModel and ProceduresDataModel sub-records. The accessors read and write
 * the fields directly.
 */
package com.raldaro.spotlightexpress.http.parse;

public class InfoModel {
    private String name;
    private String DisplayName;
    private int type;

    private boolean ThresholdVisible;

    /**
     * Both sub-records stay null unless set, so readers must check before use.
     */
    private AlarmRaisedDataModel AlarmRaisedData;
    private ProceduresDataModel ProceduresData;

    public AlarmRaisedDataModel getAlarmRaisedData() {
        return AlarmRaisedData;
    }

    public String getDisplayName() {
        return DisplayName;
    }

    public String getName() {
        return name;
    }

    public ProceduresDataModel getProceduresData() {
        return ProceduresData;
    }

    public boolean getThresholdVisible() {
        return ThresholdVisible;
    }

    public int getType() {
        return type;
    }

    public void setAlarmRaisedData(AlarmRaisedDataModel alarmRaisedData) {
        AlarmRaisedData = alarmRaisedData;
    }

    public void setDisplayName(String displayName) {
        DisplayName = displayName;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setProceduresData(ProceduresDataModel proceduresData) {
        ProceduresData = proceduresData;
    }

    public void setThresholdVisible(boolean thresholdVisible) {
        ThresholdVisible = thresholdVisible;
    }

    public void setType(int type) {
        this.type = type;
    }
}
