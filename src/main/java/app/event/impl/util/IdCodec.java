/*
 * Normalizes ids by trimming them, and checks that a stored id is non-empty and already trimmed.
 */
package app.event.impl.util;

/**
 * Brings ids read from the OS or from id files into the one form that is stored: no leading or
 * trailing whitespace, e.g. "1000\n" from "id -u" becomes "1000".
 */
public class IdCodec {

	public static String normalize(String id) {
		// String.trim strips leading and trailing characters up to the space character; a null id
		// throws NullPointerException.
		return id.trim();
	}

	/**
	 * A stored id is valid when it is not empty and already normalized, so a stored UUID such as
	 * "0f8fad5b-d9cb-469f-a165-70867728950e" passes while "" or " 1000" do not.
	 */
	public static boolean isValid(String id) {
		return !id.isEmpty() && id.equals(normalize(id));
	}
}
