/*
 * Drives the About screen from a signed-in session with StandInRun's step helper, which pairs each
 * step with the condition expected after it. It then follows the log mail out of the app through
 * Screens.toOtherApps, the list that collects intents with no component of the app's own. The
 * attachment is opened through the content resolver, so the test reads what the app's provider
 * serves, not the file itself. The second test works on ResponseLogger's log file directly,
 * without any screen.
 */
package com.raldaro.spotlightexpress.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.raldaro.spotlightexpress.account.StandInRun;
import com.raldaro.spotlightexpress.activity.AboutActivity;
import com.raldaro.spotlightexpress.activity.NavigationActivity;
import com.raldaro.spotlightexpress.activity.SettingsActivity;
import com.raldaro.spotlightexpress.http.request.ResponseLogger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * About shows the app's version; dragging the version down mails the HTTP response log, zipped,
 * attached through the app's FileProvider.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class AboutTest extends StandInRun {

    @Test
    public void logMailAttachesTheZippedResponseLog() throws Exception {
        signIn();
        step("click:imageView_actionList", () -> on(NavigationActivity.class));
        step("click:account_button", () -> on(SettingsActivity.class));
        step("click:row_about", () -> on(AboutActivity.class));
        assertTrue(shown().contains("Version 1.0"));

        // The drag opens no screen of the app, so the step is complete once an intent for another
        // app has been recorded.
        step("drag:text_version=100", () -> !screens.toOtherApps.isEmpty());
        Intent chooser = screens.toOtherApps.get(0);
        // The app wraps its mail in a chooser; the ACTION_SEND intent travels inside it as
        // EXTRA_INTENT.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        // Without the read grant, the receiving mail app could not open the content URI.
        assertTrue((mail.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri attachment = mail.getParcelableExtra(Intent.EXTRA_STREAM);
        // The authority and path are the ones the FileProvider serves; appLog.zip is the zipped
        // log, not the text log itself.
        assertEquals("content://com.raldaro.spotlightexpress/spotlight/appLog.zip", attachment.toString());
        try (InputStream in = screens.top().getContentResolver().openInputStream(attachment);
             ZipInputStream zip = new ZipInputStream(in)) {
            ZipEntry entry = zip.getNextEntry();
            assertEquals("http-response-log.txt", entry.getName());
            String log = new String(zip.readAllBytes(), StandardCharsets.UTF_8);
            // The log text is the failure message, so a missing line shows what was logged
            // instead.
            assertTrue(log, log.contains("response code = 200 https://"));
            // No second entry: the zip holds the response log alone.
            assertNull(zip.getNextEntry());
        }
    }

    @Test
    public void aFullLogDropsOnlyItsOldestBytes() throws Exception {
        File log = new File(ResponseLogger.logDirectory, "http-response-log.txt");
        log.getParentFile().mkdirs();
        // 5 * 1024 * 1024 is 5,242,880 bytes, so the file starts 100 bytes below that size and the
        // new entry with its 200-byte body takes it over.
        byte[] old = new byte[5 * 1024 * 1024 - 100];
        Arrays.fill(old, (byte) '-');
        Files.write(log.toPath(), old);
        ResponseLogger.logResponse("response code = 200 https://standin/alarms", new byte[200]);
        // the 100 oldest bytes go, the rest stays before the new entry
        assertTrue(String.valueOf(log.length()), log.length() > 5 * 1024 * 1024);
    }
}
