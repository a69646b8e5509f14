package app.event.impl;

import java.util.UUID;

/**
 * File store whose directory is the given directory followed
 * by the session id.
 */
public class EventFileStore extends BaseFileStore
{    
    public EventFileStore(
        UUID sessionId, String directory)
    {
        // Session id is appended directly, with no separator added.
        super(directory + sessionId.toString());
    }
}
