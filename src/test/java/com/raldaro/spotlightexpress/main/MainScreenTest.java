/*
 * Checks the signed-out main screen against the bundled sample data, driving the app through a
 * Screens instance that each test launches again in launch(). Tests that need the main activity go
 * through main(), which dismisses the sample-data dialog only if it is still on top, so they hold
 * whether or not it appeared. The heat map is read back through tiles(), which turns the view's
 * private tile list into caption-to-colour pairs. The refresh test also reads DataEngineModel's
 * shared server list directly, emptying it first so that only a new request can fill it again.
 */
package com.raldaro.spotlightexpress.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.raldaro.spotlightexpress.R;
import com.raldaro.spotlightexpress.activity.MainActivity;
import com.raldaro.spotlightexpress.activity.SampleDataDialogActivity;
import com.raldaro.spotlightexpress.alarms.AlarmListFragment;
import com.raldaro.spotlightexpress.alarms.HeatMapFragment;
import com.raldaro.spotlightexpress.alarms.ServerListFragment;
import com.raldaro.spotlightexpress.model.DataEngineModel;
import com.raldaro.spotlightexpress.start.Screens;
import com.raldaro.spotlightexpress.util.PriorityHelper;
import com.raldaro.spotlightexpress.widget.HeatmapView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The main screen, signed out: MainActivity opens on the heat map of the sample data in
 * dummydata.json, with the sample-data dialog over it.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    private Screens screens;

    @Before
    public void launch() throws Exception {
        // A new Screens per test, so the activity stack and the list of intents sent to other apps
        // never carry over from one test to the next.
        screens = new Screens().launch();
    }

    /**
     * The heat map's tiles: caption to colour.
     */
    private static Map<String, Integer> tiles(MainActivity main) throws Exception {
        HeatmapView view = main.findViewById(R.id.heat_map_view);
        // The tiles are only held in HeatmapView's private items field, so it is read by
        // reflection; renaming that field, or the tile's getCaption or getPaint, fails these tests
        // at run time, not at compile time.
        Field items = HeatmapView.class.getDeclaredField("items");
        items.setAccessible(true);
        // A LinkedHashMap keeps the tiles in list order, which the order assertion relies on; a
        // caption that appeared twice would keep only its last colour.
        Map<String, Integer> tiles = new LinkedHashMap<>();
        for (Object tile : (List<?>) items.get(view)) {
            String caption = (String) tile.getClass().getMethod("getCaption").invoke(tile);
            android.graphics.Paint paint = (android.graphics.Paint) tile.getClass().getMethod("getPaint").invoke(tile);
            tiles.put(caption, paint.getColor());
        }
        return tiles;
    }

    private MainActivity main() throws Exception {
        // Confirms the dialog only when it is on top, so callers get the main activity either way.
        if (screens.top() instanceof SampleDataDialogActivity) {
            screens.step("ok", 0);
        }
        return (MainActivity) screens.top();
    }

    @Test
    public void sampleDataDialogOpensAtStartAndCloses() throws Exception {
        assertTrue(screens.top() instanceof SampleDataDialogActivity);
        screens.step("ok", 0);
        assertTrue(screens.top() instanceof MainActivity);
    }

    @Test
    public void heatMapShowsSampleServersInTheirSeverityColours() throws Exception {
        Map<String, Integer> tiles = tiles(main());
        // The expected order is the order in which the view holds its tiles, not alphabetical
        // order.
        assertEquals(List.of("SQLPROD01", "WEBHOST01", "SQLPROD02", "FILESRV01", "SQLDEV01", "APPSRV01"),
                List.copyOf(tiles.keySet()));
        // Colours are compared with PriorityHelper's output for each severity, so a new palette
        // does not break the test; only a different severity for a server does.
        assertEquals(PriorityHelper.getPriorityColor(5), (int) tiles.get("SQLPROD01"));
        assertEquals(PriorityHelper.getPriorityColor(4), (int) tiles.get("SQLPROD02"));
        assertEquals(PriorityHelper.getPriorityColor(1), (int) tiles.get("APPSRV01"));
    }

    @Test
    public void tabsSwitchFragments() throws Exception {
        MainActivity main = main();
        screens.step("alarms", 0);
        assertTrue(main.currentFragment instanceof AlarmListFragment);
        // A non-empty adapter shows that the alarm list was filled from the sample data, not just
        // that the fragment was swapped in.
        assertTrue(((AlarmListFragment) main.currentFragment).adapter.getCount() > 0);
        screens.step("summary", 0);
        assertTrue(main.currentFragment instanceof ServerListFragment);
        screens.step("heatmap", 0);
        assertTrue(main.currentFragment instanceof HeatMapFragment);
    }

    @Test
    public void refreshIconAndTimerRequestData() throws Exception {
        MainActivity main = main();
        // Emptying the shared model first means the six servers below can only come from the
        // request that the refresh icon starts.
        DataEngineModel.getInstance().clearServersForLive();
        screens.step("refresh", 0);
        assertEquals(6, DataEngineModel.getInstance().getAllServers().size());

        DataEngineModel.getInstance().clearServersForLive();
        // Idling the main looper 59 seconds with no reload, then one more second with one, pins
        // the refresh timer between those two points; the second check reads the heat map, so the
        // timer's data also reached the view.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
        assertEquals(0, DataEngineModel.getInstance().getAllServers().size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(6, tiles(main).size());
    }
}
