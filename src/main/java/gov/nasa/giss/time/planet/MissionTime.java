/*
 * Holds the mission state that subclasses fill in update(). Each getter first runs update() only
 * when needsUpdate_ is set, and timeChanged sets it again whenever the time source reports a
 * change, so the values are recomputed at most once per change. Example: a fraction of 0.5 gives
 * getSolHour 12.0.
 */
package gov.nasa.giss.time.planet;

import gov.nasa.giss.time.TimeEvent;
import gov.nasa.giss.time.TimeListener;

/**
 * Base class for mission elapsed-time trackers of individual Mars missions.
 */
public abstract class MissionTime implements TimeListener {

  protected String name_ = "";
  protected MissionStatus status_ = MissionStatus.NOT_LAUNCHED;
  protected long sol_ = Long.MIN_VALUE;
  protected double fraction_;

  protected boolean needsUpdate_ = true;


  public MissionTime() {
    this("No Name");
  }

  public MissionTime(String name) {
    name_ = name;
  }

  public MissionStatus getStatus() {
    if (needsUpdate_)
      update();
    return status_;
  }
  
  public long getSol() {
    if (needsUpdate_)
      update();
    return sol_;
  }
  
  public double getSolFraction() {
    if (needsUpdate_)
      update();
    return fraction_;
  }
  
  public double getSolHour() {
    if (needsUpdate_)
      update();
    return (fraction_ * 24.);
  }
  
  public abstract void setMillis(long millis);
  public abstract void setPlanetTime(AbstractPlanetTime mTime);

  protected abstract void update();

  @Override
  public void timeChanged(TimeEvent e) {
    needsUpdate_ = true;
  }
}
