/*
 * List row holding a display name and a type that separates current alarms from alarm history.
 * ServerDetailModel stores the row's severity in the inherited count.
 */
package com.raldaro.spotlightexpress.fragment.model.listitems;

public class AlarmItem extends BaseItem {
    private String name;
    private ItemType type;

    public AlarmItem() {

    }

    public String getName() {
        return name;
    }

    public ItemType getType() {
        return type;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setType(ItemType type) {
        this.type = type;
    }

    public enum ItemType {
        ALARM,
        ALARM_HISTORY
    }
}
