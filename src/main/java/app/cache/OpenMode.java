package app.cache;

/**
 * Data with which an entry is opened in a store.
 */
public interface OpenMode
{
}
