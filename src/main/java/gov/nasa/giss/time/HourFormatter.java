package gov.nasa.giss.time;

import java.text.DecimalFormat;

/**
 * The HourFormatter is a class which formats hours (and fractions thereof)
 * into hh:mm:ss.fff format.
 *
 */
public class HourFormatter {

  /** format for one digit decimal numbers */
  protected static final DecimalFormat FORMAT_10 = new DecimalFormat("0");
  /** format for two digit decimal numbers */
  protected static final DecimalFormat FORMAT_20 = new DecimalFormat("00");
  /** format for three digit decimal numbers */
  private static final DecimalFormat FORMAT_30 = new DecimalFormat("000");

  /**
   * Private constructor to enforce static class.
   */
  private HourFormatter() {
  }

  /**
   * Formats the number of decimal hours into a human-readable date/time string.
   * @param hours The number of hours to format.
   * @param smallest The smallest time unit to print.
   * @return The text.
   */
  public static String format(double hours, TimeUnits smallest) {
    return format(hours, smallest, null, null);
  }

  /**
   * Formats the number of decimal hours into a human-readable date/time string.
   * @param hours The number of hours to format.
   * @param smallest The smallest time unit to print.
   * @param prefix An optional prefix to display.
   * @param suffix An optional suffix to display.
   * @return The text.
   */
  public static String format(double hours, TimeUnits smallest,
      String prefix, String suffix) {
    // The hours are rounded once to whole microseconds, so 13.7 hours is 13:42:00 and not
    // 13:41:59.999; every part is then truncated, not rounded. Example: 1.2578125 hours gives 15
    // minutes, 28 seconds and 125 millis, printed "01:15:28.125" with MILLIS.
    long ms = Math.round(hours * 3.6E9) / 1000;
    return format((int)(ms / 3600000), (int)(ms / 60000 % 60), (int)(ms / 1000 % 60),
        (int)(ms % 1000), smallest, prefix, suffix);
  }

  /**
   * Formats the given parameters into a date/time string.
   * @param hours The hours of the time.
   * @param minutes The minutes of the time.
   * @param seconds The seconds of the time.
   * @param millis The milliseconds of the time, portion of a second.
   * @param smallest The smallest time unit to display.
   * @param prefix An optional prefix to display.
   * @param suffix An optional suffix to display.
   * @return The text.
   */
  public static String format(int hours, int minutes, int seconds, int millis,
      TimeUnits smallest, String prefix, String suffix) {
    // Hours are padded to two digits but not wrapped at 24, so 123 prints as "123".
    StringBuffer result = new StringBuffer().append(FORMAT_20.format(hours));
    // HOURS stops after the hours and MINUTES after the minutes; any other unit prints seconds,
    // and only TENTHS, HUNDREDTHS and MILLIS add a truncated fraction.
    if (smallest != TimeUnits.HOURS) {
      result.append(":").append(FORMAT_20.format(minutes));
      if (smallest != TimeUnits.MINUTES) {
        result.append(":").append(FORMAT_20.format(seconds));
        if (smallest == TimeUnits.TENTHS) {
          int t = millis / 100;
          result.append(".").append(FORMAT_10.format(t));
        } else if (smallest == TimeUnits.HUNDREDTHS) {
          int t = millis / 10;
          result.append(".").append(FORMAT_20.format(t));
        } else if (smallest == TimeUnits.MILLIS) {
          result.append(".").append(FORMAT_30.format(millis));
        }
      }
    }
    // A null prefix or suffix adds nothing, not even the space.
    if (prefix != null)
      result.insert(0, " ").insert(0, prefix);
    if (suffix != null)
      result.append(" ").append(suffix);
    return result.toString();
  }
}
