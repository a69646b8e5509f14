/*
 * Walks the settings from the main screen with a fixed list of steps, then restarts the app and
 * reads the alarm list, the display mode and the auto-save flag back. SpotlightExpressApplication
 * keeps configMode and active in static fields that survive the Screens restart within one test
 * run. The test therefore resets them by hand before restarting, so the values read afterwards can
 * only come from storage.
 */
package com.raldaro.spotlightexpress.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.raldaro.spotlightexpress.activity.MainActivity;
import com.raldaro.spotlightexpress.alarms.AlarmListFragment;
import com.raldaro.spotlightexpress.application.SpotlightExpressApplication;
import com.raldaro.spotlightexpress.comms.GlobalDefines;
import com.raldaro.spotlightexpress.model.Alarm;
import com.raldaro.spotlightexpress.model.SectionListItem;
import com.raldaro.spotlightexpress.start.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * Settings, reached from the main screen through the group icon's screen: the start screen, the
 * alarm list's sort order and grouping, the severity colours and auto-save are each read under
 * the key they are written under, at once and after a restart.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private final Screens screens = new Screens();

    /**
     * Each step gets a wait of zero, which Screens turns into a single settle of the main looper
     * and of any screens it opens.
     */
    private void steps(String... steps) throws Exception {
        for (String step : steps) {
            screens.step(step, 0);
        }
    }

    @Test
    public void choicesTakeEffectAndStayAfterARestart() throws Exception {
        screens.launch();
        // The values chosen are Alarms as the start screen, Severity as the sort order, Server as
        // the grouping and the custom colour scheme.
        steps("ok", "click:imageView_actionList", "click:account_button",
                "click:row_set_startscreen", "text:Alarms",
                "click:row_alarm_sort", "text:Severity",
                "click:row_alarm_grouping", "text:Server",
                "click:row_severity_color", "click:config_custombtn");
        // The custom colour choice takes effect at once, before any restart.
        assertEquals(GlobalDefines.DisplayMode.CUSTOM, SpotlightExpressApplication.configMode);
        // auto-save turned on, then off
        steps("click:btn_done", "click:switch_setting", "click:switch_setting", "click:button_done", "back");
        // a new process starts with the fields' first values
        SpotlightExpressApplication.configMode = GlobalDefines.DisplayMode.DEFAULT;
        SpotlightExpressApplication.getInstance().active = true;
        // restart destroys every screen and launches MainActivity again.
        steps("restart");

        MainActivity main = (MainActivity) screens.top();
        // With Alarms as the start screen, the restarted main screen opens on the alarm list.
        assertTrue(main.currentFragment instanceof AlarmListFragment);
        List<String> rows = new ArrayList<>();
        for (SectionListItem item : ((AlarmListFragment) main.currentFragment).adapter.getListItems()) {
            Alarm alarm = (Alarm) item.getItem();
            // Header rows carry no alarm, so they are recorded by their title, and alarm rows by
            // name and severity.
            rows.add(alarm == null ? item.getSectionHeadHeaderTitle() : alarm.getAlarmName() + " " + alarm.getSeverity());
        }
        // grouped by server, each group's alarms by severity, highest first (a snoozed one counts as normal)
        assertEquals(List.of("FILESRV01_Type=Windows", "Windows.DiskSpace 3", "Windows.CPU 1",
                "SQLDEV01_Type=SQL Server", "SQLServer.Configuration 2",
                "SQLPROD01_Type=SQL Server", "SQLServer.Blocking 5", "SQLServer.LogFull 4",
                "SQLPROD02_Type=SQL Server", "SQLServer.AGSync 4", "SQLServer.Backup 3",
                "WEBHOST01_Type=Windows", "Windows.Service 5", "Windows.Patch 2"), rows);
        // CUSTOM again after the reset shows that the colour choice was read back from storage.
        assertEquals(GlobalDefines.DisplayMode.CUSTOM, SpotlightExpressApplication.configMode);
        // False although it was set to true before the restart: the second click, which turned
        // auto-save off, was stored and read back.
        assertFalse(SpotlightExpressApplication.getInstance().active);
    }
}
