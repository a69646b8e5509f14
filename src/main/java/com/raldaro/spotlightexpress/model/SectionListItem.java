/*
 * Pairs one list entry with the SectionHeader of the section it belongs to, plus a connection id
 * and a connection type.
 */
package com.raldaro.spotlightexpress.model;

import com.raldaro.spotlightexpress.activity.model.MenuSectionHeader;

import java.util.Locale;

public class SectionListItem {

    private Object item;
    private SectionHeader sectionHeader;

    private String connectionId;
    private String connectionType;


    public String getConnectionId() {
        return connectionId;
    }

    public String getConnectionType() {
        return connectionType;
    }

    /**
     * Leaves every field null; set an item and a header before calling the header-based getters or
     * toString.
     */
    public SectionListItem() {

    }
    public Object getItem() {
        return item;
    }
    /**
     * Requires item to be a String: any other type throws ClassCastException, and a null item
     * throws NullPointerException.
     */
    public String getItemAsLowerCase() {
        return ((String) item).toLowerCase(Locale.getDefault());
    }
    public String getSectionHeadHeaderTitle() {
        return sectionHeader.getTitle();
    }
    public SectionHeader getSectionHeader() {
        return sectionHeader;
    }
    // just a sort id for MenuItems
    public String getSortId() {
        // Only works when the header is a MenuSectionHeader; any other header makes the cast
        // throw.
        return ((MenuSectionHeader) sectionHeader).getSortId();
    }

    public void setConnectionId(String connectionId) {
        this.connectionId = connectionId;
    }


    @Override
    public SectionListItem clone() {
        // Shallow copy that shares the item and header references; connectionId and connectionType
        // are not copied, so they are null in the copy.
        SectionListItem newSectionListItem = new SectionListItem();
        newSectionListItem.item = this.item;
        newSectionListItem.sectionHeader = this.sectionHeader;
        return newSectionListItem;

    }

    public void setItem(Object item) {
        this.item = item;
    }

    public void setSectionHeader(SectionHeader sectionHeader) {
        this.sectionHeader = sectionHeader;
    }

    /**
     * Only this constructor sets connectionType; it has no setter.
     */
    public SectionListItem(Object item, SectionHeader sectionHeader, String _connectionId, String _connectionType) {
        this.item = item;
        this.sectionHeader = sectionHeader;
        this.connectionId = _connectionId;
        this.connectionType = _connectionType;
    }

    @Override
    public String toString() {
        // Throws NullPointerException if no header has been set.
        return "SectionListItem [item=" + item + ", sectionHeader="
                + sectionHeader.getTitle() + "]";
    }
}
