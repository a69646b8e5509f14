/*
 * Checks what the application's own start-up leaves behind. The first test covers the singleton,
 * display mode, environment, crash handler and notification channel after a launch. The second
 * covers the account restored from storage when onCreate runs again on the same application
 * object, after the stored account list and the current-account preference have been written.
 */
package com.raldaro.spotlightexpress.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.NotificationManager;
import android.content.Context;

import com.raldaro.spotlightexpress.application.EnvironmentManager;
import com.raldaro.spotlightexpress.application.SpotlightExpressApplication;
import com.raldaro.spotlightexpress.comms.GlobalDefines;
import com.raldaro.spotlightexpress.model.AccountModel;
import com.raldaro.spotlightexpress.start.Screens;
import com.raldaro.spotlightexpress.util.FileStorage;
import com.raldaro.spotlightexpress.util.PreferenceStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Start-up: Robolectric creates the Application that the manifest names, and its onCreate, then
 * MainActivity's, complete every call they make.
 */
@RunWith(RobolectricTestRunner.class)
public class StartUpTest {

    @Test
    public void applicationStartsUp() throws Exception {
        SpotlightExpressApplication app = (SpotlightExpressApplication) RuntimeEnvironment.getApplication();
        assertSame(app, SpotlightExpressApplication.getInstance());
        // Launching runs MainActivity's start-up as well, so the checks below hold only if both
        // complete.
        new Screens().launch();

        assertEquals(GlobalDefines.DisplayMode.DEFAULT, SpotlightExpressApplication.configMode);
        assertEquals(EnvironmentManager.Environment.Production, EnvironmentManager.getInstance().getEnvironment());
        assertNotNull(app.appStartId);
        // A prefix test accepts any class nested in the application, since their binary names
        // begin with its name followed by a dollar sign.
        assertTrue(Thread.getDefaultUncaughtExceptionHandler().getClass().getName()
                .startsWith(SpotlightExpressApplication.class.getName()));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(notifications.getNotificationChannel(GlobalDefines.NOTIFICATION_CHANNEL));
    }

    @Test
    public void nextStartRestoresTheStoredAccount() {
        SpotlightExpressApplication app = (SpotlightExpressApplication) RuntimeEnvironment.getApplication();
        FileStorage.writeFile(app, "account.txt",
                "[{\"userName\":\"one@example.com\",\"organizationId\":\"org-1\"},{\"userName\":\"two@example.com\",\"organizationId\":\"org-2\"}]");
        // The current account is named by user name; the matching entry in account.txt, the second
        // one, must become current, which the test shows by its organization id.
        PreferenceStore.getInstance(app, "SpotlightFrefsFile").putString("current_account", "two@example.com");
        app.onTerminate();
        // Running onCreate again reads the file and the preference written above; both users must
        // be loaded, not only the current one.
        app.onCreate();

        assertTrue(AccountModel.getInstance().isLoggedIn());
        assertEquals("org-2", AccountModel.getInstance().getCurrentUser().getOrganizationId());
        assertEquals(2, AccountModel.getInstance().getUsers().size());
    }
}
