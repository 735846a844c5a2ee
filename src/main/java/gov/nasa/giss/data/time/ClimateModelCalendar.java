/*
 * Adapts Joda chronologies to java.util.Calendar. The constructor picks the chronology for the
 * calendar type. computeTime turns the set fields into millis by adding months, days and clock
 * time to the start of the year, and computeFields reads every field back from those millis. add
 * and roll go to the chronology field that field() picks. Field limits come from a
 * GregorianCalendar, except the day counts, which depend on the chronology. Zone and DST offsets
 * are always zero.
 */
package gov.nasa.giss.data.time;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

import org.joda.time.Chronology;
import org.joda.time.DateTimeField;
import uk.ac.rdg.resc.edal.time.AllLeapChronology;
import uk.ac.rdg.resc.edal.time.NoLeapChronology;
import uk.ac.rdg.resc.edal.time.ThreeSixtyDayChronology;

/**
 * A Calendar of a climate model: years of 365 days, of 366 days, or of twelve 30-day months,
 * always in GMT. The day arithmetic is done by netcdf-java's chronologies for these calendars, so
 * millis 0 is 1970-01-01 00:00 in each. Fields are read and set as in a GregorianCalendar; the
 * week fields are not kept.
 */
public class ClimateModelCalendar extends Calendar {

  /** Supplies the limits of the fields that do not depend on the calendar type. */
  private static final GregorianCalendar GREGORIAN = new GregorianCalendar();

  private final Chronology chrono_;

  public ClimateModelCalendar(ModelCalendarType type) {
    super(TimeZone.getTimeZone("GMT"), Locale.getDefault());
    switch (type) {
      case NO_LEAP:
        chrono_ = NoLeapChronology.getInstanceUTC();
        break;
      case ALL_LEAP:
        chrono_ = AllLeapChronology.getInstanceUTC();
        break;
      default:
        // Every type other than NO_LEAP and ALL_LEAP gets the 360-day chronology.
        chrono_ = ThreeSixtyDayChronology.getInstanceUTC();
    }
    // Starts at the current instant, read as a date in this calendar.
    setTimeInMillis(System.currentTimeMillis());
  }

  /** The chronology field for a Calendar field. */
  private DateTimeField field(int field) {
    // HOUR and HOUR_OF_DAY both map to the 24-hour field, so add(HOUR, 13) moves 13 hours and
    // roll(HOUR) wraps at 24. ERA, AM_PM, the week fields and the offsets throw from add and roll.
    switch (field) {
      case YEAR:
        return chrono_.year();
      case MONTH:
        return chrono_.monthOfYear();
      case DAY_OF_MONTH:
        return chrono_.dayOfMonth();
      case DAY_OF_YEAR:
        return chrono_.dayOfYear();
      case HOUR_OF_DAY:
      case HOUR:
        return chrono_.hourOfDay();
      case MINUTE:
        return chrono_.minuteOfHour();
      case SECOND:
        return chrono_.secondOfMinute();
      case MILLISECOND:
        return chrono_.millisOfSecond();
      default:
        throw new IllegalArgumentException("Unsupported calendar field " + field);
    }
  }

  /** The value of a set field, or the default when it is not set. */
  private int value(int field, int dflt) {
    // Unset fields fall back to the defaults below, so a calendar with only YEAR set resolves to
    // midnight on 1 January of that year.
    return isSet(field) ? internalGet(field) : dflt;
  }

  @Override
  protected void computeTime() {
    // Months, days and times are added to the start of the year, so out-of-range values roll
    // over as in a lenient GregorianCalendar.
    long t = chrono_.getDateTimeMillis(value(YEAR, 1970), 1, 1, 0);
    // MONTH is zero-based and is added to 1 January. In the 360-day calendar, YEAR 2000 with MONTH
    // 13 gives 2001-02-01, and DAY_OF_MONTH 31 then adds 30 days to reach 2001-03-01.
    t = chrono_.months().add(t, value(MONTH, 0));
    t = chrono_.days().add(t, value(DAY_OF_MONTH, 1) - 1);
    // Only HOUR_OF_DAY is read, so setting HOUR and AM_PM alone leaves the time at hour 0;
    // ZONE_OFFSET and DST_OFFSET are ignored.
    time = t + ((value(HOUR_OF_DAY, 0) * 60L + value(MINUTE, 0)) * 60L + value(SECOND, 0)) * 1000L
        + value(MILLISECOND, 0);
  }

  @Override
  protected void computeFields() {
    // Read once for HOUR_OF_DAY, HOUR and AM_PM below.
    int hour = chrono_.hourOfDay().get(time);
    fields[ERA] = GregorianCalendar.AD;
    // The chronology's year field reads the first instant of some years as the year before.
    fields[YEAR] = 1970 + (int) Math.floorDiv(time, chrono_.years().getUnitMillis());
    // Joda months run 1 to 12, Calendar months 0 to 11.
    fields[MONTH] = chrono_.monthOfYear().get(time) - 1;
    fields[DAY_OF_MONTH] = chrono_.dayOfMonth().get(time);
    fields[DAY_OF_YEAR] = chrono_.dayOfYear().get(time);
    // Joda counts Monday as 1 and Sunday as 7.
    fields[DAY_OF_WEEK] = chrono_.dayOfWeek().get(time) % 7 + 1;
    fields[HOUR_OF_DAY] = hour;
    fields[HOUR] = hour % 12;
    // Hour 13 gives HOUR 1 and AM_PM 1 (PM); hour 0 gives HOUR 0 and AM.
    fields[AM_PM] = hour / 12;
    fields[MINUTE] = chrono_.minuteOfHour().get(time);
    fields[SECOND] = chrono_.secondOfMinute().get(time);
    fields[MILLISECOND] = chrono_.millisOfSecond().get(time);
    fields[ZONE_OFFSET] = 0;
    fields[DST_OFFSET] = 0;
    // Because every field is marked set, value() in a later computeTime reads them all, so setting
    // one field after a read changes only that field.
    for (int i = 0; i < FIELD_COUNT; i++)
      isSet[i] = true;
  }

  @Override
  public void add(int field, int amount) {
    // The chronology adds using its own month and year lengths, and setTimeInMillis then
    // recomputes all fields.
    setTimeInMillis(field(field).add(getTimeInMillis(), amount));
  }

  @Override
  public void roll(int field, boolean up) {
    // addWrapField wraps within the field without carrying, so rolling MONTH up from December
    // gives January of the same year.
    setTimeInMillis(field(field).addWrapField(getTimeInMillis(), up ? 1 : -1));
  }

  @Override
  public int getMinimum(int field) {
    return GREGORIAN.getMinimum(field);
  }

  @Override
  public int getGreatestMinimum(int field) {
    return GREGORIAN.getGreatestMinimum(field);
  }

  @Override
  public int getMaximum(int field) {
    if (field == DAY_OF_MONTH || field == DAY_OF_YEAR)
      return field(field).getMaximumValue();
    return GREGORIAN.getMaximum(field);
  }

  @Override
  public int getLeastMaximum(int field) {
    // February is the shortest month in each of these calendars; every year has the same length.
    if (field == DAY_OF_MONTH)
      return chrono_.dayOfMonth().getMaximumValue(chrono_.getDateTimeMillis(1970, 2, 1, 0));
    if (field == DAY_OF_YEAR)
      return chrono_.dayOfYear().getMaximumValue();
    return GREGORIAN.getLeastMaximum(field);
  }
}
