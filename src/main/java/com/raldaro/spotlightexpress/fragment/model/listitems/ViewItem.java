/*
 * List row pairing a label with ViewData. ServerDetailModel matches rows to ViewData by the
 * inherited text and stores the matched entry here, possibly null.
 */
package com.raldaro.spotlightexpress.fragment.model.listitems;

import com.raldaro.spotlightexpress.fragment.model.ViewData;

public class ViewItem extends BaseItem {
    private ViewData data;
    private String label;

    public String getLabel() {
        return label;
    }

    public ViewData getData() {
        return data;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setData(ViewData data) {
        this.data = data;
    }
}
