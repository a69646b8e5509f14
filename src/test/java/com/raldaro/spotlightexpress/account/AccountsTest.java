/*
 * Runs one scenario on a signed-in app through StandInRun's helpers, where each step pairs a UI
 * action with the condition awaited after it. ALICE signs in first and BOB is added from Settings,
 * so both accounts are stored. The test then checks the sample-data switch, the change of current
 * account and the removal of an account against the screens, AuthManager and the stored accounts.
 */
package com.raldaro.spotlightexpress.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Switch;

import com.raldaro.spotlightexpress.R;
import com.raldaro.spotlightexpress.activity.AccountActivity;
import com.raldaro.spotlightexpress.activity.DibSignInActivity;
import com.raldaro.spotlightexpress.activity.MainActivity;
import com.raldaro.spotlightexpress.activity.NavigationActivity;
import com.raldaro.spotlightexpress.activity.SettingsActivity;
import com.raldaro.spotlightexpress.http.AuthManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

import java.util.List;

/**
 * The stored accounts in Settings and AccountActivity: a second account added, the organization's
 * sample data turned on, a switch to the other account, the removal of one.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class AccountsTest extends StandInRun {

    @Test
    public void accountsAreListedSwitchedAndRemoved() throws Exception {
        server.grantFeatures("WB-SMPL");
        signIn();
        step("click:imageView_actionList", () -> on(NavigationActivity.class));
        step("click:account_button", () -> on(SettingsActivity.class));
        step("click:row_add_account", () -> on(DibSignInActivity.class));
        step("authorize:" + BOB, () -> on(SettingsActivity.class) && shown().contains(BOB));
        // Both names appear in the visible text of Settings.
        assertTrue(shown().containsAll(List.of(ALICE, BOB)));

        // Bob, signed in last, is current: his organization's sample data is turned on (the post
        // is answered) and, back in Settings, the main screen refreshes.
        step("text:" + BOB, this::sampleDataShown);
        // No screen change follows the click, so it goes through screens.step with a fixed pause
        // instead of a condition.
        screens.step("click:switch_sample_data", 1500);
        step("click:button_left", () -> on(SettingsActivity.class));
        // The loader on the main screen shows that its refresh has started.
        assertEquals(View.VISIBLE, MainActivity.instance.findViewById(R.id.loader).getVisibility());

        // Switching to Alice: the app's next refresh renews the session from her stored refresh token.
        step("text:" + ALICE, () -> on(AccountActivity.class));
        // The switch changes nothing observable on this screen, so the condition is simply true.
        step("click:switch_current_user", () -> true);
        step("click:button_left", () -> on(SettingsActivity.class));
        step("click:button_done", () -> on(NavigationActivity.class));
        step("back", () -> on(MainActivity.class));
        // Polls until AuthManager reports the user id issued for ALICE.
        step("wait60", () -> "user-standin-alice".equals(AuthManager.getInstance().getUserId()));
        assertEquals(ALICE, currentAccount());
        assertEquals("user-standin-alice", AuthManager.getInstance().getUserId());
        step("click:imageView_actionList", () -> on(NavigationActivity.class));
        step("click:account_button", () -> on(SettingsActivity.class));

        // The sample-data value was posted for the organization: Alice's account shows it.
        step("text:" + ALICE, this::sampleDataShown);
        // The switch is on for ALICE although it was turned on from BOB's account.
        assertTrue(((Switch) screens.top().findViewById(R.id.switch_sample_data)).isChecked());
        step("click:button_left", () -> on(SettingsActivity.class));

        step("text:" + BOB, () -> on(AccountActivity.class));
        step("click:remove_button", () -> on(SettingsActivity.class));
        assertFalse(shown().contains(BOB));
        // The stored accounts text is the failure message, so a failing run shows what was kept.
        assertTrue(storedAccounts(), storedAccounts().contains(ALICE) && !storedAccounts().contains(BOB));
    }

    private boolean sampleDataShown() {
        // True when AccountActivity is on top and its progress_view is visible.
        return on(AccountActivity.class) && screens.top().findViewById(R.id.progress_view).getVisibility() == View.VISIBLE;
    }
}
