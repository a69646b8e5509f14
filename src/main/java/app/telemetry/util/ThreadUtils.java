/*
 * Turns the current thread's interrupt flag into an InterruptedException, and the flag stays set.
 */
package app.telemetry.util;

public class ThreadUtils {

  public static void checkInterrupted() throws InterruptedException {
    if (Thread.currentThread().isInterrupted()) {
    	throw new InterruptedException();
    }
  }
}
