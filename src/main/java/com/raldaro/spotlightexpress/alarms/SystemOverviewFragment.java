/*
 * Lists a single System monitor model for the connection, with a Status alarm item under it.
 * populateItems runs once, from the base class's first onCreateView, after setupListView has
 * created the adapter. The model takes the highest severity as both its status and highest
 * severity, and that severity's priority name as its detail.
 */
package com.raldaro.spotlightexpress.alarms;

import android.view.View;
import android.widget.AdapterView;

import com.raldaro.spotlightexpress.R;
import com.raldaro.spotlightexpress.fragment.model.listitems.ServerDetailModel;
import com.raldaro.spotlightexpress.fragment.model.metrics.DefaultMonitorItem;
import com.raldaro.spotlightexpress.util.PriorityHelper;

public class SystemOverviewFragment extends MonitorListFragment implements
        AdapterView.OnItemClickListener {

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        super.onItemClick(parent, view, position, id);
    }

    @Override
    protected void populateItems() {

        ServerDetailModel model = new DefaultMonitorItem("System", adapter,
                connectionId, R.drawable.monitor_system, "Status", "SYSTEM");
        model.setHighestSeverity(highestSeverity);
        model.setStatusSeverity(highestSeverity);
        model.setDetail(PriorityHelper.getPriorityName(highestSeverity));
        // getItems returns the adapter's own serverItems list when it exists, so adding the model
        // to it is what puts the model into the adapter.
        getItems().add(model);
        addAlarmItem("Status", model, "", "STATUS");
    }
}
