package com.raldaro.spotlightexpress.usage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.raldaro.spotlightexpress.application.SpotlightExpressApplication;

import app.event.impl.HttpEventSender;
import app.event.impl.LoopbackIngest;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;

/**
 * Record job through the app: the run's start (from onCreate), a screen timer and a crash report
 * reach the ingest stand-in as events with the same session, machine and user ids once
 * onTerminate ends the run.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
@ConscryptMode(ConscryptMode.Mode.OFF) // the loopback ingest runs on the JDK's TLS
public class UsageTrackerTest {

    @Test
    public void runScreenTimerAndCrashAreRecordedWithIds() throws Exception {
        LoopbackIngest ingest = new LoopbackIngest();
        URL endpoint = HttpEventSender.ENDPOINT;
        HttpEventSender.ENDPOINT = ingest.url();
        try {
            SpotlightExpressApplication app = (SpotlightExpressApplication) RuntimeEnvironment.getApplication();
            UsageTracker tracker = UsageTracker.getInstance();
            String screen = "Screen-" + UUID.randomUUID();
            tracker.stopTimer(tracker.startTimer(screen), screen);
            tracker.reportCrash("boom", "report");
            app.onTerminate(); // endEvent(appStartId), then endSession(true) sends at once

            List<String> seen = new ArrayList<>();
            JSONObject first = null;
            for (LoopbackIngest.Request request : ingest.await(1, 5000)) {
                for (int i = 0; i < request.events.length(); i++) {
                    JSONObject event = request.events.getJSONObject(i);
                    String type = event.getString("Type");
                    JSONObject values = event.getJSONObject("AddValues");
                    if (type.equals("Feature") && event.getString("Text").equals(screen))
                        seen.add(event.getString("Value") + (values.has("Duration") ? "+Duration" : ""));
                    else if (type.equals("Exception"))
                        seen.add(type + ":" + values.getString("ExceptionMessage"));
                    else if (type.equals("AppStart"))
                        seen.add(type + (values.has("OS Version") ? "+OS" : ""));
                    else
                        seen.add(type + (values.has("Duration") ? "+Duration" : ""));
                    if (first == null) first = event;
                    for (String id : new String[] {"SessionId", "MachineId", "UserHash"}) {
                        assertFalse(event.getString(id).isEmpty());
                        assertEquals(first.getString(id), event.getString(id));
                    }
                }
            }
            assertTrue(seen.toString(), seen.contains("AppStart+OS"));
            assertEquals(seen.toString(), "AppStop+Duration", seen.get(seen.size() - 1));
            assertTrue(seen.toString(), seen.containsAll(List.of("Enter", "Exit+Duration", "Exception:boom")));
        } finally {
            HttpEventSender.ENDPOINT = endpoint;
            ingest.stop();
        }
    }
}
