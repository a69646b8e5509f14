/*
 * AlarmItem subtype whose setSeverityCount does nothing, so severity still goes through the
 * inherited count.
 */
package com.raldaro.spotlightexpress.fragment.model.listitems;

public class SeverityItem extends AlarmItem {
    public SeverityItem() {
        super();
    }

    public void setSeverityCount(int severity) {

    }
}
