package app.cache.store;

import app.cache.EntryKey;
import app.cache.OpenMode;

import java.io.Closeable;

/**
 * Closeable store of entries grouped by key.
 */
public interface EventStore extends Closeable
{
    /**
     * @return all keys of the store
     */
    Iterable<EntryKey> listKeys();

    /**
     * @param key the key to check
     * @return true if the store has entries for the given key
     */
    boolean contains(EntryKey key);

    /**
     * @param key the key whose entries are to be returned
     * @return the entries associated with {@code key}
     */
    Iterable<StoredEntry> load(EntryKey key);

    /**
     * @param key     the key of the entry
     * @param openAs  the data of the entry
     * @return the stored entry
     */
    StoredEntry open(EntryKey key, OpenMode openAs);

    /**
     * @param key the key whose time is to be returned
     * @return the last updated time of {@code key}
     */
    long lastModified(EntryKey key);

    /**
     * @param key         the stored key
     * @param updatedTime the new time to store
     */
    void setLastUpdated(EntryKey key, long updatedTime);

    /**
     * @param entries the entries to handle
     */
    void putAll(Iterable<StoredEntry> entries);

    /**
     * @param entries the entries to handle
     */
    void removeAll(Iterable<StoredEntry> entries);

    /**
     * @return a count reported by the store
     */
    int size();
}
