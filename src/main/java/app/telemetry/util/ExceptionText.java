/*
 * Builds a one-line message from an exception's class name and its message.
 */
package app.telemetry.util;

public class ExceptionText {
  public static String describe(Exception e) {
    return "exception: " + e.getClass().getName() + ": " + e.getMessage();
  }

}
