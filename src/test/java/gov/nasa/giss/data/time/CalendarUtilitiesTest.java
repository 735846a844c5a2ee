/*
 * Checks that CalendarUtilities maps calendar names to Calendar objects. The Gregorian names give
 * GregorianCalendar variants: UTC and the default cutover, an always-Gregorian one, and a Julian
 * one. The model names give calendars with fixed year lengths, whose dates, day arithmetic,
 * rolling and year boundaries are traced with exact values. An unknown name must raise
 * ParseException.
 */
package gov.nasa.giss.data.time;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import org.junit.Test;

public class CalendarUtilitiesTest {

  @Test
  public void mapsGregorianNames() throws Exception {
    GregorianCalendar std = (GregorianCalendar) CalendarUtilities.getCalendar("Standard");
    // Standard means UTC, with a raw offset of 0, and the same Julian-to-Gregorian cutover as a
    // default GregorianCalendar.
    assertEquals(0, std.getTimeZone().getRawOffset());
    assertEquals(new GregorianCalendar().getGregorianChange(), std.getGregorianChange());
    GregorianCalendar pro = (GregorianCalendar) CalendarUtilities.getCalendar("proleptic_gregorian");
    // Setting the cutover to the earliest possible Date makes Gregorian rules apply at every date.
    assertEquals(new Date(Long.MIN_VALUE), pro.getGregorianChange());
    GregorianCalendar jul = (GregorianCalendar) CalendarUtilities.getCalendar("julian");
    // Under Julian rules every fourth year is a leap year, so 1900 is one, unlike under Gregorian
    // rules.
    assertTrue(jul.isLeapYear(1900));
  }

  @Test
  public void mapsModelCalendars() throws Exception {
    Calendar noleap = CalendarUtilities.getCalendar("noleap");
    noleap.setTimeInMillis(0);
    assertDate(noleap, 1970, Calendar.JANUARY, 1);
    noleap.set(2000, Calendar.FEBRUARY, 28, 0, 0, 0);
    noleap.set(Calendar.MILLISECOND, 0);
    // 946080000000 ms is 10950 days, which is 30 years of 365 days from 1970. 28 February lies 31
    // + 27 = 58 days after 1 January.
    assertEquals(946080000000L + 58 * 86400000L, noleap.getTimeInMillis());
    noleap.add(Calendar.DAY_OF_MONTH, 1);
    // With no 29 February, the day after the 28th is 1 March.
    assertDate(noleap, 2000, Calendar.MARCH, 1);
    // 365_day names the same no-leap calendar, so its longest year is 365 days.
    assertEquals(365, CalendarUtilities.getCalendar("365_day").getMaximum(Calendar.DAY_OF_YEAR));

    Calendar allLeap = CalendarUtilities.getCalendar("366_day");
    // In the 366-day calendar 29 February exists in 2001. Adding 12 months keeps the 29th.
    allLeap.set(2001, Calendar.FEBRUARY, 29);
    assertDate(allLeap, 2001, Calendar.FEBRUARY, 29);
    allLeap.add(Calendar.MONTH, 12);
    assertDate(allLeap, 2002, Calendar.FEBRUARY, 29);

    Calendar d360 = CalendarUtilities.getCalendar("360_day");
    d360.set(2000, Calendar.FEBRUARY, 30);
    assertDate(d360, 2000, Calendar.FEBRUARY, 30);
    // In the 360-day calendar 30 February is valid and is day 2 * 30 = 60.
    assertEquals(60, d360.get(Calendar.DAY_OF_YEAR));
    d360.add(Calendar.DAY_OF_MONTH, 1);
    assertDate(d360, 2000, Calendar.MARCH, 1);
    // roll moves only the month back, from March to February, leaving the year at 2000 and the day
    // at 1.
    d360.roll(Calendar.MONTH, false);
    assertDate(d360, 2000, Calendar.FEBRUARY, 1);
    // Every month has 30 days, so even the shortest month's maximum is 30.
    assertEquals(30, d360.getLeastMaximum(Calendar.DAY_OF_MONTH));
  }

  @Test
  public void modelYearsBeginAtMidnightOnTheFirstOfJanuary() throws Exception {
    // Adding one day to the last day of a model year must land exactly on 1 January of the next
    // year.
    Calendar allLeap = CalendarUtilities.getCalendar("all_leap");
    allLeap.set(1999, Calendar.DECEMBER, 31, 0, 0, 0);
    allLeap.set(Calendar.MILLISECOND, 0);
    allLeap.add(Calendar.DAY_OF_MONTH, 1);
    assertDate(allLeap, 2000, Calendar.JANUARY, 1);
    Calendar d360 = CalendarUtilities.getCalendar("360_day");
    // 30 December is the last day of a 360-day year.
    d360.set(1906, Calendar.DECEMBER, 30, 0, 0, 0);
    d360.set(Calendar.MILLISECOND, 0);
    d360.add(Calendar.DAY_OF_MONTH, 1);
    assertDate(d360, 1907, Calendar.JANUARY, 1);
  }

  @Test(expected = ParseException.class)
  public void refusesUnknownName() throws Exception {
    CalendarUtilities.getCalendar("none");
  }

  /**
   * m is a 0-based Calendar month constant, compared as stored.
   */
  private static void assertDate(Calendar c, int y, int m, int d) {
    assertEquals(y, c.get(Calendar.YEAR));
    assertEquals(m, c.get(Calendar.MONTH));
    assertEquals(d, c.get(Calendar.DAY_OF_MONTH));
  }
}
