/*
 * Tracks Mars Pathfinder mission status and sol count, counting from sol 1 at SOL1_STRING. The
 * three reference instants are static and are parsed once, by the first constructor call. Before
 * launch, update returns early without clearing needsUpdate_, so each getter call repeats the
 * check until launch.
 */
package gov.nasa.giss.time.planet;

import gov.nasa.giss.time.JDCalendar;
import gov.nasa.giss.time.UTParser;

import java.util.Date;

/**
 * Describes times and events for Mars Pathfinder.
 */
public class MarsPathfinder extends MarsLanderTime {

  private static final String LAUNCH_STRING = "1996-12-04 06:58:07";
  private static final String SOL1_STRING = "1997-07-04 14:24:40";
  private static final String LANDING_STRING = "1997-07-04 16:56:55";
  
  /**
   * Shared by all instances; launchMillis_ equal to 0 marks them as not yet parsed.
   */
  private static long launchMillis_;
  private static long sol1Millis_;
  private static long landingMillis_;


  public MarsPathfinder() {
    super("Mars Pathfinder");
    if (launchMillis_ == 0)
      initialize();
  }
  
  public MarsPathfinder(MarsTime mTime) {
    // this() first builds a private MarsTime, which setPlanetTime then replaces with the caller's
    // source.
    this();
    setPlanetTime(mTime);
  }
  
  private void initialize() {
    Date launchDate = UTParser.parse(LAUNCH_STRING);
    Date sol1Date = UTParser.parse(SOL1_STRING);
    Date landingDate = UTParser.parse(LANDING_STRING);
    JDCalendar jdc = new JDCalendar();
    jdc.setTime(launchDate);
    launchMillis_ = jdc.getTimeInMillis();
    jdc.setTime(sol1Date);
    sol1Millis_ = jdc.getTimeInMillis();
    jdc.setTime(landingDate);
    landingMillis_ = jdc.getTimeInMillis();
  }
  
  @Override
  protected void update() {
    long nowish = mTime_.getMillis();
    if (nowish < launchMillis_) {
      status_ = MissionStatus.NOT_LAUNCHED;
      sol_ = -1;
      fraction_ = 0;
      return;
    }
    
    // Example: 100000 Earth seconds after SOL1 give 97324.4 Mars seconds, so llt ≈ 1.1264, floor
    // 1, plus 1 gives sol 2 with fraction 0.1264.
    double l_tmsj2000d = (double)(nowish - sol1Millis_) * 0.001;
    // Earth seconds to Mars seconds
    double l_mer_ltus = l_tmsj2000d * 0.9732442963747456;
    double lltSec = l_mer_ltus;
    double llt = lltSec * MarsLanderTime.SOL_PER_MARSEC;
    
    sol_ = (long)Math.floor(llt);
    fraction_ = llt - sol_;
    
    // Sols from the reference time on are counted from 1.
    if (llt >= 0.) 
      sol_ += 1;
    
    
    if (nowish < landingMillis_)
      status_ = MissionStatus.IN_FLIGHT;
    else
      status_ = MissionStatus.ACTIVE;

    needsUpdate_ = false;
  }

}
