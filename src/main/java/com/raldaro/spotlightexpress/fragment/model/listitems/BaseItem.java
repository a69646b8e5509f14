/*
 * Common state for list rows: key, rank, texts, unit, tooltip, numeric value, count and tags.
 * AlarmItem, ValueItem, ViewItem and ServerDetailModel extend it, and ServerDetailModel writes
 * severity levels into count.
 */
package com.raldaro.spotlightexpress.fragment.model.listitems;

import java.util.UUID;

public class BaseItem {
    private UUID uuid;
    protected String key;
    protected int rank;
    /**
     * Defaults to empty so the getter returns non-null until it is explicitly set to null.
     */
    private String subtext = "";
    private float value;
    /**
     * ServerDetailModel uses this as a severity level, while ValueItem and setItemText start it at
     * 1.
     */
    private int count = 0;
    protected String text = "";
    private String unit;
    private String tooltip;
    /**
     * Starts as an empty array. setTags accepts null, which hasTags treats the same as having no
     * tags.
     */
    private String[] tags = new String[0];

    public String[] getTags() {
        return tags;
    }

    public String getText() {
        return text;
    }

    public String getUnit() {
        return unit;
    }

    public String getSubtext() {
        return subtext;
    }

    public String getKey() {
        return key;
    }

    public int getRank() {
        return rank;
    }

    public float getValue() {
        return value;
    }

    public UUID getUuid() {
        return uuid;
    }

    public int getCount() {
        return count;
    }

    public String getTooltip() {
        return tooltip;
    }

    public boolean hasTags() {
        if(tags != null && tags.length > 0) {
            return true;
        }

        return false;
    }

    public void setTags(String[] tags) {
        this.tags = tags;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public void setSubtext(String subtext) {
        this.subtext = subtext;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setRank(int r) {
        this.rank = r;
    }

    public void setValue(float value) {
        this.value = value;
    }

    public void setUuid(UUID uuid) {
        this.uuid = uuid;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setTooltip(String tooltip) {
        this.tooltip = tooltip;
    }

    /**
     * Does nothing in this class. It is a hook that subclasses can override to react to a result
     * string.
     */
    public void onUpdate(String result) {
    }
}
