/*
 * Plain holder for one metric's metadata: unit, short unit, display name, description and default
 * unit. Each is a String that stays null until its setter is called. Instances are the values of
 * MetaDataMapCacheModel's table, whose lookup reads only the short unit.
 */
package com.raldaro.spotlightexpress.model;

public class MetaDataModel {
    private String unit;
    private String shortUnit;
    private String displayName;
    private String description;
    private String defaultUnit;

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getShortUnit() {
        return shortUnit;
    }

    public void setShortUnit(String shortUnit) {
        this.shortUnit = shortUnit;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDefaultUnit() {
        return defaultUnit;
    }

    public void setDefaultUnit(String defaultUnit) {
        this.defaultUnit = defaultUnit;
    }
}
