package gov.nasa.giss.time;

import java.util.GregorianCalendar;
import java.util.TimeZone;

/** The Julian Date (or JD) 
 * <p>
 * Note that a JDCalendar differs from other Calendars (like the
 * GregorianCalendar) in that the time zone is always set to GMT. Because the 
 * TimeZone is internal, this setting cannot be changed in a JDCalendar's 
 * lifetime.
 * </p>
 *  
 */
public class JDCalendar extends GregorianCalendar {

  /** (MJD - JD) */
  public static final double MJD_OFFSET = 2400000.5;
  /** (JD - UNIX timestamp) */
  public static final double JD_UNIX_OFFSET = 2440587.5;
  /** (JD - JD2000 timestamp) */
  public static final double JD2000_OFFSET = 2451545.0;

  /** creates a julian calendar with a fixed zero time */
  public JDCalendar() {
    TimeZone gmt = TimeZone.getTimeZone("GMT");
    gmt.setRawOffset(0);
    // The base-class setter is called directly because the override below always throws.
    super.setTimeZone(gmt);
  }

  @Override
  public void setTimeZone(TimeZone tz) {
    // Every later attempt to change the zone fails, which keeps the calendar on GMT.
    throw new IllegalArgumentException("Specification of time zone not" +
            " permitted");
  }

/**
 * Sets calendar date from Julian day.
 * @param jdType The kind of Julian day given.
 * @param jd Time to set.
 */
    public void setJulianDate(JulianType jdType, double jd) {
        // convert to a simple Julian date
        double dtime = jd;
        // Each type becomes a simple JD by adding its offset, e.g. MJD 0 becomes JD 2400000.5.
        switch(jdType) {
            case MODIFIED:
                dtime += MJD_OFFSET;
                break;
            case J2000:
                dtime += JD2000_OFFSET;
                break;
            case UNIX:
                dtime += JD_UNIX_OFFSET;
                break;
            case SIMPLE:
                dtime = jd;
                break;
            default:
                throw new IllegalArgumentException("No switch case for JulianType");
        }
        // split into day and fraction, with days starting at midnight
        double j = Math.floor(dtime);
        double f = dtime - j;
        // Julian days begin at noon, so the extra half day makes f count from midnight. JD
        // 2451544.5 becomes j = 2451545 with f = 0.
        f += 0.5;
        if (f >= 1.0) {
            f -= 1.0;
            j += 1.0;
        }
        double a1 = Math.floor((j / 36524.25) - 51.12264);
        // Days before the reform (JD 2299160.5) give Julian dates, as set(...) reads them.
        double a = j < 2299161 ? j : j + 1 + a1 - Math.floor(a1 / 4);
        double b = a + 1524;
        double c = Math.floor((b / 365.25) - 0.3343);
        double d = Math.floor(c * 365.25);
        
        double e = Math.floor((b - d) / 30.61);
        d = b - d - Math.floor(e * 30.61) + f;
        double mon = e - 1;
        int yr = (int) (c - 4716);
        // An e of 14 or 15 gives months 13 and 14, which wrap to 1 and 2; the year then moves up
        // by one for months below 2.5.
        if (e > 13.5)
            mon = mon - 12;
        if (mon < 2.5)
            yr += 1;
        // The time of day is the day fraction rounded to the millisecond; a fraction that rounds
        // to a whole day rolls over to the next. Calendar months are zero-based, hence mon - 1.
        int dd = (int) d;
        set(yr, (int) (mon - 1), dd, 0, 0, 0);
        set(MILLISECOND, (int) Math.round(f * 86400000));
    }
}
