/*
 * Tests EarthTime's heliocentric position and distance and its time, date and zone strings. Before
 * each test it saves the default locale and sets it to US. It also uses reflection to swap the
 * static localZone_ field for America/New_York, and both are restored after each test. Local
 * strings therefore show EDT or EST whatever the machine's zone.
 */
package gov.nasa.giss.time.planet;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;
import java.util.Locale;
import java.util.TimeZone;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class EarthTimeTest {

  private Locale locale_;
  private Field zoneField_;
  private Object zone_;

  /** EarthTime keeps the default zone from class loading in a static field: set it here. */
  @Before
  public void setZoneAndLocale() throws Exception {
    locale_ = Locale.getDefault();
    Locale.setDefault(Locale.US);
    // The field is private and static, so it is opened with setAccessible and read and written
    // with a null instance.
    zoneField_ = EarthTime.class.getDeclaredField("localZone_");
    zoneField_.setAccessible(true);
    // The original zone is saved so that restore can put it back after each test.
    zone_ = zoneField_.get(null);
    zoneField_.set(null, TimeZone.getTimeZone("America/New_York"));
  }

  @After
  public void restore() throws Exception {
    zoneField_.set(null, zone_);
    Locale.setDefault(locale_);
  }

  @Test
  public void givesHeliocentricLongitudeAndDistance() {
    EarthTime e = new EarthTime(946728000000L); // J2000
    assertEquals(100.3884, e.getHeliocentricLongitude(), 1e-4);
    assertEquals(0.0, e.getHeliocentricLatitude(), 0);
    // The later distance checks are this same distance in other units: 0.983306 AU is about 147.1
    // million km.
    assertEquals(0.983306, e.getDistanceToSun(DistanceUnits.AU), 1e-6);
    assertEquals(147100493.0, e.getDistanceToSun(DistanceUnits.KM), 1);
    assertEquals(490.68, e.getDistanceToSun(DistanceUnits.LIGHTSEC), 0.01);
    // 490.68 light seconds divided by 60 is 8.1779 light minutes.
    assertEquals(8.1779, e.getDistanceToSun(DistanceUnits.LIGHTMIN), 1e-4);
    e.setMillis(1720155600000L); // 2024-07-05 05:00 UT, aphelion
    assertEquals(1.016710, e.getDistanceToSun(DistanceUnits.AU), 1e-5);
    e.setMillis(1710903960000L); // 2024-03-20 03:06 UT, March equinox
    // At the March equinox the Earth stands opposite the equinox direction as seen from the Sun,
    // so its longitude differs from getVernalEquinox by 180 degrees.
    assertEquals(180.0, e.getHeliocentricLongitude() - e.getVernalEquinox(), 0.02);
  }

  @Test
  public void givesTimeAndDateStrings() {
    EarthTime summer = new EarthTime(1720110645000L); // 2024-07-04 16:30:45 UT
    // The boolean chooses between the local zone (true) and UT (false).
    assertEquals("EDT", summer.getZoneString(true));
    assertEquals("EDT (UT-04:00)", summer.getZoneDescription(true));
    assertEquals("16:30 UT", summer.getTimeStringMinutes(false));
    assertEquals("16:30:45 UT", summer.getTimeStringSeconds(false));
    // The second false drops the zone suffix from the string.
    assertEquals("16:30:45", summer.getTimeStringSeconds(false, false));
    assertEquals("2024-07-04", summer.getDateString(false, false));
    // Day-of-year form: January to June of leap year 2024 have 182 days, and 182 + 4 = 186.
    assertEquals("2024-186", summer.getDateString(false, true));
    assertEquals("UT", summer.getZoneString(false));
    assertEquals("UT", summer.getZoneDescription(false));
    // 16:30 UT minus four hours of EDT is 12:30 local.
    assertEquals("12:30 EDT", summer.getTimeStringMinutes(true));
    assertEquals("12:30:45 EDT", summer.getTimeStringSeconds(true));

    EarthTime winter = new EarthTime(1705127400000L); // 2024-01-13 06:30 UT
    assertEquals("EST", winter.getZoneString(true));
    assertEquals("EST (UT-05:00)", winter.getZoneDescription(true));
    assertEquals("2024-01-13", winter.getDateString(true, false));
    // 06:30 UT minus five hours of EST is 01:30, which is still 13 January, as the local date
    // above shows.
    assertEquals("01:30 EST", winter.getTimeStringMinutes(true));
  }
}
