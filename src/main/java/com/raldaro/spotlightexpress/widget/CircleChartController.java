/*
 * Takes the per-category alarm summaries from a ServerStatusModel and shows them on six ring views
 * and six count labels, which the constructor looks up once. CATEGORIES, RING_IDS and COUNT_IDS
 * are parallel arrays: index i names the same category in each, so a new category must go at the
 * same position in all three. bindModel may be called any number of times after construction, and
 * each call rewrites every ring and every label.
 */
package com.raldaro.spotlightexpress.widget;

import android.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.raldaro.spotlightexpress.R;
import com.raldaro.spotlightexpress.fragment.model.ArcSegment;
import com.raldaro.spotlightexpress.fragment.model.ServerStatusModel;
import com.raldaro.spotlightexpress.fragment.model.SeverityRingData;

import java.util.ArrayList;
import java.util.Map;

/**
 * Shows one ring per alarm category, with that category's alarm count, from the summaries of a
 * ServerStatusModel. Each ring shows the category's share of all alarms in severity colours; a
 * category without alarms shows a plain ring and 0.
 */
public class CircleChartController {
    /**
     * Summary keys as ServerStatusModel writes them, in the order of the view ids below.
     */
    private static final String[] CATEGORIES = {
            "availability", "ha/dr", "storage", "infrastructure", "operational", "performance" };
    private static final int[] RING_IDS = {
            R.id.ring_availability, R.id.ring_ha_dr, R.id.ring_storage,
            R.id.ring_infrastructure, R.id.ring_operational, R.id.ring_performance };
    private static final int[] COUNT_IDS = {
            R.id.count_availability, R.id.count_ha_dr, R.id.count_storage,
            R.id.count_infrastructure, R.id.count_operational, R.id.count_performance };

    private Fragment fragment;
    private CircleControlView[] rings = new CircleControlView[CATEGORIES.length];
    private TextView[] counts = new TextView[CATEGORIES.length];

    public CircleChartController(Fragment fragment, View rootView) {
        this.fragment = fragment;
        for (int i = 0; i < CATEGORIES.length; i++) {
            // The layout of rootView must hold every id; a missing one leaves null here, and
            // bindModel then fails on it.
            rings[i] = (CircleControlView) rootView.findViewById(RING_IDS[i]);
            counts[i] = (TextView) rootView.findViewById(COUNT_IDS[i]);
        }
    }

    /**
     * Does nothing while the fragment is detached.
     */
    public void bindModel(ServerStatusModel model) {
        // Without this check, getResources below would throw an IllegalStateException once the
        // fragment is detached.
        if (fragment.getActivity() == null)
            return;

        Map<String, SeverityRingData> summaries = model.getSummaries();
        for (int i = 0; i < CATEGORIES.length; i++) {
            SeverityRingData summary = summaries.get(CATEGORIES[i]);
            if (summary == null) {
                // Clearing first drops the segments left from an earlier bind before the grey
                // default colour is set.
                rings[i].clearData();
                rings[i].setDefaultColor(fragment.getResources().getColor(R.color.color_bbbdbf));
                counts[i].setText("0");
            } else {
                // The ring keeps the list it is given, so it gets a copy of the model's list.
                rings[i].setControlViewDataList(new ArrayList<ArcSegment>(summary.getAlarmControlViewDataList()));
                // The label shows the summary's own total, not the length of its segment list.
                counts[i].setText(String.valueOf(summary.getTotal()));
            }
        }
    }
}
