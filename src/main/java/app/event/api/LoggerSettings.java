package app.event.api;

/**
 * Settings of an event logger.
 */
public interface LoggerSettings
{
    /**
     * Sets the debug property.
     */
    void setDebug(boolean value);
    
    /**
     * Sets the time-out value.
     * 
     * @param value the time-out value
     */
    void setTimeout(long value);
    
    /**
     * Sets the opt-out property.
     */
    void setOptOut(boolean value);
    
    /**
     * Sets the cache-enabled property.
     */
    void setCacheEnabled(boolean value);
    
    /**
     * Flushes the logger.
     */
    void flush();
}
