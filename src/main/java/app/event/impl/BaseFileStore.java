/*
 * Writes a batch of events, each turned into its JSON string, to a per-day file under the base
 * directory, and creates the day's folder first when it is missing. persist is synchronized, so
 * concurrent callers write one after another, and any failure comes back as StorageWriteException.
 */
package app.event.impl;

import app.event.api.Event;
import app.event.api.EventPersister;
import app.event.api.StorageWriteException;
import app.telemetry.util.DateFormats;
import app.telemetry.util.FileUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;

/**
 * Persister which writes events as JSON strings to a dated
 * file below {@link #directory}, while enabled.
 */
public abstract class BaseFileStore
    implements EventPersister
{
    protected String directory;
    private boolean enabled = true;
    
    public BaseFileStore(String directory)
    {
        this.directory = directory;
    }
    
    private static List<String> toJsonStrings(List<Event> events)
        throws JSONException
    {
        List<String> result = new ArrayList<>();
        for (Event event : events)
        {
            result.add(event.getJson().toString());
        }
        
        return result;
    }
    
    @Override
    public synchronized void persist(List<Event> events)
        throws StorageWriteException
    {
        // When disabled, the batch is dropped without writing and without an exception.
        if (!enabled)
            return;
        
        try
        {
            Date now = new Date();
            String utcDay = DateFormats.dayFormatUtc.format(now);
            String dayTag = DateFormats.dayFormat.format(now);
            
            // The day is joined to directory by plain concatenation; the file goes into the
            // day's folder.
            String dayDirectory = directory + dayTag;
            // For example, directory "d/" with day strings "X" and "Y" gives folder "d/X" and file
            // "d/X/Y.json".
            String filePath = dayDirectory + "/" + utcDay + ".json";

            if (!FileUtils.fileExists(dayDirectory))
                FileUtils.createDirectory(dayDirectory);

            FileUtils.writeLines(filePath, toJsonStrings(events));
        }
        catch (Exception ex)
        {
            // Catching Exception also turns JSON conversion errors and runtime failures into
            // StorageWriteException.
            throw new StorageWriteException(ex);
        }
    }
}
