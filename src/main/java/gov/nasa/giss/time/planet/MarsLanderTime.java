/*
 * Base for lander clocks that read their instant from a MarsTime and convert it to sols. A lander
 * either owns a private MarsTime, which setMillis may move, or follows an external one, which
 * setMillis refuses. Each setPlanetTime call detaches from the old source before attaching to the
 * new one and marks the values stale.
 */
package gov.nasa.giss.time.planet;

public abstract class MarsLanderTime extends MissionTime {
  
  /**
   * Equals 1/86400, so 86400 Mars seconds make one sol.
   */
  protected static final double SOL_PER_MARSEC = 1.1574074074074073E-5d;
  
  private boolean externalTime_;
  /**
   * Mars time source; this object listens to it for time changes.
   */
  protected MarsTime mTime_;

  
  public MarsLanderTime(String name) {
    super(name);
    setPlanetTime(null);

  }

  public MarsLanderTime(String name, MarsTime mTime) {
    super(name);
    setPlanetTime(mTime);
  }
  
  @Override
  public void setMillis(long millis) {
    if (externalTime_)
      throw new IllegalArgumentException("Cannot set millis for externally "
          + "set MarsTime object");
    
    mTime_.setMillis(millis);
  }

  @Override
  public void setPlanetTime(AbstractPlanetTime mTime) {
    if (mTime == null) {
      if (mTime_ != null)
        mTime_.removeTimeListener(this);
      
      mTime_ = new MarsTime();
      externalTime_ = false;
      // Listen to the private time as well, so a later setMillis marks the values stale.
      mTime_.addTimeListener(this);
    }
    else {
      if (!(mTime instanceof MarsTime))
        throw new IllegalArgumentException("Must specify a MarsTime object");
      
      if (mTime_ != null)
        mTime_.removeTimeListener(this);
      mTime_ = (MarsTime)mTime;
      externalTime_ = true;
      
      mTime_.addTimeListener(this);
    }

    needsUpdate_ = true;
  }

  public int getYear() {
    int year = (int)((double)getSol() / 668.5991);
    year += 1;
    return year;
  }
  
  
  public int getYearSol() {
    // Example with sol 700: 700/668.5991 truncates to 1, 668.5991*1 truncates to 668, so the
    // result is 32.
    int solsBeforeStartOfThisYear = 
      (int)(668.5991 * (int)(getSol() / 668.5991));
    return (int)(getSol() - solsBeforeStartOfThisYear);
  }


}
