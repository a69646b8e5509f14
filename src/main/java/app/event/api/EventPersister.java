package app.event.api;

import java.util.List;

/**
 * Interface for persisting events.
 */
public interface EventPersister
{    
    /**
     * Persists a set of {@code Events}.
     * 
     * @param events the events to persist
     * @throws StorageWriteException if a problem occurs when 
     * writing
     */
    void persist(List<Event> events)
        throws StorageWriteException;
}
