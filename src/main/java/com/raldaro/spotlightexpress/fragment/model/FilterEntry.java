/*
 * Holds one filter's title, key, user value and level; the level defaults to 1, and the value
 * starts empty and is read back trimmed.
 */
package com.raldaro.spotlightexpress.fragment.model;

/**
 * Specific filter value.
 */
public class FilterEntry {
    // Filter name
    private String title;

    // Filter user value
    private String value = "";
    // Tag name
    private String key;

    // Level of filter
    private int level = 1;

    public String getTitle() {

        return title;
    }

    public String getValue() {
        // The getter writes the trimmed text back into the field, so after one read the stored
        // value is trimmed too; a null value stays null.
        if (value != null)
            value = value.trim();
        return value;
    }

    public String getKey() {
        return key;
    }

    public int getLevel() {
        return level;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setKey(String name) {
        this.key = name;
    }

    public void setLevel(int level) {
        this.level = level;
    }
}
