/*
 * Launches the app through Screens with no test server or sign-in, answers the first prompt with
 * "ok", and taps the SQLPROD01 sample tile. The board is then read straight from its
 * SqlServerComponentsFragment. Both steps pass 0 and no condition, and the checks follow at once,
 * so the sample board is already populated when the tap returns.
 */
package com.raldaro.spotlightexpress.board;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.raldaro.spotlightexpress.R;
import com.raldaro.spotlightexpress.activity.HomePageActivity;
import com.raldaro.spotlightexpress.alarms.SqlServerComponentsFragment;
import com.raldaro.spotlightexpress.fragment.model.listitems.ServerDetailModel;
import com.raldaro.spotlightexpress.start.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * Signed out, a tile of the sample data opens that server's board with its sample values, loaded.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class SampleBoardTest {

    @Test
    public void sampleTileOpensBoard() throws Exception {
        Screens screens = new Screens().launch();
        screens.step("ok", 0);
        screens.step("tile:SQLPROD01", 0);
        HomePageActivity board = (HomePageActivity) screens.top();
        assertTrue(board.currentFragment instanceof SqlServerComponentsFragment);
        // Each line is built as subtitle, a space, then detail, the same form sections() gives in
        // BoardTest, so both tests compare against the same six lines.
        List<String> details = new ArrayList<>();
        for (ServerDetailModel model : ((SqlServerComponentsFragment) board.currentFragment).getItems()) {
            details.add(model.getSubtitle() + " " + model.getDetail());
        }
        assertEquals("SQLPROD01", board.displayName);
        assertEquals(List.of("SYSTEM HIGH", "SESSIONS 2ms", "PROCESSES 20%", "MEMORY 5.4GB", "BACKGROUND PROCESSES Error Log",
                "DISK STORAGE 11"), details);
        // The "Updated " message is what marks the board as loaded, rather than a spinner state.
        assertTrue(((TextView) board.findViewById(R.id.text_message)).getText().toString().startsWith("Updated "));
    }
}
