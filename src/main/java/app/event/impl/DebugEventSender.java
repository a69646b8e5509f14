/*
 * Logs each event's JSON at debug level, then hands the same list to the HTTP sender, so logging
 * never changes what is sent.
 */
package app.event.impl;

import android.util.Log;

import app.event.api.Event;
import app.event.api.SendException;
import app.telemetry.util.ExceptionText;

import java.util.List;
import java.util.UUID;

import org.json.JSONException;

/**
 * {@link HttpEventSender} which also logs every event it is
 * given before sending them, for the debug pass.
 */
public class DebugEventSender
    extends HttpEventSender
{
    private static final String TAG = DebugEventSender.class.getSimpleName();
    
    public DebugEventSender(UUID productToken, int retryCount)
    {
        super(productToken, retryCount);
    }
    
    @Override
    public void send(List<Event> events)
        throws SendException, InterruptedException
    {
        for (Event event : events)
        {
            // An event whose JSON cannot be built is only logged as a warning; the loop goes on
            // and that event stays in the list passed on below.
            try { Log.d(TAG, "event = " + event.getJson()); }
            catch (JSONException ex)
            {
                Log.w(TAG, ExceptionText.describe(ex));
            }
        }
        
        // Runs only after every event has been logged, and throws whatever the parent's send
        // throws.
        super.send(events);
    }
}
