/*
 * Bounded FIFO event queue built on ArrayBlockingQueue. put makes room by discarding the oldest
 * event when the queue is full, and loadEvents drains up to a given count without waiting for new
 * events to arrive.
 */
package app.event.impl;

import android.util.Log;

import app.event.api.Event;
import app.event.api.EventQueue;
import app.telemetry.util.ExceptionText;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;

/**
 * Bounded in-memory event queue which drops its head when
 * full.
 */
public class MemoryEventQueue 
    extends ArrayBlockingQueue<Event>
    implements EventQueue
{
    private static final long serialVersionUID = 1L;
    private static final String TAG = MemoryEventQueue.class.getSimpleName();
    
    public MemoryEventQueue(int capacity)
    {
        super(capacity);
    }
    
    @Override
    public List<Event> loadEvents(int count) throws InterruptedException
    {
        List<Event> newEvents = new ArrayList<>();
        // isEmpty is checked before each take, so a single consumer never blocks here; a count of
        // 0 or less returns an empty list.
        while (!isEmpty() && (newEvents.size() < count))
        {
            newEvents.add(take());
        }
        return newEvents;
    }
    
    @Override
    public void put(Event event) throws InterruptedException 
    {
        // At capacity 1000 with 1000 events held, the head is removed so that the new event fits;
        // a failed remove is only logged.
        if (remainingCapacity() == 0)
        {
            try { remove(); }
            catch (Exception ignored) 
            {
                Log.d(TAG, "failed attempt to drop event queue head");
                Log.d(TAG, ExceptionText.describe(ignored));
            }
        }
        
        super.put(event);
    }
}
