/*
 * Follows the home-screen widget's icon from signed out to signed in, and checks that tapping it
 * brings back the existing main screen. icon() reads the image the widget shows now, by the name
 * of the resource its drawable was made from. inFront() needs both the process ranked foreground,
 * which Screens sets through AndroidHost, and the activity resumed. The second test parses a
 * cut-off connection status on its own.
 */
package com.raldaro.spotlightexpress.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.widget.ImageView;

import com.google.gson.JsonIOException;
import com.raldaro.spotlightexpress.R;
import com.raldaro.spotlightexpress.account.StandInRun;
import com.raldaro.spotlightexpress.activity.DibSignInActivity;
import com.raldaro.spotlightexpress.activity.GetStartedActivity;
import com.raldaro.spotlightexpress.activity.MainActivity;
import com.raldaro.spotlightexpress.http.parse.ConnectionStatusParseModel;
import com.raldaro.spotlightexpress.start.Steps;
import com.raldaro.spotlightexpress.util.ActivityUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

import java.io.BufferedReader;
import java.io.StringReader;

/**
 * The home-screen widget: its icon shows the highest severity of the connection status, updated
 * by the app's UPDATE_ALL broadcast, and a tap on it brings the app to the front.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class HomeWidgetTest extends StandInRun {

    private static String icon() {
        AppWidgetManager widgets = AppWidgetManager.getInstance(RuntimeEnvironment.getApplication());
        // Robolectric's widget manager shadow holds the view for the widget id that Steps uses, so
        // this reads the latest update sent to that widget.
        ImageView view = shadowOf(widgets).getViewFor(Steps.WIDGET).findViewById(R.id.imgAlert);
        // The drawable's source resource id is turned into its entry name, so the tests compare
        // names such as widget_high rather than ids.
        return RuntimeEnvironment.getApplication().getResources().getResourceEntryName(shadowOf(view.getDrawable()).getCreatedFromResId());
    }

    private static boolean inFront(Activity activity) {
        // Both must hold, so neither a resumed activity in a background process nor the reverse
        // counts as being in front.
        return ActivityUtil.isAppInForeground(activity, activity.getPackageName()) && activity.isResumed();
    }

    @Test
    public void iconFollowsTheHighestSeverityAndATapBringsTheAppToTheFront() throws Exception {
        screens.launch();
        step("ok", () -> on(MainActivity.class));
        step("widget", () -> true);
        // Before sign-in the widget shows widget_normal.
        assertEquals("widget_normal", icon());

        step("signin", () -> on(DibSignInActivity.class));
        step("authorize", () -> on(GetStartedActivity.class));
        step("click:spotlight_cancel_button", () -> on(MainActivity.class));
        // the app's refresh reads the connection status and sends UPDATE_ALL
        step("wait60", () -> icon().equals("widget_high"));
        assertEquals("widget_high", icon());

        // Kept before Home so that the checks after the tap can show that the same activity object
        // came back, not a new one.
        Activity main = screens.top();
        step("home", () -> true);
        assertFalse(inFront(main));
        step("tapwidget", () -> inFront(main));
        // assertSame shows that the tap reused the open main screen rather than opening a second
        // MainActivity over it.
        assertSame(main, screens.top());
        assertTrue(inFront(main));
    }

    @Test
    public void connectionStatusCutShortFailsInsteadOfReadingAsOk() {
        // The array lacks its closing bracket; the parser must throw rather than return the one
        // complete object as if the status were whole.
        assertThrows(JsonIOException.class, () -> new ConnectionStatusParseModel().ParseDataFromIO(new BufferedReader(
                new StringReader("[{\"connectionId\":\"conn-sql-01\",\"status\":5}"))));
    }
}
