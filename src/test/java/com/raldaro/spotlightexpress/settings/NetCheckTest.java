/*
 * Checks NetCheckReceiver's response to the network coming back, driving the app through
 * StandInRun's steps. refreshed() is the sign of a signed-in refresh: the summary-page toggle is
 * on and the metrics metadata table is filled. Both caches are shared singletons, so the test
 * empties them just before the network step it checks. The last part turns the connection off
 * through Robolectric's ConnectivityManager shadow before restarting.
 */
package com.raldaro.spotlightexpress.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;

import com.raldaro.spotlightexpress.account.StandInRun;
import com.raldaro.spotlightexpress.activity.DibSignInActivity;
import com.raldaro.spotlightexpress.activity.GetStartedActivity;
import com.raldaro.spotlightexpress.activity.MainActivity;
import com.raldaro.spotlightexpress.activity.NavigationActivity;
import com.raldaro.spotlightexpress.model.DataEngineModel;
import com.raldaro.spotlightexpress.model.FeatureToggleCache;
import com.raldaro.spotlightexpress.model.MetaDataMapCacheModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

/**
 * NetCheckReceiver: when the network comes back, a signed-in app fetches its feature toggles and
 * the metrics metadata again; signed out it fetches nothing. Started offline, the app loads its
 * servers once the network is back.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class NetCheckTest extends StandInRun {

    private static boolean refreshed() {
        MetaDataMapCacheModel metadata = MetaDataMapCacheModel.getInstance();
        // A null table and an empty one both count as not refreshed, since the test sets the field
        // to null below.
        return FeatureToggleCache.getInstance().isMobileSummaryPageEnabled()
                && metadata.metadataHashtable != null && !metadata.metadataHashtable.isEmpty();
    }

    @Test
    public void networkReturningRefreshesTogglesAndMetadataOnlySignedIn() throws Exception {
        screens.launch();
        step("ok", () -> on(MainActivity.class));
        // Signed out, nothing is expected, so instead of waiting for a condition the app runs for
        // a second before the test checks that the toggle stayed off.
        screens.step("network", 1000);
        assertFalse(FeatureToggleCache.getInstance().isMobileSummaryPageEnabled());

        step("signin", () -> on(DibSignInActivity.class));
        step("authorize", () -> on(GetStartedActivity.class));
        step("click:spotlight_cancel_button", () -> on(MainActivity.class));
        // emptied here, so that the refresh shows
        FeatureToggleCache.getInstance().clearFeatureToggles();
        // Setting the field to null is what refreshed() reads as not loaded, so only a new fetch
        // can make it true.
        MetaDataMapCacheModel.getInstance().metadataHashtable = null;
        step("network", NetCheckTest::refreshed);
        assertTrue(refreshed());

        // started again offline, then the network comes back and the groups are opened
        shadowOf(screens.top().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        step("restart", () -> on(MainActivity.class));
        step("network", () -> true);
        // The step waits for the navigation screen and for four entries in the server table, so
        // the load that follows the network's return must have finished.
        step("click:imageView_actionList", () -> on(NavigationActivity.class)
                && DataEngineModel.getInstance().getServerHashtable().size() == 4);
        assertEquals(4, DataEngineModel.getInstance().getServerHashtable().size());
    }
}
