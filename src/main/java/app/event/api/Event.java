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
     * Sets the sent state of the event.
     * @param value the new state
     */
    void setSent(boolean value);
}
