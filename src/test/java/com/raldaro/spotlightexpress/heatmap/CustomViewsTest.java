/*
 * Signs in and, from NavigationActivity, creates a custom view through EditConnectionActivity,
 * AlarmListFilterActivity and SelectServersActivity. It checks that the view is saved to storage,
 * appears as a group, and filters the main screen to its servers. It then reopens the view: an
 * edit with an empty name is refused and cancelled, leaving the view intact, and the view is
 * finally deleted. dialogText reads the text of the latest dialog shown.
 */
package com.raldaro.spotlightexpress.heatmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.raldaro.spotlightexpress.R;
import com.raldaro.spotlightexpress.account.StandInRun;
import com.raldaro.spotlightexpress.activity.AlarmListFilterActivity;
import com.raldaro.spotlightexpress.activity.EditConnectionActivity;
import com.raldaro.spotlightexpress.activity.MainActivity;
import com.raldaro.spotlightexpress.activity.NavigationActivity;
import com.raldaro.spotlightexpress.activity.SelectServersActivity;
import com.raldaro.spotlightexpress.util.FileStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.Set;

/**
 * Custom views: EditConnectionActivity, then AlarmListFilterActivity (name) and
 * SelectServersActivity (servers) save a named view that stands as a group in NavigationActivity
 * and filters the main screen; it opens again for editing and is deleted there. An empty name is
 * refused, and a refused edit that is cancelled keeps the view.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class CustomViewsTest extends StandInRun {

    private static String dialogText() {
        // Only the most recent dialog is read, so each call follows the confirm click that raised
        // it.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString();
    }

    @Test
    public void aNamedViewIsSavedFiltersTheMainScreenAndIsEditedAndDeleted() throws Exception {
        signIn();
        screens.until(() -> tiles().equals(SERVERS), 10_000);
        step("click:imageView_actionList", () -> on(NavigationActivity.class));
        step("click:add_button", () -> on(EditConnectionActivity.class));
        step("click:buttonGoAlarms", () -> on(AlarmListFilterActivity.class));

        // Confirming with no name raises a dialog; the next assertion checks that the screen did
        // not move on.
        step("click:btnConfirm", () -> ShadowDialog.getLatestDialog() != null);
        assertEquals("Enter a name for the view.", dialogText());
        assertTrue(on(AlarmListFilterActivity.class));

        step("type:filterNameEdit=Prod SQL", () -> true);
        step("click:serviceLinearLayout1", () -> on(SelectServersActivity.class));
        // Each text tap selects a server; the conditions are simply true because the screen stays
        // the same.
        step("text:SQL Prod 01", () -> true);
        step("text:SQL Prod 02", () -> true);
        step("click:control_bar_ok", () -> on(AlarmListFilterActivity.class));
        // The filter screen now reports the two servers chosen.
        assertTrue(shown().contains("2 servers"));
        step("click:btnConfirm", () -> on(EditConnectionActivity.class));
        assertTrue(shown().contains("Prod SQL(2)"));
        // The saved groups file holds the view's name in quotes.
        assertTrue(FileStorage.readFile(RuntimeEnvironment.getApplication(), "alice@standin.example_filter_groups.txt").contains("\"Prod SQL\""));

        step("back", () -> on(NavigationActivity.class) && shown().contains("Prod SQL(2)"));
        step("text:Prod SQL(2)", () -> on(MainActivity.class) && tiles().size() == 2);
        // A custom view's filter is its exact name, unlike the product group above, which needed
        // ProductNames.getBaseName.
        assertEquals("Prod SQL", MainActivity.instance.filter);
        assertEquals(Set.of("SQL Prod 01", "SQL Prod 02"), tiles());

        step("click:imageView_actionList", () -> on(NavigationActivity.class));
        step("click:add_button", () -> on(EditConnectionActivity.class));
        step("text:Prod SQL(2)", () -> on(AlarmListFilterActivity.class));
        // an edit refused for its empty name, then cancelled, keeps the view
        step("type:filterNameEdit=", () -> true);
        step("click:btnConfirm", () -> true);
        assertEquals("Enter a name for the view.", dialogText());
        // Cancel leaves the refused empty-name edit unsaved, so the group still shows with its old
        // name and count.
        step("click:cancle_button", () -> on(EditConnectionActivity.class));
        assertTrue(shown().contains("Prod SQL(2)"));
        step("text:Prod SQL(2)", () -> on(AlarmListFilterActivity.class));
        // Reopening the saved view shows its name, its server count and a Delete control.
        assertTrue(shown().toString(), shown().containsAll(Set.of("Prod SQL", "2 servers", "Delete")));
        // btnConfirm2 deletes the view and returns to the list, where the group is gone.
        step("click:btnConfirm2", () -> on(EditConnectionActivity.class));
        assertFalse(shown().contains("Prod SQL(2)"));
    }
}
