package app.event.api;

import java.util.Date;
import java.util.Map;
import java.util.UUID;

/**
 * Logger of application events.
 */
public interface EventLogger extends LoggerSettings
{
    /**
     * Logs an event.
     */
    public void logEvent(UUID session, Date date, String category, String action, String label, Map<String, String> properties);
    
    /**
     * Logs a timed event.
     */
    public void logTimedEvent(UUID session, Date date, String category, String action, String label, String duration, Map<String, String> properties);
    
    /**
     * Starts a session.
     * 
     * @return the session identifier
     */
    public UUID startSession(UUID session, Date date, String category, String action, Map<String, String> properties);
    
    /**
     * Logs an event that belongs to a parent session.
     */
    public void logChildEvent(UUID childSession, UUID parentSession, Date date, String category, String action, Map<String, String> properties);
    
    /**
     * Logs a metric.
     */
    public void logMetric(UUID session, Date date, String category, String action, String name, String value, String unit, Map<String, String> properties);
    
    /**
     * Logs an error.
     */
    public void logError(UUID session, Date date, String category, String action, String label, String value, Map<String, String> properties);
    
    /**
     * Logs an error that belongs to a parent session.
     */
    public void logChildError(UUID childSession, UUID parentSession, Date date, String category, String name, String value, Map<String, String> properties);
    
    /**
     * Starts a timer for an event.
     * 
     * @return the session id
     */
    public UUID startTimer(UUID session, Date date, String category, String action, String value, Map<String, String> properties);
    
    /**
     * Sets the current user id.
     * 
     * @param value the user id value
     */
    void setUserId(String value);
    
    /**
     * Sets the enabled property.
     */
    void setEnabled(boolean value);
    
    /**
     * Sets the debug-enabled property.
     */
    void setDebugEnabled(boolean value);
    
    /**
     * Sets the ready property; events are held back until the
     * logger is ready.
     */
    void setReady(boolean value);
    
    /**
     * Initializes the logger, starting the delivery of events.
     */
    void initialize();
}
