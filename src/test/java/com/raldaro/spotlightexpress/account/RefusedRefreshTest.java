/*
 * Signs in with a 2-second token lifetime, then restarts the server on the same port so it
 * remembers no earlier token. The test then waits until the app, on renewing the token, lands on
 * the DIB sign-in screen.
 */
package com.raldaro.spotlightexpress.account;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.raldaro.spotlightexpress.R;
import com.raldaro.spotlightexpress.activity.DibSignInActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

import standin.StandInServer;

/**
 * The services no longer know the session's tokens when the app renews its expired SC token: the
 * refresh is refused at AZP, then at DIB, and the app sends the user to sign in again.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class RefusedRefreshTest extends StandInRun {

    @Test
    public void refusedRefreshSendsTheUserToSignInAgain() throws Exception {
        // Set before signIn so the tokens the server issues carry the short lifetime.
        server.setTokenLifetimeSeconds(2);
        signIn();
        // A stand-in started again on the same port knows none of the tokens issued before.
        int port = server.port();
        server.stop();
        server = new StandInServer().start(port, WORK);
        Thread.sleep(1500); // past half the token's lifetime: the app renews it before its next request
        step("wait60", () -> on(DibSignInActivity.class));
        assertTrue(on(DibSignInActivity.class));
        // The sign-in page is loaded with ALICE's address appended as the email parameter.
        assertTrue(shadowOf((WebView) screens.top().findViewById(R.id.webView)).getLastLoadedUrl().endsWith("&email=" + ALICE));
    }
}
