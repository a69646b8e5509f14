package app.event.impl;

import app.event.api.DiskStore;
import app.event.api.EventLogger;
import app.event.api.EventPersister;
import app.event.api.EventQueue;
import app.event.api.EventSender;

import java.util.Date;
import java.util.Map;
import java.util.UUID;

/**
 * {@link EventLogger} which delegates to {@link SessionBase}.
 */
public class DefaultEventLogger
    extends SessionBase implements EventLogger
{
    @Override public void logEvent(UUID session, Date date, String category, String action, String label, Map<String, String> properties)
    {
        // Plain events are recorded as custom features.
        logCustomFeature(session, date, category, action, label, properties);
    }

    @Override public void logTimedEvent(UUID session, Date date, String category, String action, String label, String duration, Map<String, String> properties)
    {
        // Timed events go to logConfig, with the duration passed as its extra argument.
        logConfig(session, date, category, action, label, duration, properties);
    }

    @Override public UUID startSession(UUID session, Date date, String category, String action, Map<String, String> properties)
    {
       return startSession2(session, date, category, action, properties);
    }

    @Override public void logChildEvent(UUID sessionId1, UUID sessionId2, Date date, String category, String action, Map<String, String> properties)
    {
        // Child events are recorded through endSession, with the child session id first.
        endSession(sessionId1, sessionId2, date, category, action, properties);
    }

    @Override public void logMetric(UUID session, Date date, String category, String action, String name, String value, String unit, Map<String, String> properties)
    {
        logFeatureChange(session, date, category, action, name, value, unit, properties);
    }
 
    @Override
    public void logError(UUID session, Date date, String category, String action, String label, String value, Map<String, String> properties) {

        logException(session, date, category, action, label, value, properties);

    }

    @Override
    public void logChildError(UUID sessionId1, UUID sessionId2, Date date, String category, String action, String label, Map<String, String> properties)
    {
        // Child errors are recorded through logFeatureExit, with the child session id first.
        logFeatureExit(sessionId1, sessionId2, date, category, action, label, properties);
    }

    @Override
    public UUID startTimer(UUID session, Date date, String category, String action, String value, Map<String, String> properties)
    {
        // Returns the id produced by logFeatureEnter.
        return logFeatureEnter(session, date, category, action, value, properties);
    }
    
    public DefaultEventLogger(EventQueue queue,
            EventSender sender, DiskStore diskStore,
            EventPersister persister, UUID productToken)
    {
        super(queue, sender, diskStore, persister, productToken);
    }
    
    /**
     * Creates a logger with an in-memory queue of 1000 events,
     * an HTTP sender with 3 attempts and file stores below the
     * app's data directory.
     *  
     * @param productToken the product authorization token
     */
    public DefaultEventLogger(UUID productToken)
    {
      // The product token is also the session id of both file stores and the sender's header
      // value. The queue holds 1000 events and drops the oldest when full. The sender makes three
      // attempts, waiting 2s and then 7s between them.
      this(
          new MemoryEventQueue(1000),
          new HttpEventSender(productToken, 3),
          new EventFileStore2(productToken, "/data/data/com.example.telemetryapp/files/"),
          new EventFileStore(productToken, "/data/data/com.example.telemetryapp/Storage_Java/"),
          productToken);
    }
    
}
