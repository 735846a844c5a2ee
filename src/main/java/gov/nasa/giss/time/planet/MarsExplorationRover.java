package gov.nasa.giss.time.planet;

/**
 * Will represent time elapsed since a Mars Exploration Rover landing.
 * Note that MER-A and MER-B landing times are external, not automatically
 * calculated.
 */
public class MarsExplorationRover extends MarsLanderTime {

  private static final String MERA_LAUNCH_STRING = "2003-06-10 17:58:46";
  private static final long MERA_LAUNCH_MILLIS = 1055267927000L;
  
  private static final String MERA_LANDING_STRING = "2004-01-04 04:26";
  private static final long MERA_LANDING_MILLIS =  1073190900000L;
  private static final double MERA_T0 = 126409655.7;
  private static final double MERA_OFFSET = 600.0;
  
  private static final long MERB_LAUNCH_MILLIS = 1057634295000L;
  private static final String MERB_LAUNCH_STRING = "2003-07-07 03:18:15";
  
  private static final String MERB_LANDING_STRING = "2004-01-25 04:55:00";  
  private static final long MERB_LANDING_MILLIS = 1075007100000L;
  private static final double MERB_T0 = 128229804.8;
  private static final double MERB_OFFSET = 780.0;

  private long launchMillis_;
  private long landingMillis_;
  private long descentMillis_;  // Just landingMillis_ - 5 minutes
  private double t0_;
  private double offset_;
  
  private boolean isMERA_ = true;
  private MarsExplorationRover() {
    super("MER-A Spirit");
  }
  public MarsExplorationRover(boolean isA, MarsTime marsTime) {
    super((isA) ? "MER-A Spirit" : "MER-B Opportunity", marsTime );
    isMERA_ = isA;
    launchMillis_ = (isA) ? MERA_LAUNCH_MILLIS : MERB_LAUNCH_MILLIS;
    landingMillis_ = (isA) ? MERA_LANDING_MILLIS : MERB_LANDING_MILLIS;
    // Descent is taken as the 5 minutes before landing.
    descentMillis_ = (isA) ? MERA_LANDING_MILLIS - (5 * 60 * 1000) 
                        : MERB_LANDING_MILLIS - (5 * 60 * 1000);
    t0_ = (isA) ? MERA_T0 : MERB_T0;
    offset_ = (isA) ? MERA_OFFSET : MERB_OFFSET;
    
  }

  @Override
  protected void update() {
    long nowish = mTime_.getMillis();
    if (nowish < launchMillis_) {
      status_ = MissionStatus.NOT_LAUNCHED;
      // Long.MIN_VALUE marks "no sol yet".
      sol_ = Long.MIN_VALUE;
      fraction_ = 0;
      // Returning early leaves needsUpdate_ set, so the calculation reruns on every getter until
      // launch.
      return;
    }
    // Seconds since this rover's t0_ on the J2000 seconds scale.
    double l_tmsj2000d = mTime_.getJ2000Seconds() - t0_;
    // Earth seconds to Mars seconds
    double l_mer_ltus = l_tmsj2000d * 0.9732442963747456;

    // Now add offset to arrive directly at numbering
    // convention used by Spirit/Opportunity.
    double lltSec = l_mer_ltus + offset_;
    // SOL_PER_MARSEC is 1/86400, so llt is in sols.
    double llt = lltSec * SOL_PER_MARSEC;
    
    // Floor keeps the fraction in [0, 1) before t0: llt = -0.25 gives sol -1 and fraction 0.75.
    sol_ = (long)Math.floor(llt);
    fraction_ = llt - sol_;

    // Sols from the reference time on are counted from 1.
    if (llt >= 0.) {
      // There is no sol 0 from the reference time on: llt = 0.25 becomes sol 1.
      sol_ += 1;
    }

    // The checks run in time order, so each later phase needs all the earlier bounds passed.
    if (nowish < descentMillis_)
      status_ = MissionStatus.IN_FLIGHT;
    else if (nowish < landingMillis_)
      status_ = MissionStatus.DESCENDING;
    else
      status_ = MissionStatus.ACTIVE;

    needsUpdate_ = false;
  }
}
