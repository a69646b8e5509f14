/*
 * Refreshes cached app data when a connectivity broadcast reports that a network is available.
 * Only CONNECTIVITY_ACTION intents are handled, and NetworkUtil decides whether a network can be
 * used. When a user is logged in, the feature-toggle cache is refreshed and the metadata cache is
 * asked to fetch if it needs to, both through their singletons. Losing the network is only logged.
 */
package com.raldaro.spotlightexpress.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.util.Log;

import com.raldaro.spotlightexpress.model.AccountModel;
import com.raldaro.spotlightexpress.model.FeatureToggleCache;
import com.raldaro.spotlightexpress.model.MetaDataMapCacheModel;
import com.raldaro.spotlightexpress.util.NetworkUtil;

/**
 * This {@code BroadcastReceiver} in charge of tracking the network changes.
 */
public class NetCheckReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        Log.d("NetCheckReceiver", "onReceive");

        String action = intent.getAction();
        if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            boolean networkAvailable = NetworkUtil.isNetworkAvailable(context);
            if (networkAvailable) {
                Log.d("NetCheckReceiver", "onReceive NetworkAvailable");

                AccountModel acctModel = AccountModel.getInstance();
                // Without a logged-in user neither cache is touched, even when a network becomes
                // available.
                if (acctModel.isLoggedIn()) {

                    FeatureToggleCache.getInstance().refresh();
                    MetaDataMapCacheModel.getInstance().fetchMetaDataIfNeeded();
                }

            } else {
                Log.d("NetCheckReceiver", "onReceive Not NetworkAvailable");

            }
        }
    }
}
