package gov.nasa.giss.data.time;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * Some calendar related stuff which doesn't belong in Calendar itself.
 */
public class CalendarUtilities {

    private static final String GREGORIAN = "gregorian";
    private static final String GREGORIAN_A = "standard";
    private static final String GREGORIAN_B = "mixed";
    private static final String PRO_GREG = "proleptic_gregorian";
    private static final String JULIAN = "julian";
    private static final String NO_LEAP = "noleap";
    private static final String NO_LEAP_A = "no_leap";
    private static final String NO_LEAP_B = "common_year";
    private static final String NO_LEAP_C = "365_day";
    private static final String ALL_LEAP = "all_leap";
    private static final String ALL_LEAP_A = "366_day";
    private static final String TWELVE_30 = "360_day";
    private static final String TWELVE_30_A = "360";

    /**
     * Constructor is private, because this is just a container for static
     * methods.
     */
    private CalendarUtilities() {
    }

    /**
     * Returns a Calendar with the specified name. Here are the calendar names
     * we should be prepared to see.
     *
     * "gregorian", "standard", "mixed" - synonyms; "proleptic_gregorian";
     * "julian"; "noleap", "no_leap", "common_year", "365_day" - no leap years;
     * "all_leap", "366_day" - every year is leap; "360_day", "360" - twelve
     * 30-day months.
     *
     * @param cname The name of the calendar to be returned.
     * @return The Calendar.
     * @throws java.text.ParseException if the calendar name isn't recognized.
     */
    public static Calendar getCalendar(String cname) throws java.text.ParseException {

        // Name matching ignores case. A null name throws NullPointerException, not ParseException.
        String lcname = cname.toLowerCase();

        // Gregorian
        if (lcname.equals(GREGORIAN)
                || lcname.equals(GREGORIAN_A)
                || lcname.equals(GREGORIAN_B)
                || lcname.equals(PRO_GREG)
                || lcname.equals(JULIAN)) {
            TimeZone gmt = TimeZone.getTimeZone("GMT");
            gmt.setRawOffset(0);
            // For "gregorian", "standard" and "mixed", the library's default Julian-to-Gregorian
            // cutover is left in place.
            GregorianCalendar cc = new GregorianCalendar();
            // Handle proleptic Gregorian and Julian differently.
            if (lcname.equals(PRO_GREG)) {
                // Proleptic Gregorian uses Gregorian rules for all dates, however far back.
                cc.setGregorianChange(new Date(Long.MIN_VALUE));
            } else if (lcname.equals(JULIAN)) {
                // Moving the cutover to the latest possible instant applies Julian leap-year rules
                // to every date.
                cc.setGregorianChange(new Date(Long.MAX_VALUE));
            }
            // Every Gregorian-family variant gets a zero-offset GMT zone, so no daylight shift
            // touches the dates.
            cc.setTimeZone(gmt);
            return cc;

            // No leap
        } else if (lcname.equals(NO_LEAP)
                || lcname.equals(NO_LEAP_A)
                || lcname.equals(NO_LEAP_B)
                || lcname.equals(NO_LEAP_C)) {
            // All four no-leap synonyms map to the same calendar type. The same pattern applies to
            // the two all-leap and two 360-day names.
            return new ClimateModelCalendar(ModelCalendarType.NO_LEAP);

            // All leap
        } else if (lcname.equals(ALL_LEAP)
                || lcname.equals(ALL_LEAP_A)) {
            return new ClimateModelCalendar(ModelCalendarType.ALL_LEAP);

            // 12 x 30
        } else if (lcname.equals(TWELVE_30)
                || lcname.equals(TWELVE_30_A)) {
            return new ClimateModelCalendar(ModelCalendarType.TWELVE_30);

            // Don't recognize calendar name
        } else {
            // An unknown name fails here, including an empty string. The offset of -1 marks no
            // particular position.
            throw new java.text.ParseException("Calendar name '" + cname + "' is a mystery to me.", -1);
        }
    }

}
