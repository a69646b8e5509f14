/*
 * Runs the app without a StandInServer, on the data it shows when signed out, launched fresh
 * before each test and past the ok step. The helpers read the AlarmListAdapter of the main
 * screen's fragment and rebuild its flat list of SectionListItem rows into sections. A row with no
 * item starts a section, and the rows after it belong to that section. Each test changes the list
 * through the UI (the Sort popup, header taps, a swipe, the search field) or through the stored
 * preference. It then compares the section titles, their order and the alarms' values.
 */
package com.raldaro.spotlightexpress.alarms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.raldaro.listview.menu.SwipeMenuLayout;
import com.raldaro.spotlightexpress.R;
import com.raldaro.spotlightexpress.activity.MainActivity;
import com.raldaro.spotlightexpress.adapter.AlarmListAdapter;
import com.raldaro.spotlightexpress.fragment.model.SeverityRingData;
import com.raldaro.spotlightexpress.model.Alarm;
import com.raldaro.spotlightexpress.model.SectionListItem;
import com.raldaro.spotlightexpress.start.Screens;
import com.raldaro.spotlightexpress.util.PreferenceStore;
import com.raldaro.spotlightexpress.widget.PinnedHeaderListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The Alarms tab signed out, on the sample data: the Sort popup's grouping and order, the group
 * sections with their counts, pinned header and collapsing, the swipe menu that section rows do
 * not open, the search and the stored grouping the list reads back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AlarmListTest {

    private Screens screens;

    @Before
    public void launch() throws Exception {
        screens = new Screens().launch();
        screens.step("ok", 0);
    }

    private AlarmListAdapter adapter() {
        // Valid only while MainActivity is on top and its current fragment is the
        // AlarmListFragment; otherwise a cast or the field read fails.
        return ((AlarmListFragment) ((MainActivity) screens.top()).currentFragment).adapter;
    }

    /** Section title to its alarms, in list order. */
    private Map<String, List<Alarm>> sections() {
        Map<String, List<Alarm>> sections = new LinkedHashMap<>();
        List<Alarm> current = null;
        for (SectionListItem item : adapter().getListItems()) {
            // A row without an item is a section header. Rows before the first header have no
            // current list and are left out, so an ungrouped list gives an empty map.
            if (item.getItem() == null) {
                current = new ArrayList<>();
                // Only the part of the title before _Type= names the section. A title seen twice
                // replaces the earlier entry, dropping its rows.
                sections.put(item.getSectionHeader().getTitle().split("_Type=")[0], current);
            } else {
                if (current != null) {
                    current.add((Alarm) item.getItem());
                }
            }
        }
        return sections;
    }

    private void sortBy(String choice) throws Exception {
        screens.step("text:Sort", 0);
        // The popup opened by Sort must be showing before one of its entries is chosen, hence the
        // order of the two steps.
        screens.step("popup:" + choice, 300);
    }

    @Test
    public void sortPopupGroupsAndOrdersTheList() throws Exception {
        screens.step("alarms", 300);
        sortBy("Group by Server");
        Map<String, List<Alarm>> sections = sections();
        // Server groups come in alphabetical order, and every alarm in a group must carry that
        // group's server name.
        assertEquals(List.of("FILESRV01", "SQLDEV01", "SQLPROD01", "SQLPROD02", "WEBHOST01"), List.copyOf(sections.keySet()));
        sections.forEach((server, alarms) -> alarms.forEach(alarm -> assertEquals(server, alarm.getServerDisplayName())));
        SectionListItem first = adapter().getListItems().get(0);
        // The header's extra data holds severity counts for its group; here FILESRV01 must count
        // one Low alarm.
        SeverityRingData counts = (SeverityRingData) first.getSectionHeader().getExtraData();
        assertEquals(1, counts.countOfLow);
        PinnedHeaderListView list = screens.top().findViewById(R.id.alarmList);
        // With the list at its top, the pinned header shows the first section's title.
        assertEquals("FILESRV01", ((TextView) list.pinnedHeaderView.findViewById(R.id.header_title)).getText().toString());
        // by last raised, newest first
        List<Alarm> sqlProd01 = sections.get("SQLPROD01");
        assertTrue(sqlProd01.get(0).getLastRaised() >= sqlProd01.get(1).getLastRaised());

        sortBy("Group by Severity");
        // Severity groups run from the most severe down, and each alarm's severity name must match
        // its group.
        assertEquals(List.of("High", "Medium", "Low", "Information", "Normal"), List.copyOf(sections().keySet()));
        sections().forEach((severity, alarms) -> alarms.forEach(alarm -> assertEquals(severity, alarm.getSeverityName())));

        sortBy("No Grouping");
        sortBy("Severity");
        // No Grouping leaves no header rows, so sections() is empty. The Severity order is then
        // checked pairwise from index 1, each row's severity being no greater than the one before.
        assertEquals(0, sections().size());
        List<SectionListItem> rows = adapter().getListItems();
        for (int i = 1; i < rows.size(); i++) {
            assertTrue(((Alarm) rows.get(i - 1).getItem()).getSeverity() >= ((Alarm) rows.get(i).getItem()).getSeverity());
        }
    }

    @Test
    public void sectionRowsCollapseTheirGroupAndNeitherSwipeNorSelect() throws Exception {
        screens.step("alarms", 300);
        sortBy("Group by Server");
        // A tap on the header collapses FILESRV01: the section stays with no rows while other
        // groups keep theirs. A second tap brings back its two alarms.
        screens.step("text:FILESRV01", 300);
        assertEquals(List.of(), sections().get("FILESRV01"));
        assertEquals(2, sections().get("SQLPROD01").size());
        screens.step("text:FILESRV01", 300);
        assertEquals(2, sections().get("FILESRV01").size());

        // Position 0 is the FILESRV01 header and must not be selectable; position 1 is its first
        // alarm and must be.
        assertTrue(!adapter().isPositionSelectable(0) && adapter().isPositionSelectable(1));
        screens.step("swipe:FILESRV01", 300);
        PinnedHeaderListView list = screens.top().findViewById(R.id.alarmList);
        SwipeMenuLayout section = (SwipeMenuLayout) list.getChildAt(0);
        // After the swipe on the header row, the menu's left edge is still at or past the row's
        // width, meaning the menu stayed off to the right.
        assertTrue(section.getMenuView().getLeft() >= section.getWidth());
    }

    @Test
    public void theListReadsTheStoredGroupingAndFiltersBySearch() throws Exception {
        MainActivity main = (MainActivity) screens.top();
        // The choice is written before the Alarms tab opens, so the list must read it when it is
        // built; the sections that follow are alarm names in alphabetical order.
        PreferenceStore.getInstance(main, "SpotlightFrefsFile")
                .putString(main.getString(R.string.selectedSortOption), main.getString(R.string.sortKeyName));
        screens.step("alarms", 300);
        assertEquals(List.of("Availability Group Synchronization", "Backup Age", "Blocked Processes", "Configuration Change",
                "CPU Utilization", "Disk Free Space", "Log File Space", "Pending Reboot", "Service Status"), List.copyOf(sections().keySet()));

        // Typing disk in the search field leaves only the Disk Free Space section.
        screens.step("type:auto_search=disk", 300);
        assertEquals(List.of("Disk Free Space"), List.copyOf(sections().keySet()));
        // the one section ends where the list does
        assertEquals(-1, adapter().getSectionForPosition(adapter().getCount()));
    }
}
