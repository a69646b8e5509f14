/*
 * Signs in, waits for the heat map and opens the Summary tab, then reads the availability counts
 * and the alarm counts per category in display order. It picks the Performance category in
 * AlarmCategoryActivity, checks which servers remain on the main screen, and opens one of them.
 * The final checks read the board's displayName and connectionId.
 */
package com.raldaro.spotlightexpress.board;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.raldaro.spotlightexpress.account.StandInRun;
import com.raldaro.spotlightexpress.activity.AlarmCategoryActivity;
import com.raldaro.spotlightexpress.activity.HomePageActivity;
import com.raldaro.spotlightexpress.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.ConscryptMode;

import java.util.List;

/**
 * The Summary tab, signed in: availability donut and alarm-category rings of the organization,
 * the category picker, the servers with alarms in that category, and a tap on one opens its board.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class SummaryTest extends StandInRun {

    @Test
    public void categoryPickerListsServersThatOpenTheirBoard() throws Exception {
        signIn();
        step("wait60", () -> tiles().equals(SERVERS));
        // The summary step is done once the connection count appears.
        step("summary", () -> shown().contains("Connections (4)"));
        // The availability answer may come after the list: wait for both (or 10 s).
        step("wait:1", () -> shown().contains("Windows Prod 02") && shown().contains("1/4"));
        // Availability: one connection of four unknown; alarms per category in the rings.
        List<String> summary = shown();
        // The slice runs from just after "Connections (4)" up to and including "Performance". Each
        // ring's count comes before its category name, so "2", "Storage" means two Storage alarms.
        assertEquals(List.of("Unavailable: ", "0", "Unknown: ", "1", "Affected: ", "1/4",
                        "1", "Availability", "1", "HA/DR", "2", "Storage", "1", "Infrastructure", "2", "Operational", "2", "Performance"),
                summary.subList(summary.indexOf("Connections (4)") + 1, summary.indexOf("Performance") + 1));

        step("click:textViewCategory", () -> on(AlarmCategoryActivity.class));
        // Tapping a row only selects the category, so the condition is simply true; button_apply
        // commits the choice and returns to MainActivity.
        step("click:row_performance", () -> true);
        step("click:button_apply", () -> on(MainActivity.class) && shown().contains("SQL Prod 01"));
        summary = shown();
        assertTrue(summary.toString(), summary.containsAll(List.of("Performance", "SQL Prod 01", "Windows Prod 01")));
        // SQL Prod 02 has no Performance alarm, so the filtered list leaves it out.
        assertTrue(summary.toString(), !summary.contains("SQL Prod 02"));

        step("row:SQL Prod 01", () -> on(HomePageActivity.class));
        HomePageActivity board = (HomePageActivity) screens.top();
        assertEquals("SQL Prod 01", board.displayName);
        assertEquals("conn-sql-01", board.connectionId);
    }
}
