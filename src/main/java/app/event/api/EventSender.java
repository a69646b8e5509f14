package app.event.api;

import java.util.List;

/**
 * Sends events to a remote receiver.
 */
public interface EventSender
{    
    /**
     * Sends the given list of events.
     * 
     * @param events the events to send
     * @throws SendException if sending fails
     * @throws InterruptedException if the call is interrupted
     */
    void send(List<Event> events)
        throws SendException, InterruptedException;
}
