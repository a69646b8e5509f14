package com.raldaro.spotlightexpress.activity.model;

import com.raldaro.spotlightexpress.model.AccountModel;
import com.raldaro.spotlightexpress.model.FeatureToggleCache;

/**
 * Refreshes the feature toggles once a user is signed in.
 */
public class FeatureToggleRefresher {
    /**
     * May be called before sign-in; it then returns without refreshing, and the caller gets no
     * signal either way.
     */
    public void refreshFeatureToggles() {
        // refresh feature toggles only when a current user with a name is set
        if (AccountModel.getInstance().getCurrentUser() == null || AccountModel.getInstance().getCurrentUser().getUserName() == null) {
            return;
        }

        FeatureToggleCache.getInstance().refresh();
    }
}
