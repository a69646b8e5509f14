/*
 * Removes every WebView cookie. On Lollipop and later it uses the asynchronous CookieManager calls
 * followed by flush, and on older versions it goes through CookieSyncManager.
 */
package com.raldaro.spotlightexpress.util;

import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.ValueCallback;

@SuppressWarnings("deprecation")
public class CookieUtil {

    /**
     * Shared callback for both asynchronous removals, and it only logs the Boolean result the
     * platform reports.
     */
    public static ValueCallback cookieCallback = new ValueCallback<Boolean>() {
        @Override
        public void onReceiveValue(Boolean aBoolean) {
            Log.d("Dib Sign in", "onReceiveValue " + aBoolean);

        }
    };

    public static void clearCookies(Context context) {
        // Clear all the Application Cookies

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().setAcceptCookie(true);
            CookieManager.getInstance().removeAllCookies(cookieCallback);
            CookieManager.getInstance().removeSessionCookies(cookieCallback);
            // flush writes the cookie store's current state to persistent storage, so the removal
            // survives a process exit.
            CookieManager.getInstance().flush();
        } else {
            // Before Lollipop, cookie changes reach storage through CookieSyncManager, which has
            // to be created before CookieManager is used and synced after the removal.
            CookieSyncManager cookieSyncMngr = CookieSyncManager.createInstance(context);
            cookieSyncMngr.startSync();
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeAllCookie();
            cookieSyncMngr.stopSync();
            cookieSyncMngr.sync();
        }
    }
}
