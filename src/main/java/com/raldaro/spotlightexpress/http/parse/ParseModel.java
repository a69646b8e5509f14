/*
 * Base class for response parsers: the default ParseDataFromIO returns the whole stream as one
 * string, and subclasses reuse the helpers to peek at the next JSON token, close streams and
 * collect alarm ids.
 */
package com.raldaro.spotlightexpress.http.parse;

import android.util.Log;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.raldaro.spotlightexpress.fragment.model.AlarmFilter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;

public class ParseModel {
	private final static String TAG = "ParseModel";

	/**
	 * Joins lines without separators, since readLine drops line ends; "a\nb" becomes "ab". A read
	 * error is logged and the text read so far returned. The stream is not closed here.
	 */
	public Object ParseDataFromIO(BufferedReader input) {
		//Copy data from input to string builder
		StringBuilder builder = new StringBuilder();
		String line;
		try {
			while (null != (line = input.readLine())) {
				builder.append(line);
			}
		} catch (IOException e) {
			Log.e(TAG, "Error while reading string content from IO stream", e);
		}
		return builder.toString();
	}

	/**
	 * Either argument may be null; closing a JsonReader also closes the reader it wraps.
	 */
	void closeIO(Reader input, JsonReader reader) {
		try {
			if (input != null) {
				input.close();
			}
			if (reader != null) {
				reader.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * peek looks at the next token without consuming it, so callers can test a type and then read
	 * or skip; an IOException counts as a mismatch.
	 */
	private boolean checkJsonType(JsonReader reader, JsonToken checkType) {
		try {
			return reader.peek() == checkType;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	boolean checkJsonArrayType(JsonReader reader) {
		return checkJsonType(reader, JsonToken.BEGIN_ARRAY);
	}

	boolean checkJsonBooleanType(JsonReader reader) {
		return checkJsonType(reader, JsonToken.BOOLEAN);
	}

	boolean checkJsonNullType(JsonReader reader) {
		return checkJsonType(reader, JsonToken.NULL);
	}

	boolean checkJsonNumberType(JsonReader reader) {
		return checkJsonType(reader, JsonToken.NUMBER);
	}

	boolean checkJsonObjectType(JsonReader reader) {
		return checkJsonType(reader, JsonToken.BEGIN_OBJECT);
	}

	boolean checkJsonStringType(JsonReader reader) {
		return checkJsonType(reader, JsonToken.STRING);
	}

	/**
	 * Adds each element's "AlarmId" string to the filter in array order; other members are
	 * skipped, and a non-array value is skipped whole.
	 */
	void readAlarmsArray(JsonReader reader, AlarmFilter filter) {
		try {
			if (!checkJsonArrayType(reader)) {
				reader.skipValue();
				return;
			}
			reader.beginArray();
			while (reader.hasNext()) {
				reader.beginObject();
				while (reader.hasNext()) {
					String name = reader.nextName();
					if (name.equalsIgnoreCase("AlarmId")) {
						filter.addExtraId(reader.nextString());
					} else {
						reader.skipValue();
					}
				}
				reader.endObject();
			}
			reader.endArray();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
