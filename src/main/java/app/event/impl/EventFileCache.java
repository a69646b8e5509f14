/*
 * Keeps events on disk in a per-session folder, as files of one JSON line per event, with at most
 * 100 events per file and about 100 files per folder. A save splits its list into pages: it tops
 * up the file written last while that file exists and has room, and otherwise trims the oldest
 * file and starts a new one. A load reads, deletes and parses only the oldest file, so one call
 * returns at most one file's events. currentFile and currentFileCount carry state from one save to
 * the next, and both public methods are synchronized on the instance so a load and a save never
 * interleave.
 */
package app.event.impl;

import app.event.ProductEvent;
import app.event.api.DiskStore;
import app.event.api.Event;
import app.event.api.StorageReadException;
import app.event.api.StorageWriteException;
import app.telemetry.util.DateFormats;
import app.telemetry.util.FileUtils;
import app.telemetry.util.Paginator;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stores events as JSON lines, at most 100 per file. Each load takes the oldest file and deletes
 * it.
 */
public class EventFileCache implements DiskStore {

	private UUID sessionId;
	private String cacheFilePrefix;
	/**
	 * Path that later saves append to; null until this instance's first save starts a file.
	 */
	private String currentFile;
	/**
	 * Events this instance has written to currentFile; it restarts whenever a new file is started.
	 */
	private int currentFileCount;

	public EventFileCache(UUID session, String path) {
		super();
		this.sessionId = session;
		// The prefix is the store's folder: the given path followed directly by the session id,
		// then a separator, so data files are written into the folder that loads list.
		this.cacheFilePrefix = path + sessionId.toString() + "/";
		this.currentFile = null;
		this.currentFileCount = 0;
	}

	private boolean canAppendToFile() {
		// Appends only while the current file still exists and holds fewer than 100 events. After
		// a load deletes it, the next save starts a new file.
		return this.currentFile != null && FileUtils.fileExists(this.currentFile) && this.currentFileCount < 100;
	}

	/**
	 * Serializes each event to one compact JSON string, in list order; a JSONException from any
	 * event aborts the whole conversion.
	 */
	private static List<String> toJsonStrings(List<Event> events) throws JSONException {
		List<String> blobs = new ArrayList<String>();

		for (Event ev : events) {
			blobs.add(ev.getJson().toString());
		}

		return blobs;
	}

	private List<Event> fromJsonStrings(List<String> blobs) throws JSONException {
		List<Event> events = new ArrayList<Event>();

		for (String blob : blobs) {
			JSONObject obj = new JSONObject(blob);
			// Every loaded event is rebuilt with this cache's session id.
			Event ev = ProductEvent.fromJson(obj, this.sessionId);
			events.add(ev);
		}

		return events;
	}

	private void trimCache() {
		if (FileUtils.fileExists(this.cacheFilePrefix)) {
			List<String> files = FileUtils.listFiles(this.cacheFilePrefix);
			// At 100 files the oldest is deleted, with its events, before a new file is started.
			if (files.size() >= 100) {
				String oldestFile = FileUtils.oldestFile(files);
				FileUtils.deleteFile(oldestFile);
			}
		}
	}

	@Override
	public synchronized List<Event> loadFromDisk() throws StorageReadException {
		List<String> lines;
		try {
			// No folder yet means nothing was ever saved, so the result is an empty list rather
			// than an exception.
			if (!FileUtils.fileExists(this.cacheFilePrefix)) {
				return new ArrayList<Event>();
			}

			List<String> files = FileUtils.listFiles(this.cacheFilePrefix);
			if (files.isEmpty()) {
				return new ArrayList<Event>();
			}
			String oldestDataFile = FileUtils.oldestFile(files);
			lines = FileUtils.readLines(oldestDataFile);
			// The file is deleted before parsing, so on a parse error its events are gone and
			// StorageReadException is thrown.
			FileUtils.deleteFile(oldestDataFile);
			return fromJsonStrings(lines);

		} catch (Exception e) {
			// Any failure, including an unreadable file or bad JSON, reaches the caller as
			// StorageReadException wrapping the cause.
			throw new StorageReadException(e);
		}

	}

	@Override
	public synchronized void saveToDisk(List<Event> events) throws StorageWriteException {
		try {
			// The if guards only createDirectory; the paginator below is built on every call.
			if (!FileUtils.fileExists(this.cacheFilePrefix))
				FileUtils.createDirectory(this.cacheFilePrefix);
				Paginator<Event> eventPages = new Paginator<Event>(events);
			// Each pass writes one page, so a long list is spread over several files.
			while(eventPages.hasMore()) {
				if (canAppendToFile()) {
					// Tops the current file up to 100; e.g. with 70 already written the page holds
					// at most 30.
					List<Event> page = eventPages.nextPage(100 - this.currentFileCount);
					this.currentFileCount += page.size();
					List<String> payload = toJsonStrings(page);
					FileUtils.writeLines(this.currentFile, payload);
				} else {
					// Trimming runs before the new file is named, so that file cannot be the one
					// deleted.
					trimCache();
					List<Event> page = eventPages.nextPage(100);
					// The random part keeps files started within the same second apart.
					this.currentFile = this.cacheFilePrefix + DateFormats.compactFormat.format(new Date()) + "-" + UUID.randomUUID() + ".json";
					// The count restarts from this page's size. For example, a 250-event save with
					// no usable file writes 100, 100 and then 50 into three new files, leaving the
					// count at 50, so the next save first tops up that last file with up to 50
					// more.
					this.currentFileCount = page.size();
					List<String> payload = toJsonStrings(page);
					FileUtils.writeLines(this.currentFile, payload);
				}
			}
		} catch (Exception e) {
			// Any failure is wrapped. Pages written before the failure stay on disk.
			throw new StorageWriteException(e);
		}

	}

}
