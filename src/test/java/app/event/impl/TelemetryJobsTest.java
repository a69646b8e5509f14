/*
 * Each test gets a fresh LoopbackIngest and points the static HttpEventSender.ENDPOINT at it;
 * tearDown restores the earlier URL so other tests see it unchanged. Loggers keep their files in
 * the per-test TemporaryFolder, and two loggers made with the same token and directory act as two
 * runs of the app that share that store. start repeats the app's start sequence, and events
 * flattens the received batches into one list in arrival order.
 */
package app.event.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Application;

import app.telemetry.util.DateFormats;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.stream.Stream;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;

/**
 * Send and store-offline jobs, driving DefaultEventLogger the way UsageTracker does. The plain
 * Application keeps the app's own start-up (and its UsageTracker) out of these runs.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = Application.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // the loopback ingest runs on the JDK's TLS
public class TelemetryJobsTest {

    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    private LoopbackIngest ingest;
    private URL endpoint;

    @Before
    public void setUp() throws Exception {
        ingest = new LoopbackIngest();
        // Saved before the overwrite because ENDPOINT is static and would otherwise stay pointed
        // at a stopped server.
        endpoint = HttpEventSender.ENDPOINT;
        HttpEventSender.ENDPOINT = ingest.url();
    }

    @After
    public void tearDown() {
        HttpEventSender.ENDPOINT = endpoint;
        ingest.stop();
    }

    // as UsageTracker.run() starts the logger, with a short interval instead of 31 s
    private static void start(DefaultEventLogger logger) {
        // The calls keep the app's order; only the interval passed to setTimeout differs.
        logger.setReady(false);
        logger.setTimeout(100);
        logger.initialize();
        logger.setReady(true);
    }

    static List<JSONObject> events(List<LoopbackIngest.Request> requests) throws Exception {
        List<JSONObject> events = new ArrayList<>();
        // Goes through the requests in arrival order, then the events within each array, so index
        // 0 is the first event of the first accepted request.
        for (LoopbackIngest.Request request : requests)
            for (int i = 0; i < request.events.length(); i++)
                events.add(request.events.getJSONObject(i));
        return events;
    }

    @Test
    public void startedConsumerPutsEachEventOnceWithProductToken() throws Exception {
        UUID token = UUID.randomUUID();
        // The trailing slash matters: later tests build the event folder as dir + token.
        DefaultEventLogger logger = new DefaultEventLogger(token, tmp.getRoot() + "/");
        start(logger);

        UUID run = logger.startSession(token, new Date(), "pkg", "edition", null);
        logger.logChildEvent(token, run, new Date(), "pkg", "edition", null);
        // The result is not used; this line only waits, up to 5 s, for the first accepted request.
        ingest.await(1, 5000);
        Thread.sleep(500); // later passes must not send them again
        logger.setDebug(false); // stops the consumer

        // A timeout of 0 takes the list as it stands after the consumer has stopped.
        List<LoopbackIngest.Request> requests = ingest.await(1, 0);
        for (LoopbackIngest.Request request : requests) {
            assertEquals("PUT", request.method);
            assertEquals(token.toString(), request.token);
        }
        List<JSONObject> events = events(requests);
        // Exactly two events over all requests shows that neither was sent twice, however they
        // were split into requests.
        assertEquals(2, events.size());
        assertEquals("AppStart", events.get(0).getString("Type"));
        assertEquals("AppStop", events.get(1).getString("Type"));
    }

    @Test
    public void unsentEventsStayOnDiskAndALaterRunSendsThem() throws Exception {
        UUID token = UUID.randomUUID();
        String dir = tmp.getRoot() + "/";
        // A fixed time, so the Time of the event read back from disk can be compared exactly.
        Date crashTime = new Date(1700000000123L);

        HttpEventSender.ENDPOINT = new URL("https://127.0.0.1:1/events"); // nothing listens there
        DefaultEventLogger first = new DefaultEventLogger(token, dir);
        first.setReady(true);
        first.logError(token, crashTime, "boom", "report", "pkg", "edition", null);
        first.setDebug(true); // UsageTracker.endSession(true): one attempt, then to disk
        // A single file under dir + token holds the unsent events.
        assertEquals(1, new File(dir + token).list().length);

        HttpEventSender.ENDPOINT = ingest.url();
        // Same token and same directory: this logger acts as the next run of the app.
        DefaultEventLogger later = new DefaultEventLogger(token, dir);
        later.setReady(true);
        later.startSession(token, new Date(), "pkg", "edition", null);
        // startSession comes before initialize; the assertions expect the new AppStart first and
        // the event read from disk after it.
        later.initialize();
        List<JSONObject> events = events(ingest.await(1, 5000));
        later.setDebug(false);

        assertEquals(2, events.size());
        JSONObject start = events.get(0), crash = events.get(1);
        assertEquals("AppStart", start.getString("Type"));
        assertEquals("Exception", crash.getString("Type"));
        assertEquals("boom", crash.getJSONObject("AddValues").getString("ExceptionMessage"));
        assertEquals(DateFormats.formatTimestamp(crashTime), crash.getString("Time"));
        // machine and user ids come back from their files; each run has its own session
        assertEquals(crash.getString("MachineId"), start.getString("MachineId"));
        assertEquals(crash.getString("UserHash"), start.getString("UserHash"));
        assertNotEquals(crash.getString("SessionId"), start.getString("SessionId"));
        // Once sent, the stored file is gone from dir + token.
        assertEquals(0, new File(dir + token).list().length);
    }

    @Test
    public void eachRunKeepsItsQueuedEventsInTheDayFile() throws Exception {
        UUID token = UUID.randomUUID();
        DefaultEventLogger logger = new DefaultEventLogger(token, tmp.getRoot() + "/");
        logger.setReady(true);
        logger.logError(token, new Date(), "boom", "report", "pkg", "edition", null);
        logger.setDebug(true); // one run: the persister keeps the queued events, then they are sent

        // The persister's folder is Storage_Java under the root, with one subfolder per day
        // holding the files.
        Path folder = tmp.getRoot().toPath().resolve("Storage_Java");
        Path file;
        try (Stream<Path> files = Files.walk(folder)) {
            // get throws if no file was written, which fails the test at this point.
            file = files.filter(Files::isRegularFile).findFirst().get();
        }
        assertEquals(folder, file.getParent().getParent()); // in the folder of its day
        List<String> lines = Files.readAllLines(file);
        // One line per queued event, each line a JSON object.
        assertEquals(1, lines.size());
        assertEquals("boom", new JSONObject(lines.get(0)).getJSONObject("AddValues").getString("ExceptionMessage"));
    }

    @Test
    public void eventsTakenWhenAStoredFileIsDamagedAreSentByALaterRun() throws Exception {
        UUID token = UUID.randomUUID();
        String dir = tmp.getRoot() + "/";
        new File(dir + token).mkdirs();
        // A file that cannot be parsed, placed where the stored events are read from.
        Files.write(new File(dir + token, "damaged.json").toPath(), List.of("{not json"));

        DefaultEventLogger logger = new DefaultEventLogger(token, dir);
        logger.setReady(true);
        logger.logError(token, new Date(), "boom", "report", "pkg", "edition", null);
        logger.setDebug(true); // a run whose read of the damaged file fails
        logger.setDebug(true); // a later run

        List<JSONObject> events = events(ingest.await(1, 5000));
        // Only the logged event arrives: nothing comes from the damaged file, and the event is not
        // sent twice.
        assertEquals(1, events.size());
        assertEquals("boom", events.get(0).getJSONObject("AddValues").getString("ExceptionMessage"));
    }
}
