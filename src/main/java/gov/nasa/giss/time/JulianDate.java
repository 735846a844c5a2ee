package gov.nasa.giss.time;

import java.text.DecimalFormat;

/**
 * <p>A class to compute Julian Dates (JDs) from UNIX system times.  This class
 * uses a table of leap seconds (TAI - UTC).  Simply put, a JD is the number of
 * days that have passed since noon January 1, 4713 B.C. and is used by many,
 * many applications.  Since integer multiples of a day are rarely used, most
 * JDs have a fractional component between 0.0 and 1.0, with the integral part
 * indicating the number of days that have passed and the remaining fraction
 * representing how much of the current day has passed.</p>
 *
 * <p>The UNIX "system time" is the number of milliseconds elapsed since
 * midnight January 1, 1970.  UNIX is so ubiquitous that the vast majority of
 * electronic media and software packages support the UNIX system time in one
 * form or another; and for a good reason: it is quite simple and
 * computationally efficient.  That is why the UNIX time is
 * used to generate a JD timestamp.</p>
 * 
 */
public class JulianDate {

  /** Whether or not to echo debug statements to System.out. */
  protected final static boolean ECHO_DEBUG = false;

  /** The constant difference between TT and TAI in seconds. */
  private final static double TT_MINUS_TAI = 32.184;

  /** This 2D array contains the Julian date of the change and the difference
   * between TAI and UTC (in seconds) from that date on. */
  private static final double[][] TAI_MINUS_UTC = { {2441317.500, 10.000,},
      { 2441499.500, 11.000,}, { 2441683.500, 12.000,},
      { 2442048.500, 13.000,}, { 2442413.500, 14.000,},
      { 2442778.500, 15.000,}, { 2443144.500, 16.000,},
      { 2443509.500, 17.000,}, { 2443874.500, 18.000,},
      { 2444239.500, 19.000,}, { 2444786.500, 20.000,},
      { 2445151.500, 21.000,}, { 2445516.500, 22.000,},
      { 2446247.500, 23.000,}, { 2447161.500, 24.000,},
      { 2447892.500, 25.000,}, { 2448257.500, 26.000,},
      { 2448804.500, 27.000,}, { 2449169.500, 28.000,},
      { 2449534.500, 29.000,}, { 2450083.500, 30.000,},
      { 2450630.500, 31.000,}, { 2451179.500, 32.000,},
      { 2453736.500, 33.000,}, { 2454832.500, 34.000,},
      { 2456109.500, 35.000,}, { 2457204.500, 36.000,},
      { 2457754.500, 37.000},
  };

  /** format for three digit decimal numbers */
  protected final static DecimalFormat FORMAT_03 = new DecimalFormat("0.000");
  /** format for five digit decimal numbers */
  protected final static DecimalFormat FORMAT_05 = new DecimalFormat("0.00000");
  /** format for six digit decimal numbers */
  protected final static DecimalFormat FORMAT_06 = new DecimalFormat("0.000000");
  /** format for eight digit decimal numbers */
  protected final static DecimalFormat FORMAT_08 =
    new DecimalFormat("0.00000000");
  /** format for one digit decimal numbers */
  protected final static DecimalFormat FORMAT_10 = new DecimalFormat("0");
  /** format for two digit decimal numbers */
  protected final static DecimalFormat FORMAT_20 = new DecimalFormat("00");

  /** The difference between a JD and an MJD. */
  private final static double MJD_0 = 2400000.5;

  /** The JD of the UNIX epoch (1970 January 1 00:00:00 UT). */
  private final static double JD_UNIX = 2440587.5;

  /** The Julian Date of 2000 January 1 12:00:00 (J2000) */
  private final static double JD_2000 = 2451545.0;

  /** The number of seconds in a day. */
  private final static long SECS_PER_DAY  =  3600 * 24;

  /** The number of days in a second. */
  private final static double DAYS_PER_SEC = 1.0 / SECS_PER_DAY;

  /** The UNIX system time. */
  protected long unixMillis_;

  /** The seconds since J2000 (2000 January 1 12:00:00 UTC), including
   *  the UTC to TT difference. */
  private double j2000secs_;

  /** The System time Julian date in days since January 1, 4713 B.C. GMT. */
  private double jdUTC_;

  /** The Terrestrial Time Julian date in days since January 1, 4713 B.C. GMT. */
  protected double jdTT_;

  /** The Terrestrial Time Julian date in days since J2000
   *  (2000 January 1 at NOON). */
  protected double delta2000_;

  /** The Julian century for the current time, which is defined as 36525 days
   *  past January 1, 2000 at NOON (12:00:00) Terrestrial Time.  This must
   *  be used for all N-Body and relativistic computations. */
  protected double jcent_;

  /** The Julian millennium for the current time, which is defined as 365250
   *  days past January 1, 2000 at NOON (12:00:00) Terrestrial Time. This must
   *  be used for all N-Body and relativistic computations. */
  protected double jmil_;

  /** Construct a new Julian Date. */
  public JulianDate() {
    this(System.currentTimeMillis());
  }

  /** Construct a new Julian Date.
   *  @param millis The UNIX timestamp in milliseconds. */
  public JulianDate(long millis) {
    // Every derived field is recomputed from millis, so the object stays consistent after any
    // later setMillis call.
    setMillis(millis);
  }

  /** Sets Julian date values from UNIX time.
   *  @param millis The milliseconds since January 1, 1970 @ 00:00:00 UT. */
  public void setMillis(long millis) {
    // set the timestamps
    unixMillis_ = millis;

    // compute the UTC seconds since 2000 January 1 12:00:00
    double ut2000Secs = unixMillis_*0.001 - 9.46728E8;

    // now compute the julian day for this UNIX time in milliseconds
    // assume SECS_PER_DAY seconds/day & 1000 millis/second
    jdUTC_ = JD_UNIX + unixMillis_ * (DAYS_PER_SEC * 0.001);

    // the system clock used in Java is based off of GLOBAL TIME
    // hence, we do not need to be added/subtracted

    // compute the difference between UTC and TT in seconds
    double utc2tt = 0.0;
    // The constant 9.46728E8 above equals 10957.5 days times 86400, the seconds between JD_UNIX
    // and JD_2000; millis 0 gives jdUTC_ = 2440587.5. Dates before the first table row fall back
    // to a polynomial.
    if (jdUTC_ < TAI_MINUS_UTC[0][0]) {

      // compute the difference between UT and TT for dates before
      // the leap second table with a polynomial in Julian centuries

      double d2000 = jdUTC_ - JD_2000; // use centuries starting 2000_jan_1_12
      // c counts Julian centuries of 36525 days from JD_2000, negative for these earlier dates.
      double c     = d2000/36525.0;
      double c2    = c*c;

      // never more than the first value of the table
      utc2tt = 64.184 + 59.0*c - 51.2*c2 - 67.1*c*c2 - 16.4*c2*c2;
      // The polynomial result is capped at 32.184 + 10 = 42.184 seconds, the value that applies at
      // the first table row.
      if(utc2tt > (TT_MINUS_TAI + TAI_MINUS_UTC[0][1])) {
        utc2tt = TT_MINUS_TAI + TAI_MINUS_UTC[0][1];
      }

    } else {

      // look from end of array up so find the latest data that we could have
      // data for, then get the difference then add 32.184 constant difference
      // between TT and TAI
      for(int i = TAI_MINUS_UTC.length - 1; i >= 0; i-- ) {

        // if our time is greater than the JD, that's what we want
        if(jdUTC_ >= TAI_MINUS_UTC[i][0] ) {
          // leap seconds is difference between TAI and UTC plus 32.184
          utc2tt = TAI_MINUS_UTC[i][1] + TT_MINUS_TAI;
          // Rows must stay in ascending JD order: scanning from the end, the first row at or below
          // jdUTC_ is the latest one in force. Any date from 2457754.5 on uses 37 + 32.184 =
          // 69.184 seconds. The loop always finds a row here, since jdUTC_ is at least the first
          // one.
          break;
        }
      }
    }

    // add the difference to UTC to get TT in JD
    jdTT_ = jdUTC_ + utc2tt * DAYS_PER_SEC;

    // define the deltas for the high precision ephemeris
    delta2000_ = jdTT_ - JD_2000;

    // seconds since 2000 January 1 12:00 UTC, adjusted
    // by the UTC to TT difference
    j2000secs_ = ut2000Secs + utc2tt;

    // compute the overall time
    jcent_  = delta2000_/36525.0;
    // Centuries and millennia are counted in TT days from JD_2000, unlike j2000secs_, which starts
    // from UTC seconds.
    jmil_   = delta2000_/365250.0;
  }

  /** Gets the UNIX time in milliseconds.
   *  @return The UNIX milliseconds. */
  public long getMillis() {
    return unixMillis_;
  }

  /** Returns the Julian Date base at UTC.
   *  @return The Julian Date at UTC. */
  public double getDay() {
    return jdUTC_;
  }

  /** Returns a particular Julian Date offset. */
  public double getDay(JulianType jtype) {
    // Offsets are subtracted from the UTC day, so J2000 gives days from noon and UNIX days since
    // the epoch. A null or unhandled type falls through to the exception.
    if(jtype == JulianType.SIMPLE) return jdUTC_;
    if(jtype == JulianType.J2000) return jdUTC_ - JD_2000;
    if(jtype == JulianType.MODIFIED) return jdUTC_ - MJD_0;
    if(jtype == JulianType.UNIX) return jdUTC_ - JD_UNIX;
    throw new IllegalArgumentException("No switch case for JulianType");
  }

  /** Returns the Julian Date base at TT.
   *  @return The Julian Date at TT. */
  public double getDayTT() {
    return jdTT_;
  }

  /** Returns the Julian Date base at TT with a particular offset.
   *  @return The Julian Date at TT. */
  public double getDayTT(JulianType jtype) {
    // The same offsets are applied to the TT day; J2000 reuses delta2000_, which equals jdTT_ -
    // JD_2000.
    if(jtype == JulianType.SIMPLE) return jdTT_;
    if(jtype == JulianType.J2000) return delta2000_;
    if(jtype == JulianType.MODIFIED) return jdTT_ - MJD_0;
    if(jtype == JulianType.UNIX) return jdTT_ - JD_UNIX;
    throw new IllegalArgumentException("No switch case for JulianType");
  }

  /** Returns the seconds relative to January 1st, 2000 12:00,
   *  including the UTC to TT difference.
   *  @return The J2000 seconds. */
  public double getJ2000Seconds() {
    // This is UTC seconds from J2000 plus the whole UTC-to-TT offset, so it differs from plain UTC
    // seconds by that amount.
    return j2000secs_;
  }
}
