/*
 * Ties a planet's orbital state to the JulianDate instant and notifies listeners in a fixed order.
 * setMillis lets JulianDate store the new time, then runs the subclass's calculate, which fills
 * the protected orbit fields and any cached positions, and only then fires one TimeEvent.
 * Listeners therefore always read values that already match the new time. Subclasses answer the
 * position, distance and local-time getters from what calculate left behind.
 */
package gov.nasa.giss.time.planet;

import gov.nasa.giss.math.PointLL;
import gov.nasa.giss.time.JulianDate;
import gov.nasa.giss.time.TimeEvent;
import gov.nasa.giss.time.TimeListener;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;

/**
 * The time on a planet and the planet's place about the Sun at one instant. Every setMillis
 * recomputes the planet's values and then tells the time listeners.
 */
public abstract class AbstractPlanetTime extends JulianDate {

  /** Semi-major axis of the orbit in AU. */
  protected double semimajorAxisAU_;
  /** Orbital eccentricity. */
  protected double eccentricity_;
  /** Axial tilt in degrees. */
  protected double obliquity_;
  /** Planetographic correction of the sub-solar latitude, in degrees times sin(Ls). */
  protected double pgFactor_;

  /**
   * Listeners to time changes. No initialiser: JulianDate's constructor calls setMillis before
   * the fields of this class are set up, so the list is made on the first add.
   */
  private List<TimeListener> listeners_;

  /**
   * @param millis The UNIX time in milliseconds.
   */
  public AbstractPlanetTime(long millis) {
    super(millis);
  }

  @Override
  public void setMillis(long millis) {
    super.setMillis(millis);
    calculate();
    // Null until the first addTimeListener, and always null during the setMillis run from
    // JulianDate's constructor.
    if (listeners_ != null) {
      TimeEvent e = new TimeEvent(this);
      // A copy is iterated so a listener may add or remove listeners inside timeChanged without a
      // ConcurrentModificationException; all listeners share one event object.
      for (TimeListener l : new ArrayList<>(listeners_))
        l.timeChanged(e);
    }
  }

  public void addTimeListener(TimeListener l) {
    if (listeners_ == null)
      listeners_ = new ArrayList<>();
    // Duplicates are kept, so a listener added twice is told twice per change.
    listeners_.add(l);
  }

  public void removeTimeListener(TimeListener l) {
    if (listeners_ != null)
      listeners_.remove(l);
  }

  /**
   * Folds an angle into [0, 360) degrees.
   */
  protected static double normalize360(double deg) {
    double d = deg % 360.;
    // Java's % keeps the dividend's sign, so -30 % 360 is -30, lifted here to 330; 725 gives 5.
    return (d < 0) ? d + 360. : d;
  }

  /** Computes every value of the planet for the current time. */
  protected abstract void calculate();
  /** Computes the planet's own orbit and position. */
  protected abstract void calculateOrbitParams();
  /** Computes the Earth's position at the same instant. */
  protected abstract void calculateEarthParams();

  /** The drift of the planet's vernal equinox in degrees. */
  public abstract double getVernalEquinox();
  /**
   * Heliocentric longitude of perihelion in degrees; withEquinox chooses whether getVernalEquinox
   * is added to it.
   */
  public abstract double getHeliocentricLongitudeAtPerihelion(boolean withEquinox);
  /** Heliocentric longitude in degrees. */
  public abstract double getHeliocentricLongitude();
  /** Heliocentric latitude in degrees. */
  public abstract double getHeliocentricLatitude();
  /**
   * The planet's distance from the Sun, converted into the given units.
   */
  public abstract double getDistanceToSun(DistanceUnits units);
  /**
   * The distance between the planet and the Earth, converted into the given units.
   */
  public abstract double getEarthDistance(DistanceUnits units);
  /** The point on the planet beneath the Earth. */
  public abstract PointLL getSubEarthPoint();
  public abstract Point2D.Double getEarthAngleAt(double aoc, double elevation);
  /**
   * Local clock hours in [0, 24).
   * @param planetocentricLongitude East longitude in degrees.
   * @param ctype Mean or true solar time.
   */
  public abstract double getTimeHours(double planetocentricLongitude, ClockType ctype);
}
