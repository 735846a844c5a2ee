/*
 * Each time change runs calculate, which derives Ls, the equation of time, prime-meridian mean
 * time and the heliocentric position from delta2000_, then moves one reused EarthTime to the same
 * millisecond. The getters only read these cached fields, or combine them with the Earth's
 * position when asked, so they hold the values of the last calculate. JulianDate's constructor
 * makes the first calculate, so the caches are filled before construction ends.
 */
package gov.nasa.giss.time.planet;

import gov.nasa.giss.math.PointLL;

import java.awt.geom.Point2D;

/**
 * Mars time and Mars's place about the Sun, computed with the Mars time algorithm of Allison and
 * McEwen (2000, Planet. Space Sci. 48, 215) in its later revision: mean anomaly, fictitious mean
 * sun and perturbers give the equation of centre and the areocentric solar longitude Ls, then the
 * equation of time, Mars mean time at the prime meridian and the local mean or true solar time at
 * an east longitude. The Earth's position comes from an EarthTime at the same instant.
 */
public class MarsTime extends AbstractPlanetTime {

  /**
   * Multiplying degrees by it gives radians; dividing radians by it gives degrees.
   */
  private static final double DEG = Math.PI / 180.;
  /** Planetary perturbations: amplitude (deg), period (Julian years), phase (deg). */
  private static final double[][] PERTURBERS = {
    {0.0071, 2.2353, 49.409}, {0.0057, 2.7543, 168.173}, {0.0039, 1.1177, 191.837},
    {0.0037, 15.7866, 21.736}, {0.0021, 2.1354, 15.704}, {0.0020, 2.4694, 95.528},
    {0.0018, 32.8493, 49.095}};
  /** Inclination and ascending node of Mars's orbit on the J2000 ecliptic, in degrees. */
  private static final double INCLINATION = 1.8497, NODE = 49.558;

  // No initialisers below: JulianDate's constructor runs calculate() before they would be applied.
  /** Equation of time, degrees. */
  private double eot_;
  /** Mars mean time at the prime meridian, hours. */
  private double mst_;
  /** Heliocentric distance (AU), longitude and latitude (deg), on the J2000 ecliptic. */
  private double rH_, lH_, bH_;
  /** Earth at the same instant. */
  private EarthTime earth_;

  public MarsTime() {
    this(System.currentTimeMillis());
  }

  public MarsTime(long millis) {
    super(millis);
  }

  @Override
  protected void calculate() {
    // Set here, not by an initialiser, because this runs from JulianDate's constructor before
    // field initialisers apply; rH_ below is scaled by it.
    semimajorAxisAU_ = 1.52367934;
    calculateOrbitParams();
    calculateEarthParams();
  }

  @Override
  protected void calculateOrbitParams() {
    // Every angle below is a linear function of these days from J2000, as JulianDate keeps them.
    double dt = delta2000_;
    // Mean anomaly, radians.
    double m = (19.3871 + 0.52402073 * dt) * DEG;
    // Right ascension of the fictitious mean sun.
    double alphaFMS = 270.3871 + 0.524038496 * dt;
    // 0.985626 is 360 / 365.25, so dt / p[1] turns days into degrees of a cycle p[1] Julian years
    // long; the sum is in degrees.
    double pbs = 0;
    for (double[] p : PERTURBERS)
      pbs += p[0] * Math.cos((0.985626 * dt / p[1] + p[2]) * DEG);
    // Equation of centre, then Ls.
    double centre = (10.691 + 3.0E-7 * dt) * Math.sin(m) + 0.623 * Math.sin(2 * m)
        + 0.050 * Math.sin(3 * m) + 0.005 * Math.sin(4 * m) + 0.0005 * Math.sin(5 * m) + pbs;
    // Ls is folded into [0, 360) before it feeds the equation of time and the heliocentric
    // longitude.
    double ls = normalize360(alphaFMS + centre);
    // In degrees; getTimeHours divides by 15, so 3 degrees is 0.2 hours, or 12 minutes.
    eot_ = 2.861 * Math.sin(2 * ls * DEG) - 0.071 * Math.sin(4 * ls * DEG)
        + 0.002 * Math.sin(6 * ls * DEG) - centre;
    // Mean solar time at the prime meridian; the sol is 1.0274912517 Earth days long.
    mst_ = mod24(24 * ((delta2000_ - 4.5) / 1.0274912517 + 44796.0 - 0.0009626));
    // At perihelion (m = 0) the bracket is 0.906354, about 1.381 AU; at m = 180 degrees it is
    // 1.093394, about 1.666 AU.
    rH_ = semimajorAxisAU_ * (1.00436 - 0.09309 * Math.cos(m) - 0.004336 * Math.cos(2 * m)
        - 0.00031 * Math.cos(3 * m) - 0.00003 * Math.cos(4 * m));
    // heliocentricLongitude adds the equinox drift, so lH_ depends on delta2000_ through ls and
    // directly.
    lH_ = heliocentricLongitude(ls);
    // Latitude is 0 where lH_ equals NODE and reaches plus or minus INCLINATION 90 degrees past
    // it, e.g. lH_ = 139.558 gives 1.8497.
    bH_ = Math.asin(Math.sin(INCLINATION * DEG) * Math.sin((lH_ - NODE) * DEG)) / DEG;
  }

  @Override
  protected void calculateEarthParams() {
    // Made on the first calculate; later calls only move it, so the Earth always matches this
    // instant.
    if (earth_ == null)
      earth_ = new EarthTime(unixMillis_);
    else
      earth_.setMillis(unixMillis_);
  }

  /** Heliocentric longitude on the J2000 ecliptic for a given Ls. */
  private double heliocentricLongitude(double ls) {
    // The sum is folded into [0, 360); e.g. Ls = 280 gives about 365.06 before folding, so about
    // 5.
    return normalize360(ls + 85.061 - 0.015 * Math.sin((71 + 2 * ls) * DEG) + getVernalEquinox());
  }

  private static double mod24(double hours) {
    // Wraps through degrees: 25.5 h is 382.5 degrees, folded to 22.5, back to 1.5 h; -1 h becomes
    // 23 h.
    return normalize360(hours * 15.) / 15.;
  }

  /** The drift of Mars's equinox against the J2000 ecliptic, in degrees. */
  @Override
  public double getVernalEquinox() {
    // Zero at J2000 and linear in days, growing more negative afterwards.
    return -5.5E-6 * delta2000_;
  }

  @Override
  public double getHeliocentricLongitudeAtPerihelion(boolean withEquinox) {
    // At perihelion the mean anomaly is 0, so Ls is the fictitious mean sun less the mean anomaly.
    double lsPeri = (270.3871 - 19.3871) + (0.524038496 - 0.52402073) * delta2000_;
    double lon = heliocentricLongitude(lsPeri);
    return withEquinox ? lon + getVernalEquinox() : lon;
  }

  @Override
  public double getHeliocentricLongitude() {
    return lH_;
  }

  @Override
  public double getHeliocentricLatitude() {
    return bH_;
  }

  @Override
  public double getDistanceToSun(DistanceUnits units) {
    // Converts the rH_ of the last calculate.
    return toUnits(rH_, units);
  }

  @Override
  public double getEarthDistance(DistanceUnits units) {
    double[] d = earthVector();
    // The Mars-to-Earth vector's length in AU, converted afterwards.
    return toUnits(Math.sqrt(d[0] * d[0] + d[1] * d[1] + d[2] * d[2]), units);
  }

  /**
   * The planetocentric east longitude and latitude beneath the Earth. The Earth is placed against
   * the sub-solar point by its angle about the Mars pole (IAU orientation) from the Sun.
   */
  @Override
  public PointLL getSubEarthPoint() {
    double t = jcent_;
    // The pole's right ascension and declination drift linearly in jcent_.
    double ra = (317.68143 - 0.1061 * t) * DEG, dec = (52.88650 - 0.0609 * t) * DEG;
    // Obliquity of the Earth's equator, which rotates the pole from equatorial into ecliptic
    // coordinates.
    double eps = 23.439281 * DEG;
    // The pole on the J2000 ecliptic.
    double[] p = {Math.cos(dec) * Math.cos(ra),
      Math.cos(dec) * Math.sin(ra) * Math.cos(eps) + Math.sin(dec) * Math.sin(eps),
      -Math.cos(dec) * Math.sin(ra) * Math.sin(eps) + Math.sin(dec) * Math.cos(eps)};
    double[] s = marsVector();
    double[] d = earthVector();
    double rd = Math.sqrt(dot(d, d));
    for (int i = 0; i < 3; i++) {
      // The sign flip makes s the unit vector from Mars to the Sun; d becomes the unit vector from
      // Mars to the Earth.
      s[i] = -s[i] / rH_;
      d[i] /= rd;
    }
    // p · (s × d): positive when the Earth lies anticlockwise of the Sun seen from the pole's tip,
    // which gives atan2 its sign.
    double cross = p[0] * (s[1] * d[2] - s[2] * d[1]) + p[1] * (s[2] * d[0] - s[0] * d[2])
        + p[2] * (s[0] * d[1] - s[1] * d[0]);
    // The dot product of s and d after both are projected onto Mars's equatorial plane.
    double along = dot(s, d) - dot(s, p) * dot(d, p);
    // The sub-solar point is where true solar time is noon.
    double subSolarLon = 180. - 15. * mst_ - eot_;
    // Example: mst_ = 6 and eot_ = 0 put the sub-solar point at 90, and getTimeHours(90, LTST)
    // then gives 6 + 6 = 12.
    double lon = normalize360(subSolarLon + Math.atan2(cross, along) / DEG);
    // Longitude moves into (-180, 180], e.g. 200 becomes -160; latitude is the Earth direction's
    // angle from Mars's equator.
    return new PointLL(lon > 180 ? lon - 360 : lon, Math.asin(dot(d, p)) / DEG);
  }

  /** Not worked out for Mars, as for the Earth. */
  @Override
  public Point2D.Double getEarthAngleAt(double aoc, double elevation) {
    return new Point2D.Double(0, 0);
  }

  @Override
  public double getTimeHours(double planetocentricLongitude, ClockType ctype) {
    // East longitude adds one hour per 15 degrees; for LMST nothing else is added.
    double hours = mst_ + planetocentricLongitude / 15.;
    if (ctype == ClockType.LTST)
      hours += eot_ / 15.;
    // Example: mst_ = 20, longitude 90 and eot_ = 0 give 26, wrapped to 2 hours.
    return mod24(hours);
  }

  /** Mars from the Sun on the J2000 ecliptic, AU. */
  private double[] marsVector() {
    // Spherical to Cartesian, with the Sun at the origin.
    double l = lH_ * DEG, b = bH_ * DEG;
    return new double[] {rH_ * Math.cos(b) * Math.cos(l), rH_ * Math.cos(b) * Math.sin(l),
      rH_ * Math.sin(b)};
  }

  /** The Earth from Mars on the J2000 ecliptic, AU. */
  private double[] earthVector() {
    // EarthTime's longitude less its equinox drift is of date; the general precession
    // (5029.0966" a century) takes it back to J2000.
    double lE = (earth_.getHeliocentricLongitude() - earth_.getVernalEquinox()
        - 1.3969713 * jcent_) * DEG;
    double rE = earth_.getDistanceToSun(DistanceUnits.AU);
    double[] m = marsVector();
    // The Earth is taken on the ecliptic with no latitude, so the z part is only Mars's, negated.
    return new double[] {rE * Math.cos(lE) - m[0], rE * Math.sin(lE) - m[1], -m[2]};
  }

  private static double dot(double[] a, double[] b) {
    return a[0] * b[0] + a[1] * b[1] + a[2] * b[2];
  }

  /** Converts AU with the factors EarthTime uses. */
  private static double toUnits(double au, DistanceUnits units) {
    // A null units makes the switch throw NullPointerException; factors are kilometres and
    // light-seconds per AU, and minutes divide the seconds by 60.
    switch (units) {
      case AU:
        return au;
      case KM:
        return au * 1.49597870691E08;
      case LIGHTSEC:
        return au * 499.0047838061357;
      case LIGHTMIN:
        return au * 499.0047838061357 / 60.;
      default:
        throw new IllegalArgumentException("No case for DistanceUnits");
    }
  }
}
