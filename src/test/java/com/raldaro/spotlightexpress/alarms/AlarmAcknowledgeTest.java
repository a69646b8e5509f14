/*
 * Acknowledges two alarms through AcknowledgeActivity and checks both the app's screens and what
 * the StandInServer recorded. The first submit is made with the server stopped, so the toast and
 * the closed dialog show the failure path. The server is then restarted on the same port, and the
 * same submit is repeated until the list no longer holds that alarm. The second acknowledgement
 * starts from AlarmDetailMainActivity with nothing typed, and the detail's snooze info and
 * disabled button show the result.
 */
package com.raldaro.spotlightexpress.alarms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.shadows.ShadowToast.getTextOfLatestToast;

import android.view.View;

import com.raldaro.spotlightexpress.R;
import com.raldaro.spotlightexpress.activity.AcknowledgeActivity;
import com.raldaro.spotlightexpress.activity.AlarmDetailMainActivity;
import com.raldaro.spotlightexpress.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Acknowledge, signed in: an alarm from its row's swipe menu with a message, which first fails
 * while the service is down (the progress closes and a notice says so), then, sent again, the
 * stand-in records and the refresh drops from the list; then one from its detail with an empty
 * message, which the code sends as it is, the detail reading the result back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
@ConscryptMode(ConscryptMode.Mode.OFF)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AlarmAcknowledgeTest extends AlarmsRun {

    @Test
    public void acknowledgeWithAMessageAndWithAnEmptyOne() throws Exception {
        openAlarms();
        step("swipe:Log File Utilization", () -> true);
        step("text:Acknowledge", () -> on(AcknowledgeActivity.class));
        step("type:edit_text=Log backup running", () -> true);
        // The port is kept so the restarted server answers at the address the app was pointed at
        // in StandInRun.
        int port = server.port();
        server.stop();
        // The wait ends on any toast at all, which is why its text is checked separately below.
        step("click:button_submit", () -> getTextOfLatestToast() != null);
        server.start(port, server.trustStore().getParentFile());
        assertTrue(String.valueOf(getTextOfLatestToast()).startsWith("The alarms could not be updated."));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // AcknowledgeActivity is still on top after the failure with the message still typed, so
        // the same button sends it again. The wait ends when the main screen is back and the alarm
        // has dropped from the list.
        step("click:button_submit", () -> on(MainActivity.class) && alarm("Log File Utilization") == null);

        step("text:Disk Space", () -> on(AlarmDetailMainActivity.class));
        step("click:btnAcknowledge", () -> on(AcknowledgeActivity.class));
        step("click:button_submit", () -> on(AlarmDetailMainActivity.class));
        AlarmDetailMainActivity detail = (AlarmDetailMainActivity) screens.top();
        assertEquals(View.VISIBLE, detail.findViewById(R.id.snoozeInfoLayout).getVisibility());
        assertFalse(detail.findViewById(R.id.btnAcknowledge).isEnabled());

        // recorded is the failure message for the two checks, showing everything the server holds.
        String recorded = server.snoozedAndAcknowledged().toString();
        assertTrue(recorded, server.snoozedAndAcknowledged().contains("alm-004 SQLServer.LogFileUsage acknowledged: \"Log backup running\""));
        assertTrue(recorded, server.snoozedAndAcknowledged().contains("alm-006 Windows.DiskSpace acknowledged: \"\""));
    }
}
