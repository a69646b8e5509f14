/*
 * Follows SQL Prod 01's board into HomePageControlDetailsActivity for two component rows. First it
 * checks that a history in thousands keeps its range label after a detour to another tab. Then it
 * checks a row with alarms: its alarms tab, its one-hour history against the board's observation
 * time, and its help page. The tabs are reached through clicks on ll_1, ll_2 and ll_3. detail() is
 * only valid while the details activity is on top, so every use follows a step whose condition has
 * put it there.
 */
package com.raldaro.spotlightexpress.board;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;

import com.androidplot.xy.XYPlot;
import com.raldaro.spotlightexpress.R;
import com.raldaro.spotlightexpress.activity.HomePageActivity;
import com.raldaro.spotlightexpress.activity.HomePageControlDetailsActivity;
import com.raldaro.spotlightexpress.alarms.ControlAlarmsFragment;
import com.raldaro.spotlightexpress.alarms.ControlHistoryFragment;
import com.raldaro.spotlightexpress.alarms.HelpWebFragment;
import com.raldaro.spotlightexpress.fragment.model.GraphData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;

import java.util.List;

/**
 * A component row of a board opens HomePageControlDetailsActivity with the metric's alarms, its
 * one-hour history from the stand-in's history endpoint, and its help page; a history in
 * thousands keeps that label when its tab is shown again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
@ConscryptMode(ConscryptMode.Mode.OFF)
public class ComponentDetailTest extends BoardRun {

    HomePageControlDetailsActivity detail() {
        // The cast throws ClassCastException if any other activity is on top of the stack.
        return (HomePageControlDetailsActivity) screens.top();
    }

    @Test
    public void rowOpensAlarmsHistoryAndHelp() throws Exception {
        signIn();
        step("wait60", () -> tiles().equals(SERVERS));
        // The board is usable once its monitor model has loaded, which the condition waits for
        // beyond the activity being on top.
        step("tile:SQL Prod 01", () -> on(HomePageActivity.class) && ((HomePageActivity) screens.top()).getMonitorModel() != null);
        step("click:help_board", () -> shown().contains("PROCESSES"));
        // a history above 99999 is shown in thousands, also when its tab is shown again
        step("row:MEMORY", () -> shown().contains("Total Memory"));
        // The details screen has its history once graphData is non-null.
        step("row:Total Memory", () -> on(HomePageControlDetailsActivity.class) && detail().graphData != null);
        // Showing the help tab and then the history tab again is the re-show case that the range
        // label has to survive.
        step("click:ll_3", () -> detail().currentFragment instanceof HelpWebFragment);
        step("click:ll_1", () -> detail().currentFragment instanceof ControlHistoryFragment);
        // The expected label includes its trailing space.
        assertEquals("*1000 ", ((XYPlot) detail().findViewById(R.id.trenddialog_trend_plot1)).getRangeLabel());
        step("back", () -> on(HomePageActivity.class) && shown().contains("MEMORY"));
        step("row:MEMORY", () -> shown().contains("PROCESSES"));

        step("row:CPU Usage", () -> shown().contains("Packets Sent"));

        // the board reloads on its return, so the time that the row hands on is read now
        long observationTime = ((HomePageActivity) screens.top()).getObservationTime();
        step("row:Blocked Sessions", () -> on(HomePageControlDetailsActivity.class));
        // A metric with alarms opens on its alarms tab without any tab click.
        assertTrue(detail().currentFragment instanceof ControlAlarmsFragment);
        List<String> alarms = shown();
        assertTrue(alarms.toString(), alarms.containsAll(List.of("Blocked Sessions", "Blocked Processes",
                "12 processes have been blocked for more than 60 seconds.")));

        step("click:ll_2", () -> detail().graphData != null && !detail().graphData.isEmpty());
        assertTrue(detail().currentFragment instanceof ControlHistoryFragment);
        List<GraphData> points = detail().graphData;
        // One point a minute over the hour up to the board's observation time.
        assertTrue(points.size() + " points", points.size() >= 60 && points.size() <= 61);
        // The first point lies no earlier than one hour (3,600,000 ms) before the observation time
        // captured above.
        assertTrue(points.get(0).getTimestamp() >= observationTime - 3_600_000L);
        assertTrue(points.get(points.size() - 1).getTimestamp() <= observationTime);

        step("click:ll_3", () -> detail().currentFragment instanceof HelpWebFragment);
        WebView web = detail().findViewById(R.id.web_view);
        // The help tab loads the page for blocked processes; only the end of the URL is compared,
        // so its host is free to change.
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/sqlserver_component_blockedprocesses.html"));
        // The web view becomes visible only once the page has loaded, which is what this step
        // waits for.
        step("page", () -> web.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, web.getVisibility());
    }
}
