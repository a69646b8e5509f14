package app.event.api;

import java.util.Map;

/**
 * Event properties as a string map that converts to JSON.
 */
public interface EventProperties extends Map<String, String>, JsonConvertible
{
    /**
     * Adds an event name-value pair.
     * @param key the property key
     * @param value the property value
     */
    void add(String key, String value);
}
