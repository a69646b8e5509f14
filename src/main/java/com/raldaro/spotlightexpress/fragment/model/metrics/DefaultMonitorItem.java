package com.raldaro.spotlightexpress.fragment.model.metrics;

import com.raldaro.spotlightexpress.adapter.DataItemAdapter;
import com.raldaro.spotlightexpress.fragment.model.listitems.ServerDetailModel;

/**
 * Section with no monitor data handling of its own; the caller supplies the title and everything
 * else is inherited.
 */
public class DefaultMonitorItem extends ServerDetailModel {
    public DefaultMonitorItem(String title, DataItemAdapter adapter, String sevrer, int statusSeverity, String graphStatus, String guid) {
        super(title, adapter, sevrer, statusSeverity, graphStatus, guid);
    }
}
