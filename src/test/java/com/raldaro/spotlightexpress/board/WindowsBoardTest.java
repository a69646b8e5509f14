/*
 * Opens Windows Prod 01's board and checks that the WindowsComponentListFragment shows its
 * sections in order. It then expands Physical Usage to check memory values, units and a chart row,
 * and expands PAGING FILES to check which trend its Page Writes row shares. Values are read from
 * the list item objects that row() returns, not from the text on screen.
 */
package com.raldaro.spotlightexpress.board;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.raldaro.spotlightexpress.alarms.WindowsComponentListFragment;
import com.raldaro.spotlightexpress.fragment.model.listitems.AlarmItem;
import com.raldaro.spotlightexpress.fragment.model.listitems.ValueItem;
import com.raldaro.spotlightexpress.fragment.model.listitems.ViewItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;

import java.util.List;

/**
 * A Windows connection's board, signed in: its component list with the values, units, bars and
 * trends that the stand-in's monitor and trend answers give.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
@Config(qualifiers = "w360dp-h640dp")
public class WindowsBoardTest extends BoardRun {

    @Test
    public void windowsBoardShowsValuesWithUnits() throws Exception {
        openBoard("Windows Prod 01");
        assertTrue(board().currentFragment instanceof WindowsComponentListFragment);
        assertEquals(List.of("SYSTEM HIGH", "NETWORK 0.5MBits/s", "CPU 93%", "MEMORY 9.0GB", "PAGING FILES 35.5%",
                "DISKS 81.3%", "FILES 1"), sections());

        step("row:Physical Usage", () -> shown().contains("Physical Memory"));
        ValueItem memory = (ValueItem) row("Physical Memory");
        // 9216 MB divided by 1024 is 9.0 GB, the MEMORY section's detail above; the 16384 MB
        // second value is 16.0 GB, matching Total Physical RAM.
        assertEquals(9216f, memory.floatValue, 0.01f);
        assertEquals("MB", memory.floatUnit);
        assertEquals(16384f, memory.secondValue, 0.01f);
        assertEquals("16.0GB", ((AlarmItem) row("Total Physical RAM")).getName());
        ViewItem pageOuts = (ViewItem) row("Page Outs");
        assertEquals(" Pages/s", pageOuts.getData().getUnit());
        // More than one data point, so the row has a trend line to draw rather than a single
        // value.
        assertTrue(pageOuts.getData().getDataArray().length > 1);

        // the Paging Files section's Page Writes charts page writes, as the Memory row does
        step("row:PAGING FILES", () -> shown().contains("Page Reads"));
        // assertSame requires the very same GraphData object the board holds under
        // pageWritesPerSec, not just an equal copy.
        assertSame(board().getTrendData().get("pageWritesPerSec"), ((ViewItem) row("Page Writes")).getData());
    }
}
