/*
 * Checks JulianDate, which turns epoch milliseconds into Julian day numbers of several types in
 * UTC and in Terrestrial Time, and JDCalendar, which sets calendar fields back from a Julian day.
 * The tests cover the leap-second offset between the two time scales and a millisecond round trip.
 * They also cover dates before the 1582 Gregorian reform, which come back as Julian calendar
 * dates, and the calendar's refusal to change its zone.
 */
package gov.nasa.giss.time;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;
import org.junit.Test;

public class JulianDateTest {

  /**
   * One second as a fraction of a day, used to turn offsets in seconds into offsets in days.
   */
  private static final double SEC = 1.0 / 86400;

  @Test
  public void convertsMillisToJulianDaysInUtcAndTT() {
    JulianDate jd = new JulianDate(946728000000L); // J2000, 2000-01-01 12:00 UTC
    assertEquals(2451545.0, jd.getDay(), 1e-9);
    assertEquals(2451545.0, jd.getDay(JulianType.SIMPLE), 1e-9);
    assertEquals(51544.5, jd.getDay(JulianType.MODIFIED), 1e-9);
    assertEquals(0.0, jd.getDay(JulianType.J2000), 1e-9);
    // Each type counts the same instant from a different origin: MODIFIED is the Julian day less
    // 2400000.5, J2000 is the Julian day less 2451545.0, and UNIX counts days from 1970-01-01,
    // which is 2451545.0 less 2440587.5, giving 10957.5.
    assertEquals(10957.5, jd.getDay(JulianType.UNIX), 1e-9);
    // 32 leap seconds plus TT - TAI
    assertEquals(2451545.0 + 64.184 * SEC, jd.getDayTT(), 1e-9);
    assertEquals(64.184 * SEC, jd.getDayTT(JulianType.J2000), 1e-9);
    assertEquals(51544.5 + 64.184 * SEC, jd.getDayTT(JulianType.MODIFIED), 1e-9);
    assertEquals(10957.5 + 64.184 * SEC, jd.getDayTT(JulianType.UNIX), 1e-9);
    assertEquals(64.184, jd.getJ2000Seconds(), 1e-6);

    jd.setMillis(1483228800000L); // 2017-01-01, the last leap second
    // At 2017-01-01 the offset is 37 leap seconds plus 32.184 s, and one second earlier it is 36
    // plus 32.184 s.
    assertEquals(69.184 * SEC, jd.getDayTT() - jd.getDay(), 1e-9);
    jd.setMillis(1483228799000L);
    assertEquals(68.184 * SEC, jd.getDayTT() - jd.getDay(), 1e-9);
    jd.setMillis(0); // before the table: the polynomial, capped at the first row
    // The first table row holds 10 leap seconds, so the offset is 10 plus 32.184, or 42.184 s.
    assertEquals(42.184 * SEC, jd.getDayTT() - jd.getDay(), 1e-9);
    jd.setMillis(1344230275000L);
    // getDay works in UTC, so no leap-second offset enters this J2000 value.
    assertEquals(4600.720775463, jd.getDay(JulianType.J2000), 1e-8);
  }

  @Test
  public void julianDaysGoBackToCalendarFields() {
    JDCalendar cal = new JDCalendar();
    cal.setJulianDate(JulianType.MODIFIED, 0);
    assertFields(cal, 1858, Calendar.NOVEMBER, 17, 0, 0, 0);
    cal.setJulianDate(JulianType.UNIX, 0);
    assertEquals(0L, cal.getTimeInMillis());
    cal.setJulianDate(JulianType.J2000, 0);
    assertEquals(946728000000L, cal.getTimeInMillis());
    cal.setJulianDate(JulianType.SIMPLE, 2460000.25);
    // Julian days begin at noon, so a fraction of .25 lands at 18:00.
    assertFields(cal, 2023, Calendar.FEBRUARY, 24, 18, 0, 0);
    // a round trip keeps every second: 2012-08-06 05:17:55.250 UT
    long ms = 1344230275250L;
    cal.setJulianDate(JulianType.SIMPLE, new JulianDate(ms).getDay());
    assertEquals(ms, cal.getTimeInMillis());
    assertFields(cal, 2012, Calendar.AUGUST, 6, 5, 17, 55);
  }

  @Test
  public void julianDaysBeforeTheReformReadAsJulianDates() {
    JDCalendar cal = new JDCalendar();
    for (double jd : new double[] { 2299159.5, 1721425.5 }) {
      cal.setJulianDate(JulianType.SIMPLE, jd);
      // Both instants map to epoch milliseconds by the plain day count from Julian day 2440587.5,
      // so the calendar system changes only the fields.
      assertEquals(Math.round((jd - 2440587.5) * 86400000), cal.getTimeInMillis());
    }
    // The fields come out in the Julian calendar, which here is two days ahead of the Gregorian
    // date.
    assertFields(cal, 1, Calendar.JANUARY, 3, 0, 0, 0); // Gregorian 0001-01-01
    cal.setJulianDate(JulianType.SIMPLE, 2299159.5);
    // 2299159.5 is the last day before the reform, so it reads as 4 October 1582 in the Julian
    // calendar.
    assertFields(cal, 1582, Calendar.OCTOBER, 4, 0, 0, 0);
  }

  @Test(expected = IllegalArgumentException.class)
  public void keepsItsZone() {
    // Changing the zone throws IllegalArgumentException, so the calendar stays in its own zone.
    new JDCalendar().setTimeZone(java.util.TimeZone.getTimeZone("EST"));
  }

  private static void assertFields(Calendar c, int y, int m, int d, int h, int min, int s) {
    assertEquals(y, c.get(Calendar.YEAR));
    assertEquals(m, c.get(Calendar.MONTH));
    assertEquals(d, c.get(Calendar.DAY_OF_MONTH));
    assertEquals(h, c.get(Calendar.HOUR_OF_DAY));
    assertEquals(min, c.get(Calendar.MINUTE));
    assertEquals(s, c.get(Calendar.SECOND));
  }
}
