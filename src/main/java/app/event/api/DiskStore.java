package app.event.api;

import java.util.List;

/**
 * Interface for saving and restoring events to disk.
 */
public interface DiskStore
{
    /**
     * Attempts to load a set of {@code Events} from disk.
     * 
     * @return zero or more events
     * @throws StorageReadException if a problem occurs when 
     * reading from disk
     */
    List<Event> loadFromDisk() 
        throws StorageReadException;
    
    /**
     * Saves a set of {@code Events} to disk.
     * 
     * @param events the events to save
     * @throws StorageWriteException if a problem occurs when 
     * writing to disk
     */
    void saveToDisk(List<Event> events)
        throws StorageWriteException;
}
