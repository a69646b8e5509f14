package app.event.api;

/**
 * JSON convertible event with a set of properties.
 */
public interface Event extends JsonConvertible
{
    /**
     * Returns the event's properties, a string map that also converts to JSON.
     */
    EventProperties getProperties();
    
    /**
     * Sets whether the event is anonymized.
     * @param value the new state
     */
    void setAnonymized(boolean value);
}
