/*
 * Tracks Phoenix status and sol count from reference instants that each instance parses in its
 * constructor. Unlike Pathfinder, sols count from 0 at SOL0_STRING with no +1 step. Status moves
 * from NOT_LAUNCHED to IN_FLIGHT, DESCENDING and ACTIVE as the source time passes each instant.
 * timeToLanding reads the source directly rather than the cached values.
 */
package gov.nasa.giss.time.planet;

import gov.nasa.giss.time.JDCalendar;
import gov.nasa.giss.time.UTParser;

import java.util.Date;

/**
 * Describes times and events for the Mars Phoenix lander, with sols
 * counted from sol 0.
 */
public class MarsPhoenix extends MarsLanderTime {

  private static final String LAUNCH_STRING = "2007-08-04 09:26:34";
  private static final String SOL0_STRING = "2008-05-25 06:51:20";
  private static final String DESCENT_STRING = "2008-05-25 23:31:13";
  private static final String LANDING_STRING = "2008-05-25 23:38:35";
  
  private long launchMillis_;
  private long solInitMillis_;
  private long descentMillis_;
  private long landingMillis_;


  public MarsPhoenix() {
    super("Mars Phoenix");
    initialize();
  }
  
  public MarsPhoenix(MarsTime mTime) {
    this();
    setPlanetTime(mTime);
  }
  
  private void initialize() {
    Date launchDate = UTParser.parse(LAUNCH_STRING);
    Date sol0Date = UTParser.parse(SOL0_STRING);
    Date descentDate = UTParser.parse(DESCENT_STRING);
    Date landingDate = UTParser.parse(LANDING_STRING);
    JDCalendar jdc = new JDCalendar();
    jdc.setTime(launchDate);
    launchMillis_ = jdc.getTimeInMillis();
    jdc.setTime(sol0Date);
    solInitMillis_ = jdc.getTimeInMillis();
    jdc.setTime(descentDate);
    descentMillis_ = jdc.getTimeInMillis();
    jdc.setTime(landingDate);
    landingMillis_ = jdc.getTimeInMillis();
  }
  
  @Override
  protected void update() {
    long nowish = mTime_.getMillis();
    if (nowish < launchMillis_) {
      status_ = MissionStatus.NOT_LAUNCHED;
      sol_ = Long.MIN_VALUE;
      fraction_ = 0;
    }
    else {
      // Example: two Earth days (172800 s) after SOL0 give 168176.6 Mars seconds, so llt ≈ 1.9465,
      // sol 1 and fraction 0.9465. Before SOL0, llt is negative; -0.25 floors to sol -1 with
      // fraction 0.75.
      double l_tmsj2000d = (double)(nowish - solInitMillis_) * 0.001;
      // Earth seconds to Mars seconds
      double l_mer_ltus = l_tmsj2000d * 0.9732442963747456;
      double llt = l_mer_ltus * SOL_PER_MARSEC;

      sol_ = (long)Math.floor(llt);
      fraction_ = llt - sol_;

      if (nowish < descentMillis_)
        status_ = MissionStatus.IN_FLIGHT;
      else if (nowish < landingMillis_)
        status_ = MissionStatus.DESCENDING;
      else
        status_ = MissionStatus.ACTIVE;
    }
    
    // Cleared on both branches, so a pre-launch result is cached until the next time event.
    needsUpdate_ = false;
  }
  
  /**
   * Positive before landing and negative after it, in milliseconds.
   */
  public long timeToLanding() {
    long nowish = mTime_.getMillis();
    return (landingMillis_ - nowish);
  }
}
