package app.cache.store;

/**
 * Entry held by a store.
 */
public interface StoredEntry
{
}
