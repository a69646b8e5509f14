package com.raldaro.spotlightexpress;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.raldaro.spotlightexpress.application.SpotlightExpressApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Robolectric creates the Application that the manifest names, as Android would.
 */
@RunWith(RobolectricTestRunner.class)
public class ApplicationTest {

    @Test
    public void manifestApplicationIsCreated() {
        Object app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof SpotlightExpressApplication);
        assertSame(app, SpotlightExpressApplication.getInstance());
    }
}
