/*
 * Swaps HttpEventSender's static ENDPOINT for a local loopback ingest before the class runs and
 * restores it afterwards, so everything the app sends during the test goes to that ingest. The
 * test drives the tracker through a screen timer, a crash report and onTerminate. It then polls
 * the ingest until five expected event labels have arrived. received() turns each event into a
 * short label and checks along the way that all events share one non-empty session, machine and
 * user id.
 */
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
import org.junit.AfterClass;
import org.junit.BeforeClass;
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

    private static LoopbackIngest ingest;
    private static URL endpoint;

    // before the app is created, as its start-up already sends
    @BeforeClass
    public static void startIngest() throws Exception {
        ingest = new LoopbackIngest();
        endpoint = HttpEventSender.ENDPOINT;
        HttpEventSender.ENDPOINT = ingest.url();
    }

    @AfterClass
    public static void stopIngest() {
        HttpEventSender.ENDPOINT = endpoint;
        ingest.stop();
    }

    // each event as type and the detail this test checks, e.g. "Exit+Duration"
    private static List<String> received(String screen) throws Exception {
        List<String> seen = new ArrayList<>();
        JSONObject first = null;
        for (LoopbackIngest.Request request : ingest.await(0, 0)) {
            for (int i = 0; i < request.events.length(); i++) {
                JSONObject event = request.events.getJSONObject(i);
                JSONObject values = event.getJSONObject("AddValues");
                String type = event.getString("Type");
                // Only Feature events whose Text is this test's screen are labelled by their
                // Value, so the timer's events become Enter and Exit. Feature events for any other
                // screen keep the plain label Feature.
                if (type.equals("Feature") && event.getString("Text").equals(screen))
                    type = event.getString("Value");
                else if (type.equals("Exception"))
                    type += ":" + values.getString("ExceptionMessage");
                // Example: an Exception event whose AddValues hold ExceptionMessage "boom" and OS
                // Version but no Duration becomes "Exception:boom+OS".
                seen.add(type + (values.has("Duration") ? "+Duration" : "") + (values.has("OS Version") ? "+OS" : ""));
                // The first event read is the reference for the id checks. Every later event,
                // across all requests, must match it, so a mismatched id fails at once inside a
                // poll instead of waiting for the timeout.
                if (first == null) first = event;
                for (String id : new String[] {"SessionId", "MachineId", "UserHash"}) {
                    assertFalse(event.getString(id).isEmpty());
                    assertEquals(first.getString(id), event.getString(id));
                }
            }
        }
        return seen;
    }

    @Test
    public void runScreenTimerAndCrashAreRecordedWithIds() throws Exception {
        SpotlightExpressApplication app = (SpotlightExpressApplication) RuntimeEnvironment.getApplication();
        UsageTracker tracker = UsageTracker.getInstance();
        Thread.sleep(1000); // UsageTracker.run() makes telemetry ready on its own thread
        // A random name keeps this run's timer events apart from any others, because received()
        // relabels only the events whose Text equals it.
        String screen = "Screen-" + UUID.randomUUID();
        // The value returned by startTimer is handed straight to stopTimer, which pairs the Exit
        // with this Enter.
        tracker.stopTimer(tracker.startTimer(screen), screen);
        tracker.reportCrash("boom", "report");
        app.onTerminate(); // endEvent(appStartId), then endSession(true) sends at once (Robolectric ends with it too)

        // Expected sources: AppStart from onCreate, Enter and Exit from the timer, Exception from
        // reportCrash, and AppStop with a Duration from onTerminate. containsAll ignores order and
        // any extra events.
        List<String> expected = List.of("AppStart+OS", "Enter+OS", "Exit+Duration+OS", "Exception:boom+OS",
                "AppStop+Duration+OS");
        List<String> seen = received(screen);
        // Sending happens off the test thread, so this polls every 100 ms for up to 10 s and
        // re-reads all received events each round. If time runs out, the assertion message prints
        // what did arrive.
        for (long end = System.currentTimeMillis() + 10000; !seen.containsAll(expected)
                && System.currentTimeMillis() < end; seen = received(screen))
            Thread.sleep(100);
        assertTrue(seen.toString(), seen.containsAll(expected));
    }
}
