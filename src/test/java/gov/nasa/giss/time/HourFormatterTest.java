/*
 * Checks HourFormatter, which splits decimal hours into hour, minute, second and fraction fields
 * cut to the TimeUnits precision, with an optional prefix and suffix.
 */
package gov.nasa.giss.time;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class HourFormatterTest {

  @Test
  public void formatsDecimalHours() {
    // 1.2578125 h is 1 h plus 15.46875 min, and 0.46875 min is 28.125 s.
    assertEquals("01:15:28.125", HourFormatter.format(1.2578125, TimeUnits.MILLIS));
    assertEquals("05:30", HourFormatter.format(5.5, TimeUnits.MINUTES));
    assertEquals("12:59:24.0", HourFormatter.format(12.99, TimeUnits.TENTHS));
    assertEquals("12:59:24.00", HourFormatter.format(12.99, TimeUnits.HUNDREDTHS));
    // Hours are cut, not rounded, so 7.99 gives 07; hours past 24 are not wrapped, as 123 shows.
    assertEquals("07", HourFormatter.format(7.99, TimeUnits.HOURS));
    assertEquals("123:00:00", HourFormatter.format(123.0, TimeUnits.SECONDS));
    assertEquals("LMST 12:30 x", HourFormatter.format(12, 30, 0, 0, TimeUnits.MINUTES, "LMST", "x"));
    // decimal fractions that binary doubles hold just below their value
    assertEquals("13:42:00", HourFormatter.format(13.7, TimeUnits.SECONDS));
    assertEquals("07:18:00.000", HourFormatter.format(7.3, TimeUnits.MILLIS));
    assertEquals("00:00:01", HourFormatter.format(1 / 3600.0, TimeUnits.SECONDS));
  }
}
