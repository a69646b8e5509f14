/*
 * Snoozes three alarms through SnoozeAlarmActivity against the StandInServer, checking the list
 * and the server's record. First it applies the Sort popup's Performance filter and clears it,
 * using frames as the wait so new rows are laid out. The first snooze comes from a row's swipe
 * menu with a preset while the default locale is ar-EG. The second snoozes two rows selected after
 * a long press, with a day and time set in SnoozeTimePickerActivity. Each snooze-until time is
 * compared with the expected instant to within one minute.
 */
package com.raldaro.spotlightexpress.alarms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;

import com.raldaro.listview.menu.SwipeMenuLayout;
import com.raldaro.spotlightexpress.R;
import com.raldaro.spotlightexpress.activity.MainActivity;
import com.raldaro.spotlightexpress.activity.SnoozeAlarmActivity;
import com.raldaro.spotlightexpress.activity.SnoozeTimePickerActivity;
import com.raldaro.spotlightexpress.model.Alarm;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Snooze, signed in: one alarm from its row's swipe menu for a preset time, then two alarms
 * selected by a long press until a day and time chosen in the picker. Each reaches the stand-in's
 * snooze endpoint, and after the refresh the list shows them snoozed until that time. First the
 * Sort popup's category filter leaves the Performance alarms until it is cleared. The preset
 * chosen, tapped again, keeps its checkmark.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
@ConscryptMode(ConscryptMode.Mode.OFF)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AlarmSnoozeTest extends AlarmsRun {

    @Test
    public void snoozeFromTheSwipeMenuAndFromALongPressSelection() throws Exception {
        openAlarms();
        // the category filter, from the Sort popup's menu (the summary page is on for this user)
        step("text:Sort", AlarmsRun::frames);
        // frames runs a second of main-looper time and then holds, so the popup and its submenu
        // are laid out before the next step.
        step("popup:Filter by Category", AlarmsRun::frames);
        step("popup:Performance", () -> true);
        List<String> shown = new ArrayList<>();
        // Every row is treated as an alarm, so this only works while the filtered list has no
        // section rows; a header row would throw.
        list().adapter.getListItems().forEach(item -> shown.add(((Alarm) item.getItem()).getDisplayName()));
        assertEquals(List.of("CPU Utilization", "Blocked Processes"), shown);
        // The wait needs Log File Utilization, which the Performance filter hid, to be back in the
        // list.
        step("click:clearButton", () -> alarm("Log File Utilization") != null && frames());

        step("swipe:CPU Utilization", () -> true);
        SwipeMenuLayout row = (SwipeMenuLayout) rowOf("CPU Utilization");
        // A menu left edge below the row's width means the swipe menu is showing; AlarmListTest
        // checks the opposite for a section row.
        assertTrue(row.getMenuView().getLeft() < row.getWidth());
        step("text:Snooze", () -> on(SnoozeAlarmActivity.class));
        // the option already chosen, tapped again, keeps its checkmark
        step("text:5 minutes", () -> true);
        // A BitmapDrawable background marks the checkmark as set, so tapping the chosen 5 minutes
        // again must not clear it.
        assertTrue(screens.top().findViewById(R.id.option_5min).findViewById(R.id.checkmark).getBackground() instanceof BitmapDrawable);
        step("text:15 minutes", () -> true);
        // Taken when 15 minutes is chosen; the check after the send allows 60_000 ms either way.
        long fifteen = System.currentTimeMillis() + 15 * 60_000;
        // on a device whose locale writes Arabic-Indic digits
        Locale locale = Locale.getDefault();
        // The default locale is changed only around the send and restored in finally, so it is put
        // back even when the wait throws.
        Locale.setDefault(Locale.forLanguageTag("ar-EG"));
        try {
            step("click:button_snooze", () -> on(MainActivity.class) && snoozed("CPU Utilization"));
        } finally {
            Locale.setDefault(locale);
        }
        assertTrue(Math.abs(alarm("CPU Utilization").getSnoozedUntil() - fifteen) < 60_000);

        // After the long press, the taps on the two rows must leave exactly two alarms selected.
        step("longpress:Blocked Processes", () -> true);
        step("text:Blocked Processes", () -> true);
        step("text:Availability Group Health", () -> true);
        assertEquals(2, list().adapter.getSelectedAlarms().size());
        // a row tapped into the selection is painted selected
        assertEquals(screens.top().getColor(R.color.row_selected),
                ((ColorDrawable) rowOf("Blocked Processes").findViewById(R.id.alarmItemViewLayout).getBackground()).getColor());
        step("click:snooze", () -> on(SnoozeAlarmActivity.class));
        step("click:option_custom", () -> on(SnoozeTimePickerActivity.class));
        // +1 moves the day one ahead and 09:30 sets the time; the expected value below is rebuilt
        // as tomorrow at 9:30 local time.
        step("pick:numpick=+1", () -> true);
        step("pick:timePicker=09:30", () -> true);
        step("click:done", () -> on(SnoozeAlarmActivity.class));
        step("click:button_snooze", () -> on(MainActivity.class) && snoozed("Blocked Processes") && snoozed("Availability Group Health"));
        // Seconds and milliseconds are left at the current time's values, which the one-minute
        // tolerance absorbs.
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_YEAR, 1);
        tomorrow.set(Calendar.HOUR_OF_DAY, 9);
        tomorrow.set(Calendar.MINUTE, 30);
        assertTrue(Math.abs(alarm("Blocked Processes").getSnoozedUntil() - tomorrow.getTimeInMillis()) < 60_000);

        // Each snooze must reach the server, recorded as the alarm's id and type followed by
        // snoozed.
        String recorded = server.snoozedAndAcknowledged().toString();
        assertTrue(recorded, recorded.contains("alm-005 Windows.CPUUtilization snoozed"));
        assertTrue(recorded, recorded.contains("alm-001 SQLServer.Blocking snoozed"));
        assertTrue(recorded, recorded.contains("alm-003 SQLServer.AvailabilityGroupHealth snoozed"));
    }
}
