package gov.nasa.giss.time;

/**
 * Turns a time value given in some units into text.
 */
public interface TimeFormatter {

  /** Formats a time value of any numeric type. */
  public String format(Number value);

  /** Formats an integral time value. */
  public String format(long value);

  /** Formats a time value. */
  public String format(double value);
}
