/*
 * Tests NavigationActivity for a signed-in organization. It checks the groups and their severity
 * badges, a search that narrows them, and the 60 s navigation refresh. It then checks that a group
 * filters the main screen and that a server opens its board. The last part sends the app to the
 * background and checks that no refresh refills DataEngineModel's server table while it is there.
 * pendingRefresh reads DataEngineModel's private refreshType by reflection, and group slices a
 * header and its badges out of the text on screen.
 */
package com.raldaro.spotlightexpress.heatmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.raldaro.spotlightexpress.account.StandInRun;
import com.raldaro.spotlightexpress.activity.HomePageActivity;
import com.raldaro.spotlightexpress.activity.MainActivity;
import com.raldaro.spotlightexpress.activity.NavigationActivity;
import com.raldaro.spotlightexpress.model.DataEngineModel;
import com.raldaro.spotlightexpress.util.ProductNames;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Set;

/**
 * The connection groups of a signed-in organization (NavigationActivity): groups with their
 * severity counts, the search, the navigation refresh every 60 s (none while in the background),
 * a group filtering the main screen and a server opening its board.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
@ConscryptMode(ConscryptMode.Mode.OFF)
public class ConnectionGroupsTest extends StandInRun {

    /** The refresh that DataEngineModel still waits for answers to. */
    private static DataEngineModel.RefreshType pendingRefresh() {
        // A rename of refreshType turns into an IllegalStateException, so it can be used inside
        // the wait lambdas.
        try {
            Field type = DataEngineModel.class.getDeclaredField("refreshType");
            type.setAccessible(true);
            return (DataEngineModel.RefreshType) type.get(DataEngineModel.getInstance());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The group header and the severity badges that follow it. */
    private List<String> group(String header, int badges) {
        List<String> shown = shown();
        int at = shown.indexOf(header);
        // A missing header gives an empty list, so the equality check fails and shows it; if fewer
        // badges than asked for follow the header, subList throws instead.
        return at < 0 ? List.of() : shown.subList(at, at + 1 + badges);
    }

    @Test
    public void groupsShowTheirCountsSearchRefreshAndFilterTheMainScreen() throws Exception {
        signIn();
        screens.until(() -> tiles().equals(SERVERS), 10_000);
        step("click:imageView_actionList", () -> on(NavigationActivity.class));
        // The navigation refresh ends with the answers it asked for.
        screens.until(() -> pendingRefresh() == DataEngineModel.RefreshType.None, 10_000);
        assertEquals(DataEngineModel.RefreshType.None, pendingRefresh());
        // Three badges that add up to the group's 4 servers; SQL Server's two badges add up to its
        // 2.
        assertEquals(List.of("All(4)", "2", "1", "1"), group("All(4)", 3));
        assertEquals(List.of("SQL Server(2)", "1", "1"), group("SQL Server(2)", 2));

        // Searching "Prod 01" leaves two servers in All, and one of them under SQL Server.
        step("type:navigation_auto_search=Prod 01", () -> shown().contains("All(2)"));
        assertEquals(List.of("SQL Server(1)", "1"), group("SQL Server(1)", 1));
        assertFalse(shown().contains("SQL Prod 02"));
        // Clearing the search text brings back the full groups.
        step("type:navigation_auto_search=", () -> shown().contains("All(4)"));

        // The next navigation refresh comes 60 s after the last one ended.
        DataEngineModel.getInstance().getServerHashtable().clear();
        step("wait60", () -> DataEngineModel.getInstance().getServerHashtable().size() == 4);
        assertEquals(4, DataEngineModel.getInstance().getServerHashtable().size());

        // Tapping a group's text returns to the main screen showing only that group's tiles.
        step("text:SQL Server(2)", () -> on(MainActivity.class) && tiles().size() == 2);
        // The filter holds a name whose base name is "SQL Server", so the exact stored string is
        // not compared.
        assertEquals("SQL Server", ProductNames.getBaseName(MainActivity.instance.filter));
        assertEquals(Set.of("SQL Prod 01", "SQL Prod 02"), tiles());

        step("click:imageView_actionList", () -> on(NavigationActivity.class));
        step("text:Windows Prod 02", () -> on(HomePageActivity.class));
        assertTrue(shown().contains("Windows Prod 02"));

        // the Home key while the refresh that the groups started on their return is on its way
        screens.step("back", 0);
        // Home is pressed while that refresh is still running; the condition waits for it to
        // finish.
        step("home", () -> pendingRefresh() == DataEngineModel.RefreshType.None);
        DataEngineModel.getInstance().getServerHashtable().clear();
        step("wait60", () -> DataEngineModel.getInstance().getServerHashtable().size() == 4);
        // The step's condition cannot be met while in the background, so the table staying at 0
        // shows that no refresh ran.
        assertEquals(0, DataEngineModel.getInstance().getServerHashtable().size());
    }
}
