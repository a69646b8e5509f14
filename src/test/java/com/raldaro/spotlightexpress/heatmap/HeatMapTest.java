/*
 * Signs in and waits up to 10 s for the tiles, with no 60 s wait, so they must come from the
 * refresh that sign-in starts. It then checks two tiles' colours by reading HeatmapView's private
 * items by reflection. Finally it taps a tile and checks the connection id passed in the board's
 * intent. colourOf reads MainActivity.instance, so it only works while the main screen exists.
 */
package com.raldaro.spotlightexpress.heatmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import com.raldaro.spotlightexpress.R;
import com.raldaro.spotlightexpress.account.StandInRun;
import com.raldaro.spotlightexpress.activity.HomePageActivity;
import com.raldaro.spotlightexpress.activity.MainActivity;
import com.raldaro.spotlightexpress.fragment.model.LabeledShapeDrawable;
import com.raldaro.spotlightexpress.widget.HeatmapView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

import java.lang.reflect.Field;
import java.util.List;

/**
 * The heat map of a signed-in organization: its servers are loaded by the refresh that sign-in
 * asks for, coloured as the service answers, and a tile opens that server's board.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class HeatMapTest extends StandInRun {

    /** The colour the heat map draws the tile with that caption in. */
    private static int colourOf(String caption) throws Exception {
        // items is read by reflection; each entry is cast to LabeledShapeDrawable to get its
        // caption and paint.
        Field items = HeatmapView.class.getDeclaredField("items");
        items.setAccessible(true);
        for (Object tile : (List<?>) items.get(MainActivity.instance.findViewById(R.id.heat_map_view))) {
            if (caption.equals(((LabeledShapeDrawable) tile).getCaption())) {
                return ((LabeledShapeDrawable) tile).getPaint().getColor();
            }
        }
        // A missing caption fails the test right away instead of returning a default colour.
        throw new AssertionError("no tile " + caption);
    }

    @Test
    public void signInLoadsTheOrganizationsTilesAndATileOpensItsServer() throws Exception {
        signIn();
        // No 60 s timer runs here: the tiles come from the refresh that sign-in starts.
        screens.until(() -> tiles().equals(SERVERS), 10_000);
        assertEquals(SERVERS, tiles());
        // Each tile is compared with the exact colour expected from the service's answer for that
        // server; the two SQL servers are expected to differ.
        assertEquals(Color.parseColor("#C7150C"), colourOf("SQL Prod 01"));
        assertEquals(Color.parseColor("#B56400"), colourOf("SQL Prod 02"));

        step("tile:SQL Prod 01", () -> on(HomePageActivity.class));
        // The intent key comes from a string resource, so it is looked up the same way the
        // activity does.
        assertEquals("conn-sql-01", screens.top().getIntent().getStringExtra(screens.top().getString(R.string.intent_key_connection_id)));
        assertTrue(shown().toString(), shown().contains("SQL Prod 01"));
    }
}
