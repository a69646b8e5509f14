/*
 * Checked exception that carries no message or cause, only its type.
 */
package app.event.api;

public class SendException extends Exception
{
    private static final long serialVersionUID = 1L;
    
    public SendException()
    {
        super();
    }
}
