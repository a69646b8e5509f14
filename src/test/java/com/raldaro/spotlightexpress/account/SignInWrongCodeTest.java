/*
 * Drives the app from launch through the main screen to the sign-in screen, then takes the
 * wrongcode step and waits until the error text is shown; the StandInServer that StandInRun starts
 * answers each request. The test passes only if the sign-in screen is still on top with that text
 * and account.txt was never written.
 */
package com.raldaro.spotlightexpress.account;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.raldaro.spotlightexpress.activity.DibSignInActivity;
import com.raldaro.spotlightexpress.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

import java.io.File;

/**
 * A redirect carrying a code that DIB does not know: the exchange is refused, the sign-in screen
 * shows the error and no account is stored.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class SignInWrongCodeTest extends StandInRun {

    @Test
    public void wrongCodeIsRefusedAndTheErrorShown() throws Exception {
        screens.launch();
        step("ok", () -> on(MainActivity.class));
        step("signin", () -> on(DibSignInActivity.class));
        step("wrongcode", () -> shown().contains("An error has occurred. (400)"));

        assertTrue(on(DibSignInActivity.class) && shown().contains("An error has occurred. (400)"));
        // StandInRun.storedAccounts reads the stored accounts from account.txt in the app's files
        // directory, so its absence means the refused exchange stored nothing.
        assertFalse(new File(RuntimeEnvironment.getApplication().getFilesDir(), "account.txt").exists());
    }
}
