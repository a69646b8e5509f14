/*
 * Shows the servers of the active group in a HeatmapView, and switches among a loading view, an
 * empty-state panel and the map itself. loadServers fetches the group's servers from
 * DataEngineModel and then lets updateHeatMap pick what is visible. onCreateView binds the views
 * first and runs updateHeatMap with MainActivity's filter; updateHeatMap returns early while the
 * views are unbound. Tapping a server on the map opens HomePageActivity with that server's
 * connection details as extras. The buttons open either the get-started instructions or the
 * account screen.
 */
package com.raldaro.spotlightexpress.alarms;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.raldaro.spotlightexpress.R;
import com.raldaro.spotlightexpress.activity.AccountActivity;
import com.raldaro.spotlightexpress.activity.GetStartedActivity;
import com.raldaro.spotlightexpress.activity.HomePageActivity;
import com.raldaro.spotlightexpress.activity.MainActivity;
import com.raldaro.spotlightexpress.interfaces.OnHeatMapStateChangedListener;
import com.raldaro.spotlightexpress.model.AccountModel;
import com.raldaro.spotlightexpress.model.DataEngineModel;
import com.raldaro.spotlightexpress.model.Server;
import com.raldaro.spotlightexpress.model.SubscriptionsModel;
import com.raldaro.spotlightexpress.model.UserInfo;
import com.raldaro.spotlightexpress.util.ProductNames;
import com.raldaro.spotlightexpress.widget.HeatmapView;

import java.util.ArrayList;
import java.util.List;

/**
 * Provides a HeatMapFragment which shows the heat map of the servers.
 */
public class HeatMapFragment extends TrackedFragment implements
        OnHeatMapStateChangedListener, View.OnClickListener {
    private HeatmapView heatMap;
    private View noDataView;
    private View loadingView;
    private View trialView;
    private View upgradeView;
    private View unsupportedView;

    /**
     * Null means no load has run yet, and updateHeatMap then shows the loader; loadServers
     * replaces a null result with an empty list, so after any load this is non-null.
     */
    private List<Server> servers = null;
    private AccountModel accountModel = AccountModel.getInstance();

    private void bindViews(View root) {
        heatMap = (HeatmapView) root.findViewById(R.id.heat_map_view);
        heatMap.setHeatMapStateChangedListener(this);
        noDataView = root.findViewById(R.id.heatmap_no_data);
        loadingView = root.findViewById(R.id.loader);
        root.findViewById(R.id.heatmap_btn_instructions).setOnClickListener(
                this);
        root.findViewById(R.id.heatmap_btn_refresh).setOnClickListener(this);
        root.findViewById(R.id.heatmap_btn_upgrade_account)
                .setOnClickListener(this);
        trialView = root.findViewById(R.id.heatmap_trial_message);
        upgradeView = root.findViewById(R.id.heatmap_upgrade_message);
        unsupportedView = root.findViewById(R.id.heatmap_message_unsupported);
    }

    /**
     * True when the list is null, empty, or every entry reports isUnknownType; for example
     * [unknown, known] gives false. The loop never breaks early, so every entry is checked.
     */
    private boolean allServersUnknown() {
        boolean allUnknown = true;
        if (servers != null) {
            for (Server server : servers) {
                if (!server.isUnknownType()) {
                    allUnknown = false;
                }
            }
        }
        return allUnknown;
    }

    /**
     * There are three outcomes: not loaded shows the loader; loaded but empty or all unknown shows
     * the empty state; anything else shows the map.
     */
    private void updateHeatMap(String activeGroup) {
        if (heatMap == null || noDataView == null) {
            return; // views not initialized yet
        }
        if (servers == null) {
            noDataView.setVisibility(View.GONE);
            heatMap.setVisibility(View.GONE);
            loadingView.setVisibility(View.VISIBLE);
        } else {
            if (servers != null) {
                heatMap.updateServers(servers);
                heatMap.invalidate();
            }
            // The map has already received the servers above, so even in the empty state it holds
            // the latest list while hidden.
            if ((servers != null && servers.size() == 0) || allServersUnknown()) {
                showEmptyState(activeGroup);
            } else {
                noDataView.setVisibility(View.GONE);
                loadingView.setVisibility(View.GONE);
                heatMap.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void OnClickInHeatMap(String connectionName, String connectionId,
                                 String statusSeverity) {
        Intent mainIntent = new Intent(getActivity(), HomePageActivity.class);
        /**
         * Pass the connection name and connection id into the next activity.
         */
        mainIntent.putExtra(getString(R.string.connection_name), connectionName);
        mainIntent.putExtra(getString(R.string.connection_id), connectionId);

        // If the data engine does not know this id, the method returns before startActivity, so
        // the tap opens nothing even though the name and id extras were already added.
        Server server = DataEngineModel.getInstance().getServer(connectionId);
        if (server == null)
            return;

        mainIntent.putExtra("connectionType", server.getConnectionTypeString());
        mainIntent.putExtra("diagnosticServerId",
                server.diagnosticServerId);
        mainIntent.putExtra("dsType",
                server.dsType);
        mainIntent.putExtra("statusSeverity",
                server.statusSeverity);
        mainIntent.putExtra("statusHighestSeverityLevel",
                server.getHighestSeverityLevel(true));
        mainIntent.putExtra("monitoringEnabled",
                server.monitoringEnabled);

        startActivity(mainIntent);
    }

    /**
     * This only clears what the map draws; the servers list is kept, and nothing happens before
     * the first load.
     */
    public void refreshHeatMap() {
        if (servers != null) {
            heatMap.clearItems();
            heatMap.invalidate();
        }
    }

    public void loadServers(String activeGroup) {
        servers = DataEngineModel.getInstance().getServersInGroup(activeGroup);
        if (servers == null) {
            servers = new ArrayList<Server>();
        }
        updateHeatMap(activeGroup);
    }

    public void setLoading(boolean isLoading) {
        if (isLoading) {
            noDataView.setVisibility(View.GONE);
            heatMap.setVisibility(View.GONE);
            loadingView.setVisibility(View.VISIBLE);
        } else {
            loadingView.setVisibility(View.GONE);
            // This checks the whole server hashtable, not just the active group. A logged-in user
            // with no servers at all sees the no-data view; in every other case, including when
            // not logged in, the map is shown.
            if (accountModel.isLoggedIn()
                    && DataEngineModel.getInstance().getServerHashtable()
                    .size() == 0) {
                noDataView.setVisibility(View.VISIBLE);
                heatMap.setVisibility(View.GONE);
            } else {
                noDataView.setVisibility(View.GONE);
                heatMap.setVisibility(View.VISIBLE);
            }

        }
    }

    /**
     * All three message panels are hidden first, so at most one ends up visible. An unknown
     * product shows only the unsupported message, a SQL plan shows the upgrade message, and a
     * cloud-connect plan shows the trial message. With no user or any other plan, only the no-data
     * view remains.
     */
    public void showEmptyState(String activeGroup) {
        noDataView.setVisibility(View.VISIBLE);
        heatMap.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        unsupportedView.setVisibility(View.GONE);
        trialView.setVisibility(View.GONE);
        upgradeView.setVisibility(View.GONE);

        if (!ProductNames.isKnownProduct(activeGroup)) {
            unsupportedView.setVisibility(View.VISIBLE);
            return;
        }

        UserInfo currentUser = accountModel.getCurrentUser();
        if (currentUser != null
                && SubscriptionsModel.isSqlPlan(currentUser.getPlanID())) {
            upgradeView.setVisibility(View.VISIBLE);
        } else if (currentUser != null
                && SubscriptionsModel.isCloudConnectPlan(currentUser
                .getPlanID())) {
            trialView.setVisibility(View.VISIBLE);
            upgradeView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Instructions and refresh fall through to the same case; both open GetStartedActivity
            // with showGetStartedInstructions set to true.
            case R.id.heatmap_btn_instructions:
            case R.id.heatmap_btn_refresh: {
                // show get started activity
                Bundle bundle = new Bundle();
                bundle.putBoolean("showGetStartedInstructions", true);
                Intent intent = new Intent(getActivity(), GetStartedActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            }
            case R.id.heatmap_btn_upgrade_account: {
                Intent intent = new Intent(getActivity(), AccountActivity.class);
                intent.putExtra("account",
                        accountModel.getCurrentUser());
                startActivity(intent);
                break;
            }
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_heat_map, container,
                false);
        bindViews(view);
        // When the fragment is not attached to an activity, the cast gives null and the initial
        // updateHeatMap is skipped, leaving the layout's default visibility until loadServers or
        // setLoading is called.
        MainActivity mainActivity = ((MainActivity) getActivity());
        if (mainActivity != null) {
            updateHeatMap(mainActivity.filter);
        }
        this.bindKey("HeatMap");
        return view;
    }
}
