package app.event.api;

import java.util.List;

/**
 * Queue of events waiting to be handled.
 */
public interface EventQueue
{    
    /**
     * Appends the event to the queue. If the queue is full,
     * then the queue head should be dropped and the put
     * performed.
     * 
     * @param event a new event to be added to the queue
     * @throws InterruptedException if the current thread is
     *         interrupted before a new event can be added
     */
    void put(Event event) throws InterruptedException;
    
    /**
     * Takes and returns up to {@code count} events from the
     * queue.
     *  
     * @param count the maximum number of queued entries to take
     * @return a list of queued entries, to a max. size of {@code count}
     * @throws InterruptedException if the current thread is
     *         interrupted while taking an event
     */
    List<Event> loadEvents(int count) throws InterruptedException;
}
