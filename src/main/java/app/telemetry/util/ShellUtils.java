/*
 * Runs commands and captures their standard output to get the current user's id on Unix-like
 * systems or SID on Windows, and checks the OS from os.name. I/O failures and interrupts while
 * waiting are wrapped in ShellException.
 */
package app.telemetry.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ShellUtils {
  private static final String OS_NAME =
      System.getProperty("os.name").toLowerCase();

  public static class ShellException extends Exception {
    private static final long serialVersionUID = 1L;

    public ShellException() {
      super();
    }

    public ShellException(String message) {
      super(message);
    }

    public ShellException(Exception e) {
      super(e);
    }
  }
  
  public static String currentUserId() throws ShellException {
    return runCommand("id -u");
  }

  public static String currentUserSid() throws ShellException {
    return parseUserSid(runCommand("whoami /user /fo csv"));
  }

  public static boolean isMac() {
    return (OS_NAME.indexOf("mac") >= 0);
  }

  public static boolean isLinux() {
    return (OS_NAME.indexOf("nix") >= 0) ||
        (OS_NAME.indexOf("nux") >= 0) || (OS_NAME.indexOf("aix") > 0);
  }

  public static boolean isWindows() {
    return (OS_NAME.indexOf("win") >= 0);
  }

  private static String parseUserSid(String output)
      throws ShellException {
    if (output != null) {
      // Exactly three fields are required. The third is trimmed and loses its first and last
      // characters, its quotes, so "abc" becomes abc.
      String[] parts = output.split("\\s*,\\s*");
      if ((parts.length == 3) && (parts[2] != null)) {
        String value = parts[2].trim();
        return value.substring(1, value.length() - 1);
      }
    }

    throw new ShellException("invalid terminal output");
  }

  public static String runCommand(String args) throws ShellException {
    try {
      // exec splits the string on whitespace and runs it without a shell, so pipes and quoting are
      // not interpreted.
      Process p = Runtime.getRuntime().exec(args);

      InputStream in = p.getInputStream();
      ByteArrayOutputStream output = new ByteArrayOutputStream();
      do {
        int b = in.read();
        if (b == -1) {
          break;
        }
        output.write(b);
      } while(true);
      // Waited for after the read, so a child that fills the pipe is not left blocked.
      p.waitFor();

      // Decodes the bytes with the platform default charset.
      return new String(output.toByteArray());
    } catch (IOException e) {
      throw new ShellException(e);
    } catch (InterruptedException e) {
      throw new ShellException(e);
    }      
  }
}
