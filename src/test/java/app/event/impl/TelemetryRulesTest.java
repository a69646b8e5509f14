/*
 * Tests single rules in isolation: the bound of MemoryEventQueue, the opt-out of
 * DefaultEventLogger, the delayed retry of HttpEventSender, the page and file limits of
 * EventFileCache, and ShellUtils reading long output. Only the retry test starts a LoopbackIngest;
 * it swaps the static ENDPOINT itself and restores it in finally.
 */
package app.event.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import app.event.ProductEvent;
import app.event.api.Event;
import app.event.api.EventType;
import app.telemetry.util.ShellUtils;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;

/**
 * Rules the telemetry jobs rest on: the queue bound, the sender's retries and the store's limits.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = Application.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // the loopback ingest runs on the JDK's TLS
public class TelemetryRulesTest {

    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    private static Event event(int n) {
        return new ProductEvent(null, UUID.randomUUID(), EventType.Feature, new Date(), "feature" + n, "",
                UUID.randomUUID(), UUID.randomUUID(), "user", new OptionalValues());
    }

    @Test
    public void fullQueueDropsItsOldestEvent() throws Exception {
        // With a capacity of 2, putting c drops a, and loadEvents(10) returns the two that are
        // left, oldest first.
        MemoryEventQueue queue = new MemoryEventQueue(2);
        Event a = event(1), b = event(2), c = event(3);
        queue.put(a);
        queue.put(b);
        queue.put(c);
        assertEquals(Arrays.asList(b, c), queue.loadEvents(10));
    }

    @Test
    public void optedOutLoggerQueuesNoEvents() throws Exception {
        UUID token = UUID.randomUUID();
        MemoryEventQueue queue = new MemoryEventQueue(10);
        // Passing the queue in lets the test read it directly.
        DefaultEventLogger logger = new DefaultEventLogger(queue, new HttpEventSender(token, 1),
                new EventFileCache(token, tmp.getRoot() + "/"), new EventFileStore(token, tmp.getRoot() + "/"), token);
        logger.setOptOut(true);
        logger.startSession(token, new Date(), "pkg", "edition", null);
        assertTrue(queue.loadEvents(10).isEmpty());
    }

    @Test
    public void failedAttemptIsRetriedAfterBackoff() throws Exception {
        LoopbackIngest ingest = new LoopbackIngest();
        URL endpoint = HttpEventSender.ENDPOINT;
        HttpEventSender.ENDPOINT = ingest.url();
        try {
            // Only the first attempt gets 500; the next one finds the queue empty and is answered
            // with 200.
            ingest.answer(500);
            long start = System.currentTimeMillis();
            new HttpEventSender(UUID.randomUUID(), 3).send(Collections.singletonList(event(1)));

            // At least 2000 ms passed, so the retry waited before its second attempt.
            assertTrue(System.currentTimeMillis() - start >= 2000);
            // The failed attempt is counted but not kept, so the single kept request is the retry
            // with its one event.
            assertEquals(2, ingest.attempts());
            assertEquals(1, ingest.await(1, 0).get(0).events.length());
        } finally {
            HttpEventSender.ENDPOINT = endpoint;
            ingest.stop();
        }
    }

    @Test
    public void storeKeepsAtMost100EventsPerFileAnd100Files() throws Exception {
        EventFileCache store = new EventFileCache(UUID.randomUUID(), tmp.getRoot() + "/");
        List<Event> events = new ArrayList<>();
        for (int i = 0; i < 10001; i++) events.add(event(i));
        // 10001 events make 100 pages of 100 and one page of 1; with 100 files allowed, one full
        // page is dropped, leaving 10001 - 100 = 9901.
        store.saveToDisk(events); // 101 pages: the oldest full file makes way for the last one

        int total = 0;
        // Reads until a load comes back empty; each load must hold 100 events at most.
        for (List<Event> loaded = store.loadFromDisk(); !loaded.isEmpty(); loaded = store.loadFromDisk()) {
            assertTrue(loaded.size() <= 100);
            total += loaded.size();
        }
        assertEquals(9901, total);
    }

    @Test(timeout = 30000)
    public void commandOutputBeyondThePipeBufferIsReadWhole() throws Exception {
        // 588895 bytes, more than the pipe holds while nobody reads it
        assertEquals(588895, ShellUtils.runCommand("seq 100000").length());
    }
}
