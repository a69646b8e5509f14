package app.event.impl;

import android.util.Log;

import app.event.api.DiskStore;
import app.event.api.Event;
import app.event.api.EventPersister;
import app.event.api.EventQueue;
import app.event.api.EventSender;
import app.event.api.SendException;
import app.event.api.StorageReadException;
import app.event.api.StorageWriteException;
import app.telemetry.util.ExceptionText;

import java.util.List;

/**
 * Runnable task which:
 * 
 * <ol>
 * <li>takes up to 100 events from the event queue and
 * loads the events stored on disk</li>
 * <li>hands the queued events to the persister</li>
 * <li>sends the queued and the stored events together</li>
 * <li>on a failed send, saves these events to disk</li>
 * </ol>
 */
public class EventConsumer implements Runnable
{   
    private static final String TAG = EventConsumer.class.getSimpleName();
    
    private final EventQueue queue;
    private final EventSender sender;
    private final DiskStore diskStore;
    private final EventPersister persister;

    public EventConsumer(
        EventQueue queue, EventSender sender,
        DiskStore diskStore, EventPersister persister)
    {
        this.queue = queue;
        this.sender = sender;
        this.diskStore = diskStore;
        this.persister = persister;
    }
    
    @Override
    public void run()
    {
        Log.d(TAG, "queue consumer started");
        List<Event> queuedEvents = null;
        
        try
        {
            // At most 100 events per run. Taken events have left the queue, so on a failed send, a
            // failed read of the stored events or an interrupt they are saved to disk.
            queuedEvents = queue.loadEvents(100);
            List<Event> diskEvents = diskStore.loadFromDisk();
            
            try
            {
                Log.d(TAG, "taken " + queuedEvents.size() + " events from queue");
                // Only queued events reach the persister, and before the disk events are appended,
                // so stored events are not persisted a second time.
                persister.persist(queuedEvents);
                Log.d(TAG, "taken " + diskEvents.size() + " events from disk");
                queuedEvents.addAll(diskEvents);
                
                // Nothing is sent when both the queue and the disk gave no events.
                if (!queuedEvents.isEmpty())
                    sender.send(queuedEvents);
            }
            catch (SendException ex)
            {
                Log.i(TAG, ExceptionText.describe(ex));
                Log.i(TAG, "sending events failed, storing events to disk");
                // Saves the queued and the disk events together, so everything loaded in this run
                // goes back to disk.
                diskStore.saveToDisk(queuedEvents);
            }
        }
        catch (StorageReadException ex)
        {
            Log.e(TAG, ExceptionText.describe(ex));
            try
            {
                diskStore.saveToDisk(queuedEvents);
            }
            catch (StorageWriteException ex_)
            {
                Log.e(TAG, ExceptionText.describe(ex_));
            }
        }
        catch (StorageWriteException ex)
        {
            Log.e(TAG, ExceptionText.describe(ex));
        }
        catch (InterruptedException ex)
        {
            // Null if the interrupt came while taking from the queue; otherwise the list may
            // already hold the disk events.
            if (queuedEvents != null)
            {
                try
                {
                    diskStore.saveToDisk(queuedEvents);
                }
                catch (StorageWriteException ex_)
                {
                    Log.e(TAG, ExceptionText.describe(ex_));
                }
            }
            
            Log.d(TAG, ExceptionText.describe(ex));
            // Restores the interrupt flag so the thread running this task still sees it.
            Thread.currentThread().interrupt();
        }
        
        Log.d(TAG, "queue consumer ended");
    }
}
