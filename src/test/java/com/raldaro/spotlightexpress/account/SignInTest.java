/*
 * Drives the app from launch through sign-in, then checks the onboarding destination, the stored
 * account JSON and the current account. After onboarding is cancelled, it waits until the main
 * screen's tiles equal SERVERS.
 */
package com.raldaro.spotlightexpress.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.navigation.fragment.NavHostFragment;

import com.raldaro.spotlightexpress.R;
import com.raldaro.spotlightexpress.activity.DibSignInActivity;
import com.raldaro.spotlightexpress.activity.GetStartedActivity;
import com.raldaro.spotlightexpress.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

/**
 * Sign-in from the main screen: the code exchanged at DIB then AZP, the account stored, the
 * get-started screen opened on the onboarding setting, then the organization's servers loaded.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class SignInTest extends StandInRun {

    @Test
    public void signInStoresTheAccountAndLoadsTheOrganizationsServers() throws Exception {
        screens.launch();
        step("ok", () -> on(MainActivity.class));
        step("signin", () -> on(DibSignInActivity.class));
        step("authorize", () -> on(GetStartedActivity.class));

        GetStartedActivity getStarted = (GetStartedActivity) screens.top();
        NavHostFragment host = (NavHostFragment) getStarted.getSupportFragmentManager().findFragmentById(R.id.getStartedNavHost);
        // The nav host must be at getStartedFragment.
        assertEquals(R.id.getStartedFragment, host.getNavController().getCurrentDestination().getId());
        // The stored JSON must begin with ALICE's userName entry and hold a refreshToken of at
        // least one character.
        assertTrue(storedAccounts(), storedAccounts().matches("\\[\\{\"userName\":\"" + ALICE + "\".*\"refreshToken\":\"[^\"]+\".*"));
        assertEquals(ALICE, currentAccount());

        step("click:spotlight_cancel_button", () -> on(MainActivity.class));
        // wait60 keeps checking until the tiles match; the assertEquals after it fails and shows
        // both lists if they never do.
        step("wait60", () -> tiles().equals(SERVERS));
        assertEquals(SERVERS, tiles());
    }
}
