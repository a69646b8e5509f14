/*
 * Holds an event's optional properties as strings in insertion order, storing int, long and
 * boolean values as their string form. Entries enter through the add overloads, which check each
 * key, or in bulk through a constructor or getValues, which skip that check. getJson copies every
 * entry out into a new JSON object.
 */
package app.event.impl;

import app.event.api.EventProperties;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OptionalValues extends LinkedHashMap<String, String> implements EventProperties {

	private static final long serialVersionUID = 1L;

	private static void validateKey(String key) {
		// The whole key must match, so an empty key fails; "app.version" passes, while "user id"
		// fails on its space.
		boolean valid = key.matches("[A-Za-z0-9\\._-]+");
		if (!valid) throw new RuntimeException("invalid additional/optional value's key");
	}

	public OptionalValues() {
		super();
	}

	public OptionalValues(Map<? extends String, ? extends String> map) {
		super(map);
	}

	public static OptionalValues getValues(JSONObject obj) throws JSONException {
		OptionalValues values = new OptionalValues();
		for(Iterator<String> i = obj.keys(); i.hasNext() ;) {
			String key = i.next();
			values.put(key, obj.getString(key));
		}
		return values;
	}

	@Override
	public void add(String key, String value) {
		validateKey(key);
		this.put(key, value);
	}

	public void add(String key, int value) {
		validateKey(key);
		this.put(key, String.valueOf(value));
	}

	public void add(String key, long value) {
		validateKey(key);
		this.put(key, String.valueOf(value));
	}

	public void add(String key, boolean value) {
		validateKey(key);
		this.put(key, String.valueOf(value));
	}

	@Override
	public JSONObject getJson() throws JSONException {
		JSONObject json = new JSONObject();
		for(Map.Entry<String, String> entry : this.entrySet()) {
			json.put(entry.getKey(), entry.getValue());
		}
		return json;
	}
}
