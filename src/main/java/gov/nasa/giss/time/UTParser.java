package gov.nasa.giss.time;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.SimpleTimeZone;

/**
 * The UTParser class is designed to parse Strings into
 * Greenwich Universal Times (UT) Date objects based on a
 * list of formats. This could probably be done with a 
 * DateFormat object, however, it uses a list of
 * DateFormats to determine the correct format. 
 *  
 * 
 */
public class UTParser {

  /** The default set of DateFormat objects */
  private final static DateFormat[] DATE_FORMATS = {
          DateFormat.getDateTimeInstance(),
          DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT),
          DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM),
          DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.LONG),

          new SimpleDateFormat("yyyy-MMM-dd HH:mm:ss"),
          new SimpleDateFormat("yyyy-MMM-dd HH:mm"),

          new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"),
          new SimpleDateFormat("yyyy-MM-dd HH:mm"),

          new SimpleDateFormat("yyyy/MM/dd HH:mm:ss"),
          new SimpleDateFormat("yyyy/MM/dd HH:mm"),

          new SimpleDateFormat("yyyy-DDD HH:mm:ss"),
          new SimpleDateFormat("yyyy-DDD HH:mm"),


          new SimpleDateFormat("yyyy MMM dd HH:mm:ss"),
          new SimpleDateFormat("yyyy MMM dd HH:mm"),

          new SimpleDateFormat("dd MMM yyyy hh:mm:ss aa"),
          new SimpleDateFormat("dd MMM yyyy hh:mm aa"),
          new SimpleDateFormat("dd MMM yyyy HH:mm:ss"),
          new SimpleDateFormat("dd MMM yyyy HH:mm"),

          new SimpleDateFormat("dd MMM yyyy, hh:mm:ss aa"),
          new SimpleDateFormat("dd MMM yyyy, hh:mm aa"),
          new SimpleDateFormat("dd MMM yyyy, HH:mm:ss"),
          new SimpleDateFormat("dd MMM yyyy, HH:mm"),

          new SimpleDateFormat("MMM dd, yyyy hh:mm:ss aa"),
          new SimpleDateFormat("MMM dd, yyyy hh:mm aa"),
          new SimpleDateFormat("MMM dd, yyyy, hh:mm:ss aa"),
          new SimpleDateFormat("MMM dd, yyyy, hh:mm aa"),

          new SimpleDateFormat("MMM dd, yyyy HH:mm:ss"),
          new SimpleDateFormat("MMM dd, yyyy HH:mm"),

          new SimpleDateFormat("MMM dd, yyyy, HH:mm:ss"),
          new SimpleDateFormat("MMM dd, yyyy, HH:mm"),

          new SimpleDateFormat("MMM dd, yyyy hh:mm:ss aa"),
          new SimpleDateFormat("MMM dd, yyyy hh:mm aa"),
          new SimpleDateFormat("MMM dd, yyyy, hh:mm:ss aa"),
          new SimpleDateFormat("MMM dd, yyyy, hh:mm aa")
  };


  /**
   * Set once the shared formats get their GMT zone and leniency; parse() triggers this on first
   * use rather than relying on the private constructor.
   */
  private static boolean initialized_ = false;

  private UTParser() {
    initialize();
  }


  private static void initialize() {
    for(DateFormat df : DATE_FORMATS) {
      // Strings with no zone are read as GMT, and lenient parsing lets out-of-range fields roll
      // over, e.g. month 13 becomes January of the next year.
      df.setTimeZone(new SimpleTimeZone(0, "GMT+0:00"));
      // Formats with month names parse strictly, or "yyyy MMM dd" would read "04 Jan 2004" as
      // day 2004 of year 4 before "dd MMM yyyy" is tried.
      df.setLenient(!(df instanceof SimpleDateFormat
          && ((SimpleDateFormat) df).toPattern().contains("MMM")));
    }
    initialized_ = true;
  }

  /**
   * Parses a date/time text string into a UT-based date/time.
   * @param dateTimeStr The string to parse.
   * @return A Date with the parsed date/time for the string, or null
   *         if no match. Calls are serialized, as the shared formats keep their state in a
   *         calendar of their own.
   */
  public static synchronized Date parse(String dateTimeStr) {

    if(!initialized_)
      initialize();

    Date date = null;

    // The first format that parses wins, so order matters. DateFormat.parse accepts a matching
    // start and ignores trailing text, which is why each variant with seconds comes before the one
    // without, and each 12-hour (aa) variant before its 24-hour twin.
    for(DateFormat df : DATE_FORMATS) {
      try {
        date = df.parse(dateTimeStr);
        break;
      } catch(Exception e) {
        // Any failure moves on to the next format; if none matches, date stays null.
        continue;
      }
    }
    return date;
  }

  /**
   * Parses a date string and a time string into a UT-based date/time.
   * @param dateStr The date part to parse.
   * @param timeStr The time part to parse.
   * @return A Date with the parsed date/time for the strings, or null
   *         if no match.
   */
  public static Date parse(String dateStr, String timeStr) {
    // The parts are joined by one space, and a null part becomes the text "null".
    return parse(dateStr + " " + timeStr);
  }


}
