/*
 * Follows push-token registration with the notification hub through a signed-out launch, a sign-in
 * and a direct run of RegistrationIntentService. registrationOf() searches every registration the
 * hub holds for the given token, so each step uses a new token and earlier ones cannot answer for
 * it. Tags carry the user, and the checks compare them with StandInRun's ALICE.
 */
package com.raldaro.spotlightexpress.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;

import com.microsoft.windowsazure.messaging.NotificationHub;
import com.microsoft.windowsazure.messaging.Registration;
import com.raldaro.spotlightexpress.account.StandInRun;
import com.raldaro.spotlightexpress.activity.DibSignInActivity;
import com.raldaro.spotlightexpress.activity.GetStartedActivity;
import com.raldaro.spotlightexpress.activity.MainActivity;
import com.raldaro.spotlightexpress.service.RegistrationIntentService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

import java.util.Set;

/**
 * A new push token is registered with the notification hub under the signed-in user's name, by
 * FirebaseService and by RegistrationIntentService, and not at all while no one is signed in.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class TokenTest extends StandInRun {

    private static Registration registrationOf(String token) {
        // Returns the first registration whose PNS handle is the token, or null when none matches,
        // which is how the signed-out check passes.
        return NotificationHub.registrations().stream().filter(r -> r.getPNSHandle().equals(token)).findFirst().orElse(null);
    }

    @Test
    public void aNewTokenIsRegisteredUnderTheSignedInUsersName() throws Exception {
        screens.launch();
        step("ok", () -> on(MainActivity.class));
        step("token:fcm-token-1", () -> true);
        // Signed out, the token is not registered at all.
        assertNull(registrationOf("fcm-token-1"));

        step("signin", () -> on(DibSignInActivity.class));
        step("authorize", () -> on(GetStartedActivity.class));
        step("click:spotlight_cancel_button", () -> on(MainActivity.class));
        // The condition is the registration's appearance; the line after it checks that the user's
        // name is its only tag.
        step("token:fcm-token-2", () -> registrationOf("fcm-token-2") != null);
        assertEquals(Set.of(ALICE), registrationOf("fcm-token-2").getTags());

        // the token and name that the sign-in's token fetch hands to RegistrationIntentService
        Robolectric.buildIntentService(RegistrationIntentService.class,
                new Intent().putExtra("token", "fcm-token-3").putExtra("email", ALICE)).create().handleIntent();
        assertEquals(Set.of(ALICE), registrationOf("fcm-token-3").getTags());
    }
}
