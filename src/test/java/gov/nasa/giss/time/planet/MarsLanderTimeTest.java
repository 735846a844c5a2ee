/*
 * Tests the mission clocks of the Mars landers: status before launch, in flight, descending and
 * active, and the sol, sol hour and Mars year. A lander built without a MarsTime follows its own
 * setMillis. A lander built on a shared MarsTime follows that object instead and refuses
 * setMillis. The last test compares the mission sol hour with MarsTime's local mean solar time at
 * each landing site's east longitude.
 */
package gov.nasa.giss.time.planet;

import static org.junit.Assert.assertEquals;

import java.time.Instant;
import java.util.Locale;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class MarsLanderTimeTest {

  /**
   * One minute expressed in hours, used as the tolerance when sol hours are compared.
   */
  private static final double MINUTE = 1 / 60.0;
  private static Locale locale_;

  /** The landers parse their dates with UTParser, whose formats follow the default locale. */
  @BeforeClass
  public static void setLocale() {
    locale_ = Locale.getDefault();
    Locale.setDefault(Locale.US);
  }

  @AfterClass
  public static void restoreLocale() {
    Locale.setDefault(locale_);
  }

  /**
   * Converts an ISO-8601 UT text such as "2012-08-06T05:17:55Z" to epoch milliseconds.
   */
  private static long ms(String iso) {
    return Instant.parse(iso).toEpochMilli();
  }

  /**
   * Checks status, sol and hour to within 1e-4 h, about a third of a second. It also checks that
   * the sol fraction is the hour over 24.
   */
  private static void assertSol(MissionTime m, MissionStatus status, long sol, double hour) {
    assertEquals(status, m.getStatus());
    assertEquals(sol, m.getSol());
    assertEquals(hour, m.getSolHour(), 1e-4);
    assertEquals(hour / 24, m.getSolFraction(), 1e-5);
  }

  @Test
  public void givesSolHourAndStatus() {
    MarsScienceLaboratory msl = new MarsScienceLaboratory();
    msl.setMillis(ms("2011-11-26T15:01:00Z"));
    assertEquals(MissionStatus.NOT_LAUNCHED, msl.getStatus());
    // Before launch the MSL sol is Long.MIN_VALUE, while Pathfinder below gives -1.
    assertEquals(Long.MIN_VALUE, msl.getSol());
    msl.setMillis(ms("2012-08-06T05:12:00Z"));
    assertEquals(MissionStatus.DESCENDING, msl.getStatus());
    msl.setMillis(ms("2012-08-06T05:17:55Z"));
    // At its landing moment MSL is on sol 0, with the hour taken from the landing time.
    assertSol(msl, MissionStatus.ACTIVE, 0, 15.0518);
    msl.setMillis(ms("2013-01-01T00:00:00Z"));
    assertSol(msl, MissionStatus.ACTIVE, 144, 10.8587);

    MarsPhoenix phx = new MarsPhoenix();
    phx.setMillis(ms("2008-05-25T23:00:00Z"));
    assertEquals(MissionStatus.IN_FLIGHT, phx.getStatus());
    // 2315000 ms is 38 min 35 s, so landing falls at 23:38:35, the moment checked as sol 0 below.
    assertEquals(2315000L, phx.timeToLanding());
    phx.setMillis(ms("2008-05-25T23:35:00Z"));
    assertEquals(MissionStatus.DESCENDING, phx.getStatus());
    phx.setMillis(ms("2008-05-25T23:38:35Z"));
    assertSol(phx, MissionStatus.ACTIVE, 0, 16.3383);

    MarsPathfinder mpf = new MarsPathfinder();
    mpf.setMillis(ms("1996-01-01T00:00:00Z"));
    assertEquals(MissionStatus.NOT_LAUNCHED, mpf.getStatus());
    assertEquals(-1L, mpf.getSol());
    mpf.setMillis(ms("1997-07-04T16:56:55Z"));
    // Pathfinder's count gives sol 1 on its landing day.
    assertSol(mpf, MissionStatus.ACTIVE, 1, 2.4696);

    // Both rovers read one outside Mars time: Spirit has landed, Opportunity is still flying.
    MarsTime mars = new MarsTime(ms("2004-01-04T04:35:00Z"));
    // The boolean picks Spirit (true) or Opportunity (false), and both read the same MarsTime.
    MarsExplorationRover spirit = new MarsExplorationRover(true, mars);
    MarsExplorationRover opportunity = new MarsExplorationRover(false, mars);
    assertSol(spirit, MissionStatus.ACTIVE, 1, 14.5784);
    assertEquals(MissionStatus.IN_FLIGHT, opportunity.getStatus());
    // While in flight, the sol is negative: Opportunity is 20 sols before landing.
    assertEquals(-20L, opportunity.getSol());
    // Only the shared MarsTime is changed, yet both rovers report from the new time.
    mars.setMillis(ms("2003-06-01T00:00:00Z"));
    assertEquals(MissionStatus.NOT_LAUNCHED, spirit.getStatus());
    assertEquals(Long.MIN_VALUE, spirit.getSol());
  }

  @Test
  public void followsLaterSetMillis() {
    MarsScienceLaboratory msl = new MarsScienceLaboratory();
    msl.setMillis(ms("2012-08-06T05:17:55Z"));
    assertEquals(0L, msl.getSol());
    msl.setMillis(ms("2013-08-06T05:17:55Z"));
    // 365 days is 31536000000 ms, and divided by 88775244 ms per sol that gives 355.24, so sol
    // 355.
    assertEquals(355L, msl.getSol());
  }

  @Test
  public void yearAndYearSolFollowLaterSetMillis() {
    MarsScienceLaboratory msl = new MarsScienceLaboratory();
    long landing = ms("2012-08-06T05:17:55Z");
    msl.setMillis(ms("2013-08-06T05:17:55Z"));
    assertEquals(1, msl.getYear());
    assertEquals(355, msl.getYearSol());
    // 88775244 ms is one sol. Year 2 starts at sol 668, so sol 700 is year sol 700 - 668 = 32.
    msl.setMillis(landing + 700 * 88775244L); // sol 700: year 2 begins at sol (int) 668.5991
    assertEquals(2, msl.getYear());
    assertEquals(32, msl.getYearSol());
    assertEquals(700L, msl.getSol());
  }

  @Test(expected = IllegalArgumentException.class)
  public void refusesToSetAnOutsideTime() {
    // A lander tied to an outside MarsTime throws IllegalArgumentException from setMillis.
    new MarsPhoenix(new MarsTime(0)).setMillis(0);
  }

  /** The mission clocks of MSL, Phoenix and Pathfinder keep the mean solar time of their sites. */
  @Test
  public void solHoursAreLocalMeanSolarTimeAtTheLandingSites() {
    // The longitudes are degrees east: 234.25 for Phoenix is 125.75 W, and 326.75 for Pathfinder
    // is 33.25 W.
    long t = ms("2012-08-06T05:17:55Z");
    MarsTime mars = new MarsTime(t);
    assertEquals(new MarsScienceLaboratory(mars).getSolHour(),
        mars.getTimeHours(137.4417, ClockType.LMST), 2 * MINUTE);
    mars.setMillis(ms("2008-05-25T23:38:35Z"));
    assertEquals(new MarsPhoenix(mars).getSolHour(),
        mars.getTimeHours(234.25, ClockType.LMST), 5 * MINUTE);
    mars.setMillis(ms("1997-07-04T16:56:55Z"));
    assertEquals(new MarsPathfinder(mars).getSolHour(),
        mars.getTimeHours(326.75, ClockType.LMST), 2 * MINUTE);
  }
}
