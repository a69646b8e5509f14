package com.raldaro.spotlightexpress.fragment.model.metrics;

import com.raldaro.spotlightexpress.adapter.DataItemAdapter;
import com.raldaro.spotlightexpress.fragment.model.listitems.ServerDetailModel;

/**
 * Section with no monitor data handling of its own; the caller supplies the key and everything
 * else is inherited.
 */
public class DefaultMonitorItem extends ServerDetailModel {
    public DefaultMonitorItem(String key, DataItemAdapter adapter, String serverId, int iconResId, String title, String subtitle) {
        super(key, adapter, serverId, iconResId, title, subtitle);
    }
}
