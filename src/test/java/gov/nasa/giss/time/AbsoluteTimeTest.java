/*
 * Checks AbsoluteTime, which reads units of the form "unit as pattern" and formats numbers whose
 * decimal digits pack the date and time fields named by the pattern. Construction must refuse
 * units written with "since" and unknown unit names with a ParseException. The default locale is
 * set to US before each test and restored afterwards.
 */
package gov.nasa.giss.time;

import static org.junit.Assert.assertEquals;

import java.text.ParseException;
import java.util.Locale;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class AbsoluteTimeTest {

  private Locale locale_;

  /** The number format follows the default locale. */
  @Before
  public void setLocale() {
    locale_ = Locale.getDefault();
    Locale.setDefault(Locale.US);
  }

  @After
  public void restoreLocale() {
    Locale.setDefault(locale_);
  }

  @Test
  public void formatsPackedDateFields() throws Exception {
    AbsoluteTime day = new AbsoluteTime("day as %Y%m%d");
    assertEquals("day", day.getUnits());
    // The packed digits split by pattern, giving 2010 for %Y, 04 for %m and 03 for %d; int, long
    // and Integer arguments all produce the same text.
    assertEquals("2010-04-03", day.format(20100403));
    assertEquals("2010-04-03", day.format(20100403L));
    assertEquals("2010-04-03", day.format(Integer.valueOf(20100403)));
    // %f prints the fraction left after the last field with three digits, so 0.5 becomes .500.
    assertEquals("2010-04-03.500", new AbsoluteTime("day as %Y%m%d.%f").format(20100403.5));
    assertEquals("12:34.500", new AbsoluteTime("minutes as %H:%M%f").format(1234.5));
    assertEquals("2010-04-03 12", new AbsoluteTime("hour as %Y%m%d%H").format(2010040312));
    assertEquals("2010-04", new AbsoluteTime("calendar_month as %Y%m").format(201004));
    assertEquals("2010-04-03 12:34:56",
        new AbsoluteTime("seconds as %Y%m%d%H%M%S").format(20100403123456.0));
    // Values past the int range are passed as doubles.
    assertEquals("2150-01-01 12:00",
        new AbsoluteTime("minutes as %Y%m%d%H%M").format(215001011200.0));
  }

  @Test(expected = ParseException.class)
  public void refusesSinceUnits() throws Exception {
    new AbsoluteTime("days since 2000-01-01");
  }

  @Test(expected = ParseException.class)
  public void refusesUnknownUnits() throws Exception {
    new AbsoluteTime("fortnights as %Y");
  }
}
