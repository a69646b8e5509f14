/*
 * Shortens the StandInServer's token lifetime to 2 seconds, signs in, and sleeps 2.5 seconds so
 * the issued token has expired. It then takes the wait60 step, which passes only once the heat map
 * again shows the four SERVERS tiles.
 */
package com.raldaro.spotlightexpress.account;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

/**
 * The SC access token has expired when the main screen refreshes: the app renews it before the
 * request, which the services would refuse otherwise.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class TokenRenewalTest extends StandInRun {

    @Test
    public void expiredTokenIsRenewedBeforeTheNextRequest() throws Exception {
        // Set before signIn, so the token issued at sign-in already has the short lifetime.
        server.setTokenLifetimeSeconds(2);
        signIn();
        Thread.sleep(2500); // past the token's lifetime (the app renews it at half of that)
        step("wait60", () -> tiles().equals(SERVERS));
        assertEquals(SERVERS, tiles());
    }
}
