/*
 * Delivers push messages through the push: step, with the app in front and in the background, and
 * reads the result from the top activity or from the notifications posted to the system. launch()
 * dismisses the sample-data dialog when it is up, so both tests start on the main screen. The
 * class holds its own Screens and takes every step with no wait.
 */
package com.raldaro.spotlightexpress.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.widget.TextView;

import com.raldaro.spotlightexpress.R;
import com.raldaro.spotlightexpress.activity.MainActivity;
import com.raldaro.spotlightexpress.activity.NotificationDetailActivity;
import com.raldaro.spotlightexpress.activity.SampleDataDialogActivity;
import com.raldaro.spotlightexpress.start.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * Push: a message that FCM hands to FirebaseService opens its detail while the app is in front and
 * is posted as a notification while it is in the background; a new token is registered with the
 * notification hub ({@link TokenTest}).
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private final Screens screens = new Screens();

    private static List<Notification> posted() {
        // Every notification the app has posted, read from Robolectric's NotificationManager
        // shadow.
        return shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class)).getAllNotifications();
    }

    private void launch() throws Exception {
        screens.launch();
        if (screens.top() instanceof SampleDataDialogActivity) {
            screens.step("ok", 0);
        }
    }

    @Test
    public void inFrontAMessageOpensItsDetail() throws Exception {
        launch();
        // The text after push: becomes the message, which the detail screen must show word for
        // word.
        screens.step("push:SQLPROD01 has a blocked process", 0);
        assertTrue(screens.top() instanceof NotificationDetailActivity);
        assertEquals("SQLPROD01 has a blocked process",
                ((TextView) screens.top().findViewById(R.id.dialog_content_TextView)).getText().toString());
        // In front, the message is shown and not also posted as a notification.
        assertTrue(posted().isEmpty());
    }

    @Test
    public void inTheBackgroundAMessageIsNotifiedOnTheAppsChannel() throws Exception {
        launch();
        // Home stops the main screen, so the push that follows arrives with the app in the
        // background.
        screens.step("home", 0);
        screens.step("push:FILESRV01 disk almost full", 0);
        assertEquals(1, posted().size());
        Notification notification = posted().get(0);
        // The id must be a channel the app has created; on Android 8 and later a notification
        // posted under any other id is not shown.
        assertEquals("spotlight_mobile_channel", notification.getChannelId());
        assertEquals("Spotlight Mobile", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("FILESRV01 disk almost full", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The background push opens no screen: the main activity stays on top.
        assertTrue(screens.top() instanceof MainActivity);
    }
}
