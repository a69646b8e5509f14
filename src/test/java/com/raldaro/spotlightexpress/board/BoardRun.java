/*
 * Base for tests of a server's board. openBoard signs in, waits for the heat map to show the four
 * SERVERS tiles, and taps the named one. It then waits until HomePageActivity holds both its
 * monitor model and its trend data. sections and row read the board's MonitorListFragment, whose
 * section models and expanded rows sit in one adapter.
 */
package com.raldaro.spotlightexpress.board;

import com.raldaro.spotlightexpress.account.StandInRun;
import com.raldaro.spotlightexpress.activity.HomePageActivity;
import com.raldaro.spotlightexpress.adapter.DataItemAdapter;
import com.raldaro.spotlightexpress.alarms.MonitorListFragment;
import com.raldaro.spotlightexpress.fragment.model.listitems.BaseItem;
import com.raldaro.spotlightexpress.fragment.model.listitems.ServerDetailModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Signed in against the stand-in, with the organization's servers loaded, on a server's board.
 */
abstract class BoardRun extends StandInRun {

    HomePageActivity board() {
        return (HomePageActivity) screens.top();
    }

    /** Signs in, loads the servers and taps the server's tile; waits until its board has loaded. */
    void openBoard(String server) throws Exception {
        signIn();
        step("wait60", () -> tiles().equals(SERVERS));
        // Both getMonitorModel and getTrendData must be non-null, so tests start with the board's
        // data loaded.
        step("tile:" + server, () -> on(HomePageActivity.class) && board().getMonitorModel() != null && board().getTrendData() != null);
    }

    /** The component list's sections as shown: subtitle and value. */
    List<String> sections() {
        List<String> sections = new ArrayList<>();
        for (ServerDetailModel model : ((MonitorListFragment) board().currentFragment).getItems()) {
            sections.add(model.getSubtitle() + " " + model.getDetail());
        }
        return sections;
    }

    /** The row of an expanded section with the given title. */
    BaseItem row(String title) {
        DataItemAdapter adapter = ((MonitorListFragment) board().currentFragment).adapter;
        for (int i = 0; i < adapter.getCount(); i++) {
            // ServerDetailModel entries are skipped, so a section model carrying the same key is
            // never returned as a row.
            if (title.equals(((BaseItem) adapter.getItem(i)).getKey()) && !(adapter.getItem(i) instanceof ServerDetailModel)) {
                return (BaseItem) adapter.getItem(i);
            }
        }
        // A missing row fails the test with its title in the message instead of handing null to
        // the caller.
        throw new AssertionError("no row " + title);
    }
}
