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
       return beginSession(session, date, category, action, properties);
    }

    @Override public void logChildEvent(UUID childSession, UUID parentSession, Date date, String category, String action, Map<String, String> properties)
    {
        // Child events are recorded through endSession, with the child session id first.
        endSession(childSession, parentSession, date, category, action, properties);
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
    public void logChildError(UUID childSession, UUID parentSession, Date date, String category, String action, String label, Map<String, String> properties)
    {
        // Child errors are recorded through logFeatureExit, with the child session id first.
        logFeatureExit(childSession, parentSession, date, category, action, label, properties);
    }

    @Override
    public UUID startTimer(UUID session, Date date, String category, String action, String value, Map<String, String> properties)
    {
        // Returns the id produced by logFeatureEnter.
        return logFeatureEnter(session, date, category, action, value, properties);
    }

    @Override public void setEnabled(boolean enabled)
    {
        // While enabled, events that come before the logger is ready are held back; while
        // disabled they are dropped.
        setCacheEnabled(enabled);
    }

    @Override public void setReady(boolean ready)
    {
        // Events reach the queue only while ready, i.e. not opted out.
        setOptOut(!ready);
    }

    @Override public void initialize()
    {
        // Starts the consumer that sends queued and stored events.
        flush();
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
     * app's files directory.
     *  
     * @param productToken the product authorization token
     * @param directory the app's files directory, ending with a separator
     */
    public DefaultEventLogger(UUID productToken, String directory)
    {
      // The product token is also the session id of both file stores and the sender's header
      // value. The queue holds 1000 events and drops the oldest when full. The sender makes three
      // attempts, waiting 2s and then 7s between them.
      this(
          new MemoryEventQueue(1000),
          new HttpEventSender(productToken, 3),
          new EventFileCache(productToken, directory),
          new EventFileStore(productToken, directory + "Storage_Java/"),
          productToken);
    }
    
}
