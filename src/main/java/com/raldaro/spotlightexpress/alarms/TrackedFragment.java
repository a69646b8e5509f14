/*
 * Times how long a fragment's view exists: bindKey starts a UsageTracker timer under a key, and
 * onDestroyView stops it.
 */
package com.raldaro.spotlightexpress.alarms;

import android.app.Fragment;

import com.raldaro.spotlightexpress.usage.UsageTracker;

import java.util.UUID;

public class TrackedFragment extends Fragment {
    private String key;

    private UsageTracker usageTracker = UsageTracker.getInstance();

    protected UUID uuid;

    protected void bindKey(String key) {
        this.key = key;
        uuid = usageTracker.startTimer(key);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // uuid stays null if bindKey was never called, so no timer is stopped.
        if (uuid != null)
            usageTracker.stopTimer(uuid, key);
    }
}
