/*
 * Checked exception whose only content is the cause it wraps.
 */
package app.event.api;

public class StorageReadException extends Exception
{
    private static final long serialVersionUID = 1L;
    
    public StorageReadException(Exception cause)
    {
        super(cause);
    }
}
