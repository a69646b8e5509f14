/*
 * Describes one list section: a title, an optional extra data object, a key string and an expanded
 * flag that starts true. Title and key default to empty strings, but the constructor stores
 * whatever title it is given, including null.
 */
package com.raldaro.spotlightexpress.model;

public class SectionHeader {
    private String title = "";
    private Object extraData = null;
    private String headerKey = "";
    private boolean isExpand = true;

    public SectionHeader(String title) {
        this.title = title;
    }

    public Object getExtraData() {
        return extraData;
    }

    public String getHeaderKey() {
        return headerKey;
    }

    public String getTitle() {
        return title;
    }

    public boolean isExpand() {
        return isExpand;
    }

    public void setExpand(boolean isExpand) {
        this.isExpand = isExpand;
    }

    public void setExtraData(Object extraData) {
        this.extraData = extraData;
    }

    public void setHeaderKey(String headerKey) {
        this.headerKey = headerKey;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
