/*
 * Tests that UTParser turns several date and time texts into UT milliseconds. It also checks that
 * AM and PM are kept, that parsing gives the same results from several threads at once, and that
 * unknown text gives null. The default locale is set to US once before the tests and put back
 * afterwards, so month names and AM/PM markers match the formats.
 */
package gov.nasa.giss.time;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class UTParserTest {

  /**
   * Default locale saved before the tests so restoreLocale can put it back.
   */
  private static Locale locale_;

  /** The formats are made with the default locale when UTParser is first loaded. */
  @BeforeClass
  public static void setLocale() {
    locale_ = Locale.getDefault();
    // This must run before anything loads UTParser; otherwise its formats would already be built
    // with another locale's month names.
    Locale.setDefault(Locale.US);
  }

  @AfterClass
  public static void restoreLocale() {
    Locale.setDefault(locale_);
  }

  @Test
  public void parsesAcceptedFormsAsUT() {
    long t = 1073190360000L; // 2004-01-04 04:26 UT
    assertEquals(1211698280000L, UTParser.parse("2008-05-25 06:51:20").getTime());
    assertEquals(t, UTParser.parse("2004-004 04:26:00").getTime());
    assertEquals(t, UTParser.parse("Jan 4, 2004 4:26 AM").getTime());
    assertEquals(t, UTParser.parse("2004-Jan-04 04:26").getTime());
    assertEquals(t, UTParser.parse("04 Jan 2004 04:26").getTime());
    assertEquals(t, UTParser.parse("2004 Jan 04 04:26").getTime());
    // A date and a time passed separately give the same instant as the combined text.
    assertEquals(t, UTParser.parse("2004/01/04", "04:26").getTime());
    // Lenient numeric fields roll over: month 13 is January of the next year.
    assertEquals(t + 366 * 86400000L, UTParser.parse("2004-13-04 04:26").getTime());
  }

  @Test
  public void keepsAmAndPm() {
    long t = 1073174400000L; // 2004-01-04 00:00 UT
    // 986 minutes is 16 h 26 min, so 4:26 PM is twelve hours after 4:26 AM.
    assertEquals(t + 986 * 60000L, UTParser.parse("Jan 4, 2004 4:26 PM").getTime());
    assertEquals(t + 986 * 60000L, UTParser.parse("4 Jan 2004 04:26 PM").getTime());
    // 12:05 AM is five minutes after midnight, not after noon.
    assertEquals(t + 5 * 60000L, UTParser.parse("Jan 4, 2004 12:05 AM").getTime());
  }

  @Test
  public void parsesOnSeveralThreadsAtOnce() throws Exception {
    ExecutorService pool = Executors.newFixedThreadPool(4);
    List<String> isos = new ArrayList<String>();
    List<Future<Long>> results = new ArrayList<Future<Long>>();
    for (int i = 0; i < 4000; i++) {
      // For i = 0 this builds "2010-01-10T00:26:00Z". Year, month, day and hour all vary with i,
      // so the threads parse many different texts.
      String iso = "20" + (10 + i % 20) + "-0" + (1 + i % 9) + "-1" + (i % 10) + "T0" + (i % 10) + ":26:00Z";
      isos.add(iso);
      // The first 16 characters with T replaced give "2010-01-10 00:26". Instant.parse of the full
      // ISO text supplies the expected value.
      results.add(pool.submit(() -> UTParser.parse(iso.substring(0, 16).replace('T', ' ')).getTime()));
    }
    pool.shutdown();
    // Futures are read in submission order, so each result is matched with its own input text.
    for (int i = 0; i < isos.size(); i++)
      assertEquals(Instant.parse(isos.get(i)).toEpochMilli(), results.get(i).get().longValue());
  }

  @Test
  public void givesNullForOtherText() {
    assertNull(UTParser.parse("garbage"));
    // A date with no time of day is not accepted on its own.
    assertNull(UTParser.parse("2012-08-05"));
  }
}
