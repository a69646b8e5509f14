/*
 * Sends a request body over an already configured HTTPS connection and reads the whole response as
 * text. I/O failures are wrapped in HttpException, and reading stops between lines if the thread
 * is interrupted.
 */
package app.telemetry.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

import javax.net.ssl.HttpsURLConnection;

public class HttpUtils {
  public static class HttpException extends Exception {
    private static final long serialVersionUID = 1L;

    public HttpException(Exception e) {
      super(e);
    }
    
  }

  public static void disconnectQuietly(HttpsURLConnection con) {
    if (con != null) {
      con.disconnect();
    }
  }

  public static String sendRequest(
      HttpsURLConnection connection, String reqBody)
          throws HttpException, InterruptedException {
    StringBuilder resBody = new StringBuilder();
    OutputStreamWriter req = null;
    BufferedReader res = null;

    try {
      // Streaming mode must be set before the output stream is opened. The chunk size comes from
      // the body's character count.
      connection.setChunkedStreamingMode(reqBody.length());
      req = new OutputStreamWriter(connection.getOutputStream());
      req.write(reqBody);
      req.flush();

      res = new BufferedReader(new InputStreamReader(connection.getInputStream()));

      String line = res.readLine();
      while (line != null) {
        // Rejoins the lines with '\n' to restore the line breaks that readLine strips.
        resBody.append(line).append('\n');
        line = res.readLine();
        // Checked after each line is read, so an interrupt aborts a long response with
        // InterruptedException.
        ThreadUtils.checkInterrupted();
      }

      res.close();
      TextUtils.trimEnd(resBody, 1);
      connection.disconnect();
    } catch (IOException e) {
      throw new HttpException(e);
    } finally {
      try {
        if (req != null) {
          req.close();
        }
        if (res != null) {
          res.close();
        }
      } catch (IOException e) {
        e.printStackTrace();
      }
      disconnectQuietly(connection);
    }

    return resBody.toString();
  }
}
