/*
 * Shortens a StringBuilder in place from its end.
 */
package app.telemetry.util;

public class TextUtils {

  /**
   * Removes up to count characters from the end, e.g. "ok\n" with 1 gives "ok"; an empty builder
   * stays empty.
   */
  public static void trimEnd(StringBuilder text, int count) {
    // Clamping at zero means a count larger than the length empties the builder instead of
    // throwing.
    text.setLength(Math.max(0, text.length() - count));
  }
}
