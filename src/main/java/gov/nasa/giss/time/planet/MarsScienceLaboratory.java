/*
 * Tracks Curiosity status and sol count, using the same elapsed-time conversion as Phoenix, with
 * sol 0 starting at SOL0_STRING. Each constructor parses the launch, sol-zero, descent and landing
 * instants into per-instance millis. update compares the source time with those instants to choose
 * the status and caches the result until the next time event.
 */
package gov.nasa.giss.time.planet;

import gov.nasa.giss.time.JDCalendar;
import gov.nasa.giss.time.UTParser;

import java.util.Date;

/**
 * Describes times and events for the Mars Science Laboratory (Curiosity),
 * with sols counted from sol 0.
 */
public class MarsScienceLaboratory extends MarsLanderTime {

  private static final String LAUNCH_STRING = "2011-11-26 15:02:00";
  
  // Reference time for sol 0.
  private static final String SOL0_STRING = "2012-08-05 13:49:59";
  private static final String DESCENT_STRING = "2012-08-06 05:10:00";
  private static final String LANDING_STRING = "2012-08-06 05:17:55";
  
  private long launchMillis_;
  private long solInitMillis_;
  private long descentMillis_;
  private long landingMillis_;


  public MarsScienceLaboratory() {
    super("MSL Curiosity");
    initialize();
  }
  
  public MarsScienceLaboratory(MarsTime mTime) {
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
      // Example: exactly one Earth day after SOL0 gives 86400*0.97324 ≈ 84088 Mars seconds, so llt
      // ≈ 0.9732 and it is still sol 0. Sol 1 begins about 88775 Earth seconds after SOL0.
      double l_tmsj2000d = (double)(nowish - solInitMillis_) * 0.001;
      // Earth seconds to Mars seconds
      double l_mer_ltus = l_tmsj2000d * 0.9732442963747456;
      double llt = l_mer_ltus * SOL_PER_MARSEC;

      // Math.floor rather than a cast keeps negative values before SOL0 counting downward; -0.2
      // becomes sol -1, not 0.
      sol_ = (long)Math.floor(llt);
      fraction_ = llt - sol_;

      if (nowish < descentMillis_)
        status_ = MissionStatus.IN_FLIGHT;
      else if (nowish < landingMillis_)
        status_ = MissionStatus.DESCENDING;
      else
        status_ = MissionStatus.ACTIVE;
    }
    
    needsUpdate_ = false;
  }
  
  /**
   * Reads the source millis directly, so the result does not depend on needsUpdate_.
   */
  public long timeToLanding() {
    long nowish = mTime_.getMillis();
    return (landingMillis_ - nowish);
  }
}
