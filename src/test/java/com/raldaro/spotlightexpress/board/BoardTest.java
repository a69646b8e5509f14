/*
 * Drives a signed-in server board through BoardRun's step, shown, sections and row calls, each
 * read off what the board currently displays. The first test goes from the overview to the SQL
 * Server component list, into a metric's rows and its graph, and on to the alarms tab. It then
 * points a Windows connection at the SQL Server technology on the test server, so that its monitor
 * request fails, and restores it once the board has stopped loading. The second test hands
 * MonitorTrendsParse a JSON string directly, with no activity involved.
 */
package com.raldaro.spotlightexpress.board;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.view.View;

import com.raldaro.spotlightexpress.R;
import com.raldaro.spotlightexpress.activity.HomePageActivity;
import com.raldaro.spotlightexpress.activity.MainActivity;
import com.raldaro.spotlightexpress.alarms.AlarmListFragment;
import com.raldaro.spotlightexpress.alarms.ServerOverviewFragment;
import com.raldaro.spotlightexpress.alarms.SqlServerComponentsFragment;
import com.raldaro.spotlightexpress.fragment.model.listitems.SeverityItem;
import com.raldaro.spotlightexpress.fragment.model.listitems.ValueItem;
import com.raldaro.spotlightexpress.fragment.model.listitems.ViewItem;
import com.raldaro.spotlightexpress.http.parse.MonitorTrendsParse;
import com.raldaro.spotlightexpress.widget.GraphView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.ConscryptMode;

import java.io.BufferedReader;
import java.io.StringReader;
import java.lang.reflect.Field;
import java.util.List;

/**
 * A server's board, signed in: a heat-map tile opens HomePageActivity, which loads the monitor
 * values and trends from the stand-in into the component list, the overview and the alarms tab;
 * a board whose monitor request fails ends its loading.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class BoardTest extends BoardRun {

    /** Whether the graph's dot still steps: its runnable is posted. */
    private static boolean stepping(GraphView graph) throws ReflectiveOperationException {
        // The handler and scrollRunnable fields are read by reflection, so renaming either in
        // GraphView makes this throw NoSuchFieldException instead of failing an assertion.
        Field handler = GraphView.class.getDeclaredField("handler");
        Field runnable = GraphView.class.getDeclaredField("scrollRunnable");
        handler.setAccessible(true);
        runnable.setAccessible(true);
        // hasCallbacks is true while the runnable is still queued on that handler, which is what
        // keeps the dot moving.
        return ((Handler) handler.get(graph)).hasCallbacks((Runnable) runnable.get(graph));
    }

    @Test
    public void sqlServerBoardShowsOverviewComponentsAndAlarms() throws Exception {
        openBoard("SQL Prod 01");
        assertEquals("conn-sql-01", board().connectionId);
        // The board opens on the overview; the component list only appears after the help_board
        // click below.
        assertTrue(board().currentFragment instanceof ServerOverviewFragment);
        List<String> overview = shown();
        // containsAll ignores order and position, so each label or number only has to appear
        // somewhere on screen; the message lists everything shown when it fails.
        assertTrue(overview.toString(), overview.containsAll(List.of("Sessions", "Total", "18", "Blocked", "13", "Performance", "2")));

        step("click:help_board", () -> board().currentFragment instanceof SqlServerComponentsFragment);
        // Each entry is a section's subtitle and detail joined by a space, in display order, so
        // the order of sections is checked too; SampleBoardTest expects the same six lines for the
        // signed-out sample server.
        assertEquals(List.of("SYSTEM HIGH", "SESSIONS 2ms", "PROCESSES 20%", "MEMORY 5.4GB", "BACKGROUND PROCESSES Error Log",
                "DISK STORAGE 11"), sections());
        step("row:CPU Usage", () -> shown().contains("Virtualization"));
        // A SeverityItem carries its displayed value as its name, so CPU Usage at 20 is read
        // through getName.
        assertEquals("20", ((SeverityItem) row("CPU Usage")).getName());
        // The SQL Server's own virtualization overhead, in percent.
        assertEquals(2f, ((ValueItem) row("Virtualization")).intValue, 0f);
        ViewItem packets = (ViewItem) row("Packets Sent");
        assertEquals("> SESSIONS", packets.getLabel());
        assertEquals(" Packets/s", packets.getData().getUnit());
        GraphView graph = board().findViewById(R.id.graphview_graph);
        // While the component list is attached, the graph keeps its runnable posted.
        assertTrue(stepping(graph));

        // Switching to the alarms tab takes the component list, and with it this graph, out of the
        // window.
        step("click:firstTab", () -> board().currentFragment instanceof AlarmListFragment);
        // the component list's graphs are gone from the window and stop
        assertFalse(stepping(graph));
        // The alarms answer can arrive after the tab is shown, so the step waits for a known
        // alarm.
        step("wait:1", () -> shown().contains("Blocked Processes"));
        assertTrue(shown().toString(), shown().containsAll(List.of("Blocked Processes", "Database Backups")));

        // a board whose monitor request fails ends its loading: the stand-in now holds this
        // Windows connection as a SQL Server and answers its Windows monitor request 404
        server.setConnectionTechnology("conn-win-02", "database/sqlserver");
        step("click:back_board", () -> on(MainActivity.class));
        // The condition only needs the spinner to stop being VISIBLE, which happens only if the
        // failed monitor request ends the loading.
        step("tile:Windows Prod 02", () -> on(HomePageActivity.class)
                && board().findViewById(R.id.loading_spinner).getVisibility() != View.VISIBLE);
        // Restored straight after the board has settled, so that no later request in this test
        // sees the rerouted technology.
        server.setConnectionTechnology("conn-win-02", "os/windows");
        // This pins the exact state the spinner was left in: INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, board().findViewById(R.id.loading_spinner).getVisibility());
    }

    @Test
    public void trendWithANullStatusKeepsItsPoints() {
        // cpu's status is JSON null and memory is an empty array; ParseDataFromIO returns a plain
        // Object, hence the cast to TrendsMap.
        MonitorTrendsParse.TrendsMap trends = (MonitorTrendsParse.TrendsMap) new MonitorTrendsParse().ParseDataFromIO(new BufferedReader(new StringReader(
                "{\"trends\":{\"cpu\":{\"status\":null,\"value\":[{\"date\":1,\"value\":20}]},\"memory\":[]}}")));
        // The single point {date 1, value 20} survives the null status.
        assertEquals(1, trends.get("cpu").getGraphData().size());
        // An empty trend array still gets its key in the map.
        assertTrue(trends.containsKey("memory"));
    }
}
