/*
 * Computes Earth's heliocentric position for the parent's stored instant, and formats Earth clock
 * times, zone names and dates for that same instant. Both constructors end by calling calculate,
 * which sets Earth's orbital constants and derives the Sun distance rE_ and the heliocentric
 * longitude lambdaE_ from the mean anomaly g. The longitude and distance getters only read those
 * two fields. The string methods share one Date and one GregorianCalendar, reloading them from
 * unixMillis_ on each call and switching between the default local zone and a zero-offset UT zone.
 */
package gov.nasa.giss.time.planet;

import gov.nasa.giss.math.PointLL;
import gov.nasa.giss.time.HourFormatter;
import gov.nasa.giss.time.TimeUnits;

import java.awt.geom.Point2D;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

public class EarthTime extends AbstractPlanetTime {
  private static final DecimalFormat FORMAT_30 = new DecimalFormat("000");
  
  /**
   * Sun distance in AU, set by calculate; getDistanceToSun returns it directly for AU or scales it
   * for the other units.
   */
  private double rE_ = 0;
  /**
   * Heliocentric longitude in degrees, passed through normalize360 before it is stored.
   */
  private double lambdaE_ = 0;


  // Time-related stuff, used to build time strings.
  private GregorianCalendar greg_ = new GregorianCalendar();
  /**
   * Scratch Date and calendar reused by every formatting method; each method reloads them from
   * unixMillis_ before reading them, so state left by an earlier call does not leak into the
   * result.
   */
  private Date date_ = new Date();

  // Java can tell us about the local time zone, but to
  // get UT we must use SimpleTimeZone.
  private static TimeZone localZone_ = TimeZone.getDefault();
  private static SimpleTimeZone utZone_ = new SimpleTimeZone(0, "GMT+0:00" );
  
  public EarthTime() {
    this(System.currentTimeMillis());
  }
  
  public EarthTime(long millis) {
    super(millis);
    calculate();
  }
  
  @Override
  protected void calculate() {
    semimajorAxisAU_ = 1.0;
    pgFactor_ = 0.0;
    obliquity_ = 23.4393 ;
    eccentricity_ = 0.01671;
    
    // Worked case with delta2000_ = 0: g = 357.528 degrees, so rE_ = 1.00014 - 0.01671*0.99907 -
    // 0.00014*0.99628 ≈ 0.98331 AU, and lambdaE_ before normalizing is 102.944 + 357.528 - 0.0826
    // - 0.0017 ≈ 460.39.
    double g = 357.528 + 0.9856003 * delta2000_;
    double gRad = Math.toRadians(g);
    // Mean anomaly is basically g.

    rE_ = 1.00014 - 0.01671 * Math.cos(gRad) - 0.00014 * Math.cos(2 * gRad);
    
    lambdaE_ = 102.944 + g + 1.915 * Math.sin(gRad) + 0.02 * Math.sin(2 * gRad);
    lambdaE_ = normalize360(lambdaE_);
  }
  
  @Override
  protected void calculateOrbitParams() { }
  @Override
  protected void calculateEarthParams() { }
  
  @Override
  public double getVernalEquinox() {
    // Drifts linearly with delta2000_; for example, 10000 gives -0.46 degrees.
    return (delta2000_ * -0.000046);
  }
  
  @Override
  public double getHeliocentricLongitudeAtPerihelion(boolean withEquinox) {
    // At delta2000_ = 10000 the base value is 282.9317 + 0.47076 ≈ 283.4025 degrees, or about
    // 282.9425 once the -0.46 equinox term is added.
    double decDegs = 282.9317 + 0.000047076 * delta2000_;
    if (withEquinox)
      return decDegs + getVernalEquinox();
    else
      return decDegs;
  }
  
  @Override
  public double getHeliocentricLongitude() {
    return lambdaE_;
  }

  @Override
  public double getHeliocentricLatitude() {
    return 0;
  }
  
  @Override
  public double getDistanceToSun(DistanceUnits units) {
    // Scales the AU value; rE_ = 1.0 gives about 1.496e8 km, 499.0 light-seconds, or 499.0/60 ≈
    // 8.317 light-minutes. A null units value throws NullPointerException from the switch itself,
    // before default is reached.
    switch (units) {
      case AU:
        return rE_;
      case KM:
        return rE_ * 1.49597870691E08;
      case LIGHTSEC:
        return rE_ * 499.0047838061357;
      case LIGHTMIN:
        return rE_ * 499.0047838061357 / 60.;
      default:
        throw new IllegalArgumentException("No case for DistanceUnits");
    }
  }
  
  @Override
  public double getEarthDistance(DistanceUnits units) {
    return 0;
  }
  
  @Override
  public PointLL getSubEarthPoint() {
    return new PointLL(0, 0);
  }
  
  @Override
  public Point2D.Double getEarthAngleAt(double aoc, 
      double elevation) {
    return new Point2D.Double(0, 0);
  }

  
  @Override
  public double getTimeHours(double planetocentricLongitude,
                               ClockType ctype) {
    return 0;
  }
  
  public String getTimeString(double planetocentricLongitude, 
      ClockType ctype, boolean purifyMidnight) {
      return "";
  }

  
  public String getTimeStringMinutes(boolean asLocalTime) {
    date_.setTime(unixMillis_);
    // The zone is set after setTime because GregorianCalendar keeps the instant and recomputes its
    // fields in the new zone, so HOUR_OF_DAY and MINUTE come out in the chosen zone.
    greg_.setTime(date_);
    String tag;
    if (asLocalTime) {
      greg_.setTimeZone(localZone_);
      // Passing inDaylightTime for this instant picks the daylight or standard abbreviation in
      // effect then, not the one in effect today.
      tag = localZone_.getDisplayName(localZone_.inDaylightTime(date_), 
                                      TimeZone.SHORT);
    }
    else {
      greg_.setTimeZone(utZone_);
      tag = "UT";
    }
    
    return HourFormatter.format(greg_.get(Calendar.HOUR_OF_DAY),
                                    greg_.get(Calendar.MINUTE),
                                    0, 0, TimeUnits.MINUTES, 
                                    null, tag);
  }
  
  public String getTimeStringSeconds(boolean asLocalTime) {
    // The one-argument form always appends the zone tag.
    return getTimeStringSeconds(asLocalTime, true);
  }
  
  public String getTimeStringSeconds(boolean asLocalTime, boolean includeTZAbbr) {
    date_.setTime(unixMillis_);
    greg_.setTime(date_);
    if (asLocalTime) {
      greg_.setTimeZone(localZone_);
    }
    else {
      greg_.setTimeZone(utZone_);
    }
    // Stays null when includeTZAbbr is false, so HourFormatter receives no tag.
    String tag = null;
    if (includeTZAbbr) {
      if (asLocalTime)
        tag = localZone_.getDisplayName(localZone_.inDaylightTime(date_), 
                                        TimeZone.SHORT);
      else
        tag = "UT";
    }
    
    return HourFormatter.format(greg_.get(Calendar.HOUR_OF_DAY),
                                    greg_.get(Calendar.MINUTE),
                                    greg_.get(Calendar.SECOND),
                                    0, TimeUnits.SECONDS, 
                                    null, tag);
  }
  
  public String getZoneString(boolean asLocalTime) {
    if (asLocalTime) {
      // The daylight flag is read at this object's time.
      date_.setTime(unixMillis_);
      return localZone_.getDisplayName(localZone_.inDaylightTime(date_), 
                                       TimeZone.SHORT);
    }
    else {
      return "UT";
    }     
  }

  public String getZoneDescription(boolean asLocalTime) {
    if (asLocalTime) {
      // getOffset at this instant includes any daylight shift; for example, -18000000 ms gives
      // sign "-", then 18000 s, 300 min and hours 5.0. Integer division drops leftover seconds.
      int offsetMillis = localZone_.getOffset(unixMillis_);
      String signString = "+";
      if (offsetMillis < 0) {
        offsetMillis = -offsetMillis;
        signString = "-";
      }
      int sec = offsetMillis / 1000;
      int minutes = sec / 60;
      double hours = minutes / 60.0;
      String hourString = HourFormatter.format(hours, TimeUnits.MINUTES, null, null);
      date_.setTime(unixMillis_);
      
      return localZone_.getDisplayName(localZone_.inDaylightTime(date_), 
                                       TimeZone.SHORT)
               + " (UT" + signString + hourString + ")";
    }
    else {
      return "UT";
    }     
  }
  
  public String getDateString(boolean asLocalTime,
                              boolean asDayOfYear) {
    date_.setTime(unixMillis_);
    greg_.setTime(date_);
    if (asLocalTime) {
      greg_.setTimeZone(localZone_);
    }
    else {
      greg_.setTimeZone(utZone_);
    }
    
    // In day-of-year form FORMAT_30 pads to three digits, so day 45 of 2024 gives "2024-045".
    StringBuffer result = new StringBuffer()
      .append(greg_.get(Calendar.YEAR))
      .append("-");
    if (asDayOfYear) {
      result.append(FORMAT_30.format(greg_.get(Calendar.DAY_OF_YEAR)));
    }
    else {
      // Calendar.MONTH is zero-based, hence the +1.
      result.append(FORMAT_20.format(greg_.get(Calendar.MONTH) + 1))
      .append("-")
      .append(FORMAT_20.format(greg_.get(Calendar.DAY_OF_MONTH)));
    }
    
    return result.toString();
  }
}
