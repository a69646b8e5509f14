/*
 * Holds one alarm record bound by Gson, with each field's @SerializedName accepting both the
 * camelCase key and the PascalCase alternate. Most string getters replace null with "" and the
 * three time getters replace null with an epoch ISO string, so callers get a usable value without
 * checking. Field initializers only apply when a key is absent, since an explicit JSON null
 * overwrites them. Primitive fields default to 0 or false when missing.
 */
package com.raldaro.spotlightexpress.http.parse;

import com.google.gson.annotations.SerializedName;

public class AlarmModel {

    @SerializedName(value = "alarmId",alternate = "AlarmId")
    private String AlarmId;
    /**
     * Epoch start in ISO-8601 form with seven fractional digits. It is returned by the
     * first-raised, last-raised and snoozed-until getters when their field is null.
     */
    private final String DEFAULT_UTC_TIME = "1970-01-01T00:00:00.0000000Z";

    @SerializedName(value = "category",alternate = "Category")
    private String Category = "";
    @SerializedName(value = "connectionId",alternate = "ConnectionId")
    private String ConnectionId = "";
    @SerializedName(alternate = "DisplayName", value = "displayName")
    private String DisplayName;

    @SerializedName(alternate = "ErrorText", value = "errorText")
    private String ErrorText;

    @SerializedName(alternate = "FirstRaisedIso", value = "firstRaisedIso")
    private String FirstRaisedIso;

    @SerializedName(alternate = "InternalKey", value = "internalKey")
    private String InternalKey;

    @SerializedName(alternate = "Key", value = "key")
    private String Key;

    @SerializedName(alternate = "LastRaisedIso", value = "lastRaisedIso")
    private String LastRaisedIso;

    @SerializedName(alternate = "Name", value = "name")
    private String Name;

    @SerializedName(alternate = "Occurrences", value = "occurrences")
    private int Occurrences;

    @SerializedName(alternate = "Severity", value = "severity")
    private String Severity;

    @SerializedName(alternate = "Snoozed", value = "snoozed")
    private boolean Snoozed;

    @SerializedName(alternate = "SnoozedBy", value = "snoozedBy")
    private String SnoozedBy;

    @SerializedName(alternate = "SnoozedUntilIso", value = "snoozedUntilIso")
    private String SnoozedUntilIso;

    @SerializedName(alternate = "State", value = "state")
    private int State;

    @SerializedName(value = "subCategory",alternate = "SubCategory")
    private String SubCategory = "";

    @SerializedName(alternate = "ThresholdMinValue", value = "thresholdMinValue")
    private float ThresholdMinValue;

    public String getAlarmId() {
        if(AlarmId == null) return "";
        return AlarmId;
    }

    public String getCategory() {
        if(Category == null) return "";
        return Category;
    }

    public String getConnectionId() {
        if(ConnectionId == null) return "";
        return ConnectionId;
    }

    /**
     * Unlike most getters here, this returns the stored value unchanged, so it can be null.
     */
    public String getDisplayName() {
        return DisplayName;
    }

    public String getErrorText() {

        if(ErrorText==null) {
            return "";
        }
        return ErrorText;
    }

    public String getFirstRaisedIso() {

        if(FirstRaisedIso==null) {
            return DEFAULT_UTC_TIME;
        }
        return FirstRaisedIso;
    }

    public String getInternalKey() {
        if(InternalKey==null) {
            return "";
        }
        return InternalKey;
    }

    public String getKey() {
        if(Key==null) {
            return "";
        }
        return Key;
    }

    public String getLastRaisedIso() {
        if(LastRaisedIso==null) {
            return DEFAULT_UTC_TIME;
        }
        return LastRaisedIso;
    }

    public String getName() {
        if(Name==null) {
            return "";
        }
        return Name;
    }

    public int getOccurrences() {
        return Occurrences;
    }

    public String getSeverity() {
        if(Severity==null) {
            return "";
        }
        return Severity;
    }

    /**
     * No null substitution: this returns null when the key was absent or JSON null.
     */
    public String getSnoozedBy() {
        return SnoozedBy;
    }

    public String getSnoozedUntilIso() {
        if(SnoozedUntilIso==null) {
            return DEFAULT_UTC_TIME;
        }
        return SnoozedUntilIso;
    }

    public int getState() {
        return State;
    }

    /**
     * Starts as "" but is not null-checked, so a JSON null for "subCategory" comes back as null.
     */
    public String getSubCategory() {
        return SubCategory;
    }

    public float getThresholdMinValue() {
        return ThresholdMinValue;
    }

    public boolean isSnoozed() {
        return Snoozed;
    }

    public void setAlarmId(String alarmId) {
        AlarmId = alarmId;
    }

    public void setCategory(String category) {
        Category = category;
    }

    public void setConnectionId(String connectionId) {
        ConnectionId = connectionId;
    }

    public void setDisplayName(String displayName) {
        DisplayName = displayName;
    }

    public void setErrorText(String errorText) {
        ErrorText = errorText;
    }

    public void setFirstRaisedIso(String firstRaisedIso) {
        FirstRaisedIso = firstRaisedIso;
    }

    public void setInternalKey(String internalKey) {
        InternalKey = internalKey;
    }

    public void setKey(String key) {
        Key = key;
    }

    public void setLastRaisedIso(String lastRaisedIso) {
        LastRaisedIso = lastRaisedIso;
    }

    public void setName(String name) {
        Name = name;
    }

    public void setOccurrences(int occurrences) {
        Occurrences = occurrences;
    }

    public void setSeverity(String severity) {
        Severity = severity;
    }

    public void setSnoozed(boolean snoozed) {
        Snoozed = snoozed;
    }

    public void setSnoozedBy(String snoozedBy) {
        SnoozedBy = snoozedBy;
    }

    public void setSnoozedUntilIso(String snoozedUntilIso) {
        SnoozedUntilIso = snoozedUntilIso;
    }

    public void setState(int state) {
        State = state;
    }

    public void setSubCategory(String subCategory) {
        SubCategory = subCategory;
    }

    /**
     * The int overload widens to float, so setThresholdMinValue(5) stores 5.0.
     */
    public void setThresholdMinValue(int thresholdMinValue) {
        ThresholdMinValue = thresholdMinValue;
    }

    public void setThresholdMinValue(float thresholdMinValue) {
        ThresholdMinValue = thresholdMinValue;
    }
}
