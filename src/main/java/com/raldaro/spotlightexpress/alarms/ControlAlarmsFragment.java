/*
 * Lists the alarms of the server held by the host details activity, keeping only those whose IDs
 * appear in an optional "alarmMark" argument array. onCreateView reads the marks and the host
 * activity and binds a per-product key; onResume, onActivityResult, reloadAlarms and setFilter all
 * rebuild the list through refreshAlarms. It shares the alarms list, searchQuery, emptyView and
 * the matching and filter calls with AlarmListFragment.
 */
package com.raldaro.spotlightexpress.alarms;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.raldaro.spotlightexpress.activity.HomePageControlDetailsActivity;
import com.raldaro.spotlightexpress.model.Alarm;
import com.raldaro.spotlightexpress.model.Server;
import com.raldaro.spotlightexpress.util.ProductNames;

import java.util.List;

public class ControlAlarmsFragment extends AlarmListFragment {

    private HomePageControlDetailsActivity activity = null;

    /**
     * Alarm IDs to show; an empty array means every related alarm is shown.
     */
    private String[] alarmMarks;

    private void refreshAlarms(Server server, String[] marks) {
        boolean hasAlarm = false;
        // Does nothing more when the server or its alarms are null, which leaves the list empty.
        alarms.clear();
        if (server != null && server.alarms != null) {
            indexServer(activity.server);
            List<Alarm> relatedAlarms = server.getAllRelatedAlarmsList();
            for (int j = 0; j < relatedAlarms.size(); j++) {
                // Each alarm is checked against every mark, so a mark listed twice passes the same
                // alarm to addIfMatches twice.
                if (marks.length != 0) {
                    for (int i = 0; i < marks.length; i++) {
                        if (relatedAlarms.get(j).getAlarmId().equals(marks[i])) {
                            addIfMatches(relatedAlarms.get(j));
                            hasAlarm = true;
                        }
                    }
                } else {
                    addIfMatches(relatedAlarms.get(j));
                    hasAlarm = true;
                }
            }
            // hasAlarm records a mark match, not whether addIfMatches kept the alarm.
            if (!hasAlarm) {
                emptyView.setVisibility(View.VISIBLE);
            }
            applyFilters();
        }

    }

    public void reloadAlarms() {
        alarms.clear();
        refreshAlarms(activity.server, alarmMarks);
    }

    public void setFilter(String filter) {
        searchQuery = filter;
        reloadAlarms();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        refreshAlarms(activity.server, alarmMarks);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        View view = super.onCreateView(inflater, container, bundle);
        activity = (HomePageControlDetailsActivity) getActivity();

        // A missing argument is replaced below by an empty array, which turns mark filtering off.
        alarmMarks = getArguments().getStringArray("alarmMark");

        if (alarmMarks == null) {
            alarmMarks = new String[0];
        }

        // Spaces are stripped from the whole key, so a product name "A B" gives
        // "OverviewABControlAlarms".
        if (activity != null && activity.server != null)
            bindKey(("Overview" + ProductNames.getProductName(activity.server.GetTech()) + "ControlAlarms").replace(" ", ""));

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshAlarms(activity.server, alarmMarks);
    }

}
