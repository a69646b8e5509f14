package app.event.impl;

import app.event.api.EventLogger;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public abstract class SessionRegistry {

	public static Map<UUID, EventLogger> sessions = new HashMap<UUID, EventLogger>();

    /**
     * Created on first request and reused for every later call with the same appId. A null appId
     * is stored like any other key. directory is the app's files directory, where the logger
     * stores events; a later call's directory is not used.
     */
    public static EventLogger getSession(UUID appId, String directory) {
        EventLogger session = sessions.get(appId);
        if (session == null) {
			session = new DefaultEventLogger(appId, directory);
			sessions.put(appId, session);
		}
		return session;
	}

}
