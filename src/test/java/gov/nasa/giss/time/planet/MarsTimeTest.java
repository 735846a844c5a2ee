/*
 * Tests MarsTime's solar clocks, heliocentric position and Earth geometry against published worked
 * values. One test checks mean and true solar time at several longitudes, with longitudes wrapped
 * modulo 360. The other checks the Earth distance and sub-Earth point at a close approach.
 */
package gov.nasa.giss.time.planet;

import static org.junit.Assert.assertEquals;

import gov.nasa.giss.math.PointLL;
import java.time.Instant;
import org.junit.Test;

public class MarsTimeTest {

  /**
   * The worked example of the Mars time algorithm, 2000-01-06 00:00 UTC: Ls 277.18758,
   * equation of time -5.18774 deg, mean time 23.99425 h and true solar time 23.64841 h at 0E.
   */
  @Test
  public void computesMarsSolarTime() {
    MarsTime m = new MarsTime(947116800000L);
    assertEquals(23.99425, m.getTimeHours(0, ClockType.LMST), 1e-5);
    assertEquals(23.64841, m.getTimeHours(0, ClockType.LTST), 2e-5);
    // 90 degrees east is six hours later, wrapped into the next sol
    assertEquals(5.99425, m.getTimeHours(90, ClockType.LMST), 1e-5);
    // -270 degrees is the same meridian as 90 E, so true solar time wraps to the same value as at
    // 90 E.
    assertEquals(5.64841, m.getTimeHours(-270, ClockType.LTST), 2e-5);
    // heliocentric longitude from Ls 277.18758, and the distance at mean anomaly 21.7456
    assertEquals(2.26352, m.getHeliocentricLongitude(), 1e-4);
    assertEquals(1.39359, m.getDistanceToSun(DistanceUnits.AU), 1e-4);
    // Tolerances are wider here than for the clocks, because these values come from orbital
    // elements.
    assertEquals(-1.359, m.getHeliocentricLatitude(), 1e-3);
    assertEquals(336.06, m.getHeliocentricLongitudeAtPerihelion(false), 0.01);
  }

  /** The close approach of 2003: 0.372719 AU at 09:51 UT on 27 August. */
  @Test
  public void givesEarthDistanceAndSubEarthPoint() {
    MarsTime m = new MarsTime(Instant.parse("2003-08-27T09:51:00Z").toEpochMilli());
    assertEquals(0.372719, m.getEarthDistance(DistanceUnits.AU), 5e-4);
    // 499.0047838061357 light seconds per AU, divided by 60, turns the AU distance into light
    // minutes.
    assertEquals(0.372719 * 499.0047838061357 / 60, m.getEarthDistance(DistanceUnits.LIGHTMIN), 5e-3);
    // Near opposition the Earth stands close to the Sun in the Martian sky: near noon, true solar
    // time, with the southern summer pole tilted towards it.
    PointLL p = m.getSubEarthPoint();
    assertEquals(12.0, m.getTimeHours(p.getLon(), ClockType.LTST), 0.25);
    assertEquals(-19.0, p.getLat(), 1.0);
  }
}
