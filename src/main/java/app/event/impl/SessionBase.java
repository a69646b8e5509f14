package app.event.impl;

import android.util.Log;

import app.event.ProductEvent;
import app.event.api.Event;
import app.event.api.EventPersister;
import app.event.api.EventProperties;
import app.event.api.EventQueue;
import app.event.api.EventSender;
import app.event.api.EventType;
import app.event.api.DiskStore;
import app.event.api.FeatureAction;
import app.event.api.LoggerSettings;
import app.event.api.StorageWriteException;
import app.telemetry.util.ExceptionText;
import app.telemetry.util.FileUtils;
import app.event.impl.util.IdCodec;
import app.telemetry.util.ShellUtils;

import java.io.File;
import java.io.IOException;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Builds events stamped with the app, session, machine and user ids, holds them in pendingEvents
 * and hands them to the EventQueue. A background consumer drains the queue once flush or
 * setTimeout starts it.
 */
public abstract class SessionBase implements LoggerSettings {

	private static final String logTag = "g";

	/**
	 * Shared by all instances. An entry is removed only when its elapsed time is read, so a state
	 * that is never read stays in the map.
	 */
	private static Map<UUID, Long> uuidStartTimes = new HashMap<UUID, Long>();

	private ScheduledExecutorService executor;
	private ScheduledFuture<?> queueTask;
	private List<Event> pendingEvents;


	// setting flags
	private boolean cacheEnabled;
	private boolean queueEnabled;
	private long queueIntervalMs;
	private boolean debugMode;

	// receives and enqueues events
	private EventQueue eventQueue;

	// delivers events
	private EventSender eventSender;

	// reads/writes events from/to disk
	private DiskStore eventCache;

	private EventPersister eventPersister;

	// identifiers for the current session
	protected UUID appId;
	protected UUID sessionId;
	protected UUID machineId;
	protected String userId;

	/**
	 * Each instance gets a new sessionId, while machine and user ids come from files and are
	 * reused across sessions. The queue starts disabled, so events collect in pendingEvents until
	 * queueEnabled is set.
	 */
	protected SessionBase(EventQueue eventQueue, EventSender eventSender,  DiskStore eventCache, EventPersister eventPersister, UUID appId) {
		// This is List to hold cache events
		this.pendingEvents = new ArrayList<Event>();

		// This is to enable the cache list
		this.cacheEnabled = true;

		// This is to disable the queue. By default its disable
		this.queueEnabled = false;

		// but set the poll for 30 second interval
		this.queueIntervalMs = 30L * 1000L;  // default = 30 second

		this.debugMode = false;

		// store the application GUID
		this.appId = appId;

		// generate the current session guid
		this.sessionId = UUID.randomUUID();


		// load GUID for current machine
		this.machineId = this.loadMachineId();

		// load GUID for current user
		this.userId = this.loadUserId();

		// collaborators for queueing, delivery and persistence
		this.eventQueue = eventQueue;
		this.eventSender = eventSender;
		this.eventCache = eventCache;
		this.eventPersister = eventPersister;

    }

	/*
	This function is used to load the user Id. First read from the cache to check from the the
	file userid.dat is available or not. if it is then get the id from it. If not then
	get it using the shellutils class and store it.

	 */
	private String loadUserId() {
		// The stored id is reused only if its first line passes IdCodec.isValid. Otherwise, or on
		// a read error, an id is taken from the OS and the file is rewritten.
		String userId;

		if (FileUtils.fileExists("/data/data/com.raldaro.spotlightexpress/Data/userid.dat")) {
			try {
				return readIdFile("/data/data/com.raldaro.spotlightexpress/Data/userid.dat");
			} catch (IOException e) {
				Log.e(logTag, ExceptionText.describe(e));
			}
		}

		try {
			if (ShellUtils.isWindows()) {
				userId = ShellUtils.currentUserSid();
				Log.d(logTag, "Windows detected, user ID = " + userId);
			} else if (ShellUtils.isMac() || ShellUtils.isLinux()) {
				userId = ShellUtils.currentUserId();
				Log.d(logTag, "MacOS / Unix detected, user ID = " + userId);
			} else {
				// fallback to username having to do with operating system user
				userId = System.getProperty("user.name");
				Log.w(logTag, "OS type not detected, user ID = " + userId);
			}
		} catch (ShellUtils.ShellException e) {
			// fallback to username having to do with operating system user
			userId = System.getProperty("user.name");
			Log.e(logTag, ExceptionText.describe(e));
		}

		// Only the normalized value is written and returned.
		userId = IdCodec.normalize(userId);
		try {
			writeIdFile("/data/data/com.raldaro.spotlightexpress/Data/userid.dat", userId);
		} catch (IOException e) {
			Log.e(logTag, ExceptionText.describe(e));
		}

		return userId;
	}

	/*
	Timing states: a random UUID keyed to its start time, consumed when the elapsed time is read
	 */

	protected static UUID beginTiming() {
		// A random key lets timings overlap without colliding.
		UUID state = UUID.randomUUID();
		uuidStartTimes.put(state, System.currentTimeMillis());
		return state;
	}

	/**
	 * Each state yields a duration only once. For example, begin at 1000 ms and read at 4500 ms
	 * gives 3500; a second read, or an unknown state, gives -1.
	 */
	protected static long elapsedSince(UUID state) {
		long result = -1;
		if (uuidStartTimes.containsKey(state)) {
			result = System.currentTimeMillis() - uuidStartTimes.get((state));
			uuidStartTimes.remove(state);
		}

		return result;
	}

	// reads the first line of an id file and validates it
	private static String readIdFile(String path) throws IOException {
		List<String> lines = FileUtils.readLines(path);
		// An empty file or an invalid first line throws, so the caller falls back to creating a
		// new id. Lines after the first are ignored.
		if (lines.isEmpty() || !IdCodec.isValid(lines.get(0))) {
			throw new IOException("could not read data from UUID file: " + path);
		}
		return lines.get(0);
	}

	private static void writeIdFile(String path, String id) throws IOException {
		File idFile = new File(path);
		File idFileDir = new File(idFile.getParent());

		if (!idFileDir.exists())
			idFileDir.mkdirs();

		// The old file is deleted first so the file holds only the new id.
		if (idFile.exists())
			idFile.delete();

		idFile.createNewFile();

		List<String> lines = Arrays.asList(id);
		FileUtils.writeLines(path, lines);
	}

	private void startQueueTimer() {
		// Any earlier executor is stopped first so only one consumer is scheduled. The first pass
		// runs at once, then each later pass starts queueIntervalMs after the previous one ends.
		stopQueueTimer();
		executor = Executors.newSingleThreadScheduledExecutor();
		EventConsumer consumer = new EventConsumer(eventQueue, eventSender, eventCache, eventPersister);
		// schedule with a fixed delay between executions
		queueTask = executor.scheduleWithFixedDelay(consumer, 0L, queueIntervalMs, TimeUnit.MILLISECONDS);
	}

	private boolean isQueueRunning() {
		return this.executor != null && !this.executor.isShutdown();
	}

	/**
	 * shutdown prevents further runs; cancel(true) also interrupts a pass in progress.
	 */
	private void stopQueueTimer() {
		shutdownExecutor();
		if (queueTask != null)
			queueTask.cancel(true);
	}

	private void shutdownExecutor() {
		if (this.executor != null)
			this.executor.shutdown();
	}

	/**
	 * Removes one outer pair of braces, e.g. "{abc}" becomes "abc", so braced id text can be
	 * parsed by UUID.fromString.
	 */
	private String stripBraces(String s) {
		if (s.startsWith("{") && s.endsWith("}")) {
			return s.substring(1, s.length() - 1);
		} else return s;
	}

	@Override
	public void setDebug(boolean debug) {
		// In debug mode the timer stops and a single consumer pass runs synchronously on the
		// calling thread with DebugEventSender. Otherwise the timer stops and the whole queue is
		// moved to disk.
		if (debug) {
			// stop the queue timer and run a single consumer pass with the debug sender
			stopQueueTimer();
			new EventConsumer(this.eventQueue,
					new DebugEventSender(appId, 1),
					this.eventCache,
					this.eventPersister).run();
		} else {
			stopQueueTimer();
			// Integer.MAX_VALUE takes every queued event. An interrupt is logged and the flag
			// restored for the caller.
			try {
				// move all queued events to disk
				List<Event> events = eventQueue.loadEvents(Integer.MAX_VALUE);
				eventCache.saveToDisk(events);
			} catch (StorageWriteException e) {
				Log.e(logTag, ExceptionText.describe(e));
			} catch (InterruptedException e ) {
				Log.d(logTag, ExceptionText.describe(e));
				Thread.currentThread().interrupt();
			}

		}
	}

	@Override
	public void setTimeout(long ms) {
		// Values below 100 ms are rejected. A running timer is restarted to apply the new interval
		// at once; a stopped one uses it at the next flush.
		if (ms < 100) throw new InvalidParameterException("100 [ms] is the lower limit for queue interval");
		if (ms != this.queueIntervalMs) {
			this.queueIntervalMs = ms;
		}
		if (isQueueRunning()) {
			// restart the queue timer with the requested interval
			startQueueTimer();
		}
	}

	@Override
	public void setOptOut(boolean optout) {
		queueEnabled= !optout;
	}
	@Override
	public void setCacheEnabled(boolean enabled) {
	cacheEnabled = enabled;
}
	// debugMode marks each new event as anonymized, see enqueueEvent
	public void setDebugEnabled(boolean debug) {
		debugMode = debug;
	}
	@Override
	public void flush() {
		// Only starts the timer, and does nothing if it is already running; it never delivers
		// events on the calling thread.
		if (!isQueueRunning()) {
			startQueueTimer();
		}
	}

	/**
	 * Written to the same file loadUserId reads, but not normalized. A value failing
	 * IdCodec.isValid is replaced at the next load.
	 */
	public void setUserId(String userId) {
		this.userId = userId;
		try {
			writeIdFile("/data/data/com.raldaro.spotlightexpress/Data/userid.dat", userId);
		} catch (IOException e) {
			Log.e(logTag, ExceptionText.describe(e));
		}
	}


	/**
	 * Pass the returned state to endSession as appStartState.
	 */
	protected UUID beginSession(UUID subProductToken, Date dateEvent, String clientVersion, String tierStr, Map<String, String> optionalValues) {
		enqueueVersioned(clientVersion, tierStr, new ProductEvent(appId,
				subProductToken,
				EventType.AppStart,
				dateEvent,
				"",
				"",
				sessionId,
				machineId,
				userId,
				toOptionalValues(optionalValues))
		);
		return beginTiming();
	}

	protected void endSession(UUID subProductToken, UUID appStartState, Date dateEvent, String clientVersion, String tierStr, Map<String, String> optionalValues) {
		EventProperties values = toOptionalValues(optionalValues);
		long usetime = elapsedSince(appStartState);

		Log.i(logTag, "Application use time=" + usetime);

		// Duration is added only when the state was found, so a reused or unknown state adds none.
		if (usetime >= 0)
			values.add("Duration", String.valueOf(usetime));

		enqueueVersioned(clientVersion, tierStr, new ProductEvent(appId,
				subProductToken,
				EventType.AppStop,
				dateEvent,
				"",
				"",
				sessionId,
				machineId,
				userId,
				values)
		);
	}


	protected void logConfig(UUID subProductToken, Date dateEvent, String featureName, String itemSelected, String clientVersion, String tierStr, Map<String, String> optionalValues) {
		enqueueVersioned(clientVersion, tierStr, new ProductEvent(appId,
				subProductToken,
				EventType.Config,
				dateEvent,
				featureName,
				itemSelected,
				sessionId,
				machineId,
				userId,
				toOptionalValues(optionalValues))
		);
	}

	/**
	 * These keys are added after the caller's values and overwrite any caller entries with the
	 * same names.
	 */
	protected void logException(UUID subProductToken, Date dateEvent, String exceptionMessage, String exceptionDescription, String clientVersion, String tierStr, Map<String, String> optionalValues) {
		EventProperties values = toOptionalValues(optionalValues);
		values.add("ExceptionMessage", exceptionMessage);
		values.add("ExceptionDescription", exceptionDescription);

		enqueueVersioned(clientVersion, tierStr, new ProductEvent(appId,
				subProductToken,
				EventType.Exception,
				dateEvent,
				"GenericException",
				"",
				sessionId,
				machineId,
				userId,
				values)
		);
	}

	protected void logFeatureChange(UUID subProductToken, Date dateEvent, String featureName, String oldItemSelected, String newItemSelected, String clientVersion, String tierStr, Map<String, String> optionalValues) {
		EventProperties values = toOptionalValues(optionalValues);
		values.add("FeatureOldItemValue", oldItemSelected);
		values.add("FeatureNewItemValue", newItemSelected);

		enqueueVersioned(clientVersion, tierStr, new ProductEvent(appId,
				subProductToken,
				EventType.Feature,
				dateEvent,
				featureName,
				FeatureAction.Changed.toString(),
				sessionId,
				machineId,
				userId,
				values)
		);
	}

	protected void logCustomFeature(UUID subProductToken, Date dateEvent, String featureName, String clientVersion, String tierStr, Map<String, String> optionalValues) {
		enqueueVersioned(clientVersion, tierStr, new ProductEvent(appId,
				subProductToken,
				EventType.Feature,
				dateEvent,
				featureName,
				FeatureAction.Custom.toString(),
				sessionId,
				machineId,
				userId,
				toOptionalValues(optionalValues))
		);
	}

	protected UUID logFeatureEnter(UUID subProductToken, Date dateEvent, String featureName, String clientVersion, String tierStr, Map<String, String> optionalValues) {
		enqueueVersioned(clientVersion, tierStr, new ProductEvent(appId,
				subProductToken,
				EventType.Feature,
				dateEvent,
				featureName,
				FeatureAction.Enter.toString(),
				sessionId,
				machineId,
				userId,
				toOptionalValues(optionalValues))
		);
		return beginTiming();
	}

	/**
	 * featureEnterState is the value returned by logFeatureEnter.
	 */
	protected void logFeatureExit(UUID subProductToken, UUID featureEnterState, Date dateEvent, String featureName, String clientVersion, String tierStr, Map<String, String> optionalValues) {
		EventProperties values = toOptionalValues(optionalValues);
		long usetime = elapsedSince(featureEnterState);
		if (usetime >= 0)
			values.add("Duration", String.valueOf(usetime));

		enqueueVersioned(clientVersion, tierStr, new ProductEvent(appId,
				subProductToken,
				EventType.Feature,
				dateEvent,
				featureName,
				FeatureAction.Exit.toString(),
				sessionId,
				machineId,
				userId,
				values)
		);
	}

	// These is ment to add all the optional values to a map and send it and create a data object which can be
	// further used like setting add to that data object. somewhere doing Duration, + add ExceptionMessage.
	protected EventProperties toOptionalValues(Map<String, String> optionalValues) {
		// Copies the caller's map so later adds don't touch it. Keys from the map skip
		// validateKey; only add checks keys.
		OptionalValues result;
		if (optionalValues == null) result = new OptionalValues();
		else {
			result = new OptionalValues(optionalValues);
		}

		return result;
	}

	// Caches the event and/or pushes it, with all cached events, to the queue.
	private void enqueueEvent(Event event) {
		// Each event is marked with the current debugMode.
		event.setAnonymized(this.debugMode);
		Log.d(logTag, "enqueueEvent");
		if (this.cacheEnabled) {
			Log.d(logTag, "Add event to cache List");
			this.pendingEvents.add(event);
		}
		if (this.queueEnabled) {
			try {
				Log.d(logTag, "Add event to Queue");
				Log.d(logTag, "tempEventList=" + this.pendingEvents.size());
				// Pending events go to the queue in arrival order and the list is then cleared. A
				// cached event is among them, so it is put on its own only when it was not cached.
				if (this.pendingEvents.size() > 0) {
					for (int i = 0; i < this.pendingEvents.size(); i++) {
						this.eventQueue.put(this.pendingEvents.get(i));
					}
					this.pendingEvents.clear();
				}
				if (!this.cacheEnabled)
					this.eventQueue.put(event);

			} catch (InterruptedException e ) {
				Log.d(logTag, ExceptionText.describe(e));
				Thread.currentThread().interrupt();
			}
		}
	}

	// adds the reserved ClientVersion and TierString values, then enqueues the event
	private void enqueueVersioned(String appversion, String tier, Event event) {
		// check if reserved values come in as optional parameters
		if(event.getProperties().containsKey("ClientVersion"))
			throw new RuntimeException("reserved optional value's key: ClientVersion");

		// This runs after the reserved-key check: a caller's ClientVersion throws before
		// enqueueing, while a caller's TierString is overwritten here.
		event.getProperties().add("ClientVersion", appversion);
		event.getProperties().add("TierString", tier);

		enqueueEvent(event);
	}

	// Loads the machine GUID from disk, or creates and stores a new one.
	private UUID loadMachineId() {
		UUID machineId;

		if (FileUtils.fileExists("/data/data/com.raldaro.spotlightexpress/Data/machineid.dat")) {
			try {

				// Any failure, whether reading, validating or parsing, falls through to creating
				// and storing a new id.
				machineId = UUID.fromString(stripBraces(readIdFile("/data/data/com.raldaro.spotlightexpress/Data/machineid.dat")));
				return machineId;

			} catch (Exception e) {
				Log.e(logTag, ExceptionText.describe(e));
			}
		}

		machineId = UUID.randomUUID();

		try {
			writeIdFile("/data/data/com.raldaro.spotlightexpress/Data/machineid.dat", machineId.toString());
		} catch (IOException e) {
			Log.e(logTag, ExceptionText.describe(e));
		}

		return machineId;
	}
}
