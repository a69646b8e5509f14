package app.cache;

/**
 * Key under which a store groups its entries.
 */
public interface EntryKey
{
}
