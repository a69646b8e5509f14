/*
 * Holds shared date formats, with the static block pinning all but dayFormat to UTC, and a
 * timestamp writer whose output ProductEvent.fromJson reads back.
 */
package app.telemetry.util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class DateFormats {
  private static final TimeZone UTC = TimeZone.getTimeZone("UTC");
  public static final DateFormat isoFormat =
      new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
  public static final DateFormat dayFormat =
      new SimpleDateFormat("yyyy-MM-dd");
  public static final DateFormat dayFormatUtc =
      new SimpleDateFormat("yyyy-MM-dd");
  public static final DateFormat compactFormat =
      new SimpleDateFormat("yyyyMMddHHmmss");

  static {
    isoFormat.setTimeZone(UTC);
    dayFormatUtc.setTimeZone(UTC);
    compactFormat.setTimeZone(UTC);
  }

  /**
   * Because isoFormat is in UTC, the offset is always +0000, so "...ss.SSS+0000" becomes
   * "...ss.SSS0000Z".
   */
  public static String formatTimestamp(Date date) {
    // Drop the '+' of the UTC offset and append a trailing 'Z'.
    return isoFormat.format(date).replace("+", "") + "Z";
  }
}
