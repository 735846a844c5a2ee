package gov.nasa.giss.time;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.Objects;

/**
 * A formatter for absolute time units. Note this assumes that the units
 * attribute of a coordinate variable is in the form absolute_time_spec as timeformat
 * where absolute_time_spec is like calendar_year, or day, and timeformat is
 * formatted using variants on the posix strftime() format
 * (%Y, %m, %d, %H, %M, %S and %f for a fractional part).
 */
public class AbsoluteTime implements TimeFormatter {

  /** Smallest time increment is seconds */
  private static final int SECOND = 1;
  /** Smallest time increment is minutes */
  private static final int MINUTE = 2;
  /** Smallest time increment is hours */
  private static final int HOUR   = 3;
  /** Smallest time increment is days   */
  private static final int DAY    = 4;
  /** Smallest time increment is months */
  private static final int MONTH  = 5;
  /** Smallest time increment is years   */
  private static final int YEAR   = 6;
  /** Biggest (left-most) field to print */
  private int biggestField_;
  /** Smallest (right-most) field to print */
  private int smallestField_;
  /** Smallest time increment   */
  private int incrementField_;
  /** True if the format has a fractional part (%f) for the smallest field. */
  private boolean hasFraction_;
  /** name of the units */
  private String unitsName_;
  /** formatter for output */
  private DecimalFormat nf_;

  /**
   * Create an absolute time formatter.
   * @param units the units string and time format
   * @throws ParseException If there were formatting problems
   */
  public AbsoluteTime(String units) throws ParseException {

    // make sure we've got the units string
    Objects.requireNonNull(units, "Units cannot be null");

    // make sure units isn't empty
    if (units.isEmpty()) {
      // An empty string is rejected with IllegalArgumentException, while a null one already failed
      // the check above with a NullPointerException; neither is a ParseException.
      throw new IllegalArgumentException("Units string has no units!");
    }

    // figure out if this is absolute time units
    int asIndex = units.indexOf(" as ");

    // only accept something like "minutes as %Y"
    if(asIndex < 1) {
      // An index of -1 means no " as " at all and 0 means nothing before it, so both are rejected
      // and unitsName_ is never empty.
      throw new ParseException("Not absolute time units", -1);
    }

    // first part is the units
    unitsName_ = units.substring(0, asIndex);
    // second part is the format
    String formatString = units.substring(asIndex + " as ".length());

    // determine the units of the time
    if(units.startsWith("year") || units.startsWith("calendar_year")) {
      // The prefix test runs on the whole units string, so longer names such as "days" or
      // "seconds" match too; any other start is a ParseException.
      incrementField_ = YEAR;
    } else if(units.startsWith("month") || units.startsWith("calendar_month")) {
      incrementField_ = MONTH;
    } else if(units.startsWith("day")) {
      incrementField_ = DAY;
    } else if(units.startsWith("hour")) {
      incrementField_ = HOUR;
    } else if(units.startsWith("minute")) {
      incrementField_ = MINUTE;
    } else if(units.startsWith("sec")) {
      incrementField_ = SECOND;
    } else {
      throw new ParseException("Unrecognized absolute time units '" + units +
              "'", -1);
    }

    // Scan the format and determine several things:
    //  1. If the we have a fractional part
    //  2. the highest field that's printed
    //  3. the lowest field that's printed.

    // test fractional part
    if(formatString.contains("%f")) {
      hasFraction_ = true;
    }

    // find highest
    if(formatString.contains("%Y")) {
      // Checked from year down, the first code found becomes the left-most field that format()
      // prints.
      biggestField_ = YEAR;
    } else if(formatString.contains("%m")) {
      biggestField_ = MONTH;
    } else if(formatString.contains("%d")) {
      biggestField_ = DAY;
    } else if(formatString.contains("%H")) {
      biggestField_ = HOUR;
    } else if(formatString.contains("%M")) {
      biggestField_ = MINUTE;
    } else if(formatString.contains("%S")) {
      biggestField_ = SECOND;
    } else {
      // only a fractional part, so use the increment field
      if(hasFraction_) {
        // With %f and no other code, the single printed field is the increment field itself.
        biggestField_ = incrementField_;
      } else {
        throw new ParseException("Unrecognized absolute time format '" + 
                formatString + "'", -1);
      }
    }

    // find lowest
    if(formatString.contains("%S")) {
      // Checked from seconds up, so the smallest code present marks the only field that may carry
      // the %f fraction.
      smallestField_ = SECOND;
    } else if(formatString.contains("%M")) {
      smallestField_ = MINUTE;
    } else if(formatString.contains("%H")) {
      smallestField_ = HOUR;
    } else if(formatString.contains("%d")) {
      smallestField_ = DAY;
    } else if(formatString.contains("%m")) {
      smallestField_ = MONTH;
    } else if(formatString.contains("%Y")) {
      smallestField_ = YEAR;
    } else {
      // only a fractional part, so use the increment field
      if(hasFraction_) {
        smallestField_ = incrementField_;
      } else {
        throw new ParseException("Unrecognized absolute time format '" + 
                formatString + "'", -1);
      }
    }

    // create a decimal formatter for output
    nf_ = new DecimalFormat();
  }

  /**
   * Get the units name.
   * @return the units string
   */
  public String getUnits() {
    // Only the text before " as " is returned, never the format part.
    return unitsName_;
  }

  /**
   * Format a time value.
   * @param timeval the time value
   * @return a time value formatted on the day and time
   */
  @Override
  public String format(Number timeval) {

    // convert timeval to a double
    double val = timeval.doubleValue();

    return format(val);
  }

  /**
   * Format a time value.
   * @param timeval the time value
   * @return a time value formatted on the day and time
   */
  @Override
  public String format(long timeval) {
    // Longs above 2^53 lose precision when widened to double.
    return format((double)timeval);
  }

  /**
   * Format a time value.
   * @param timeval the time value
   * @return a time value formatted on the day and time
   */
  @Override
  public String format(double timeval) {

    // build our time and date string here
    StringBuffer sb = new StringBuffer();

    // remove seconds
    double thisOne=0.0;
    // The value packs fields as two decimal digits each, e.g. year*10000 + month*100 + day for day
    // units. Printing starts at the increment field and falls through to each bigger case until
    // biggestField_ is reached, where the only break happens. Example: "minutes as %H:%M%f" with
    // 1234.5 prints "12:34.500".
    switch(incrementField_) {
      case SECOND:
        // seconds
        thisOne = (timeval % 100);
        // The % 100 keeps any fraction for this field, while the cast drops it before the
        // remaining digits move on to the bigger field.
        timeval = (long)(timeval / 100.0);

        // may have decimal seconds
        if(hasFraction_ && (smallestField_ == SECOND)) {
          // Each case resets both digit limits because nf_ keeps whatever the previous field or
          // call set; only the smallest printed field shows a three-digit fraction.
          nf_.setMinimumFractionDigits(3);
          nf_.setMaximumFractionDigits(3);
        } else {
          nf_.setMinimumFractionDigits(0);
          nf_.setMaximumFractionDigits(0);
        }

        // may outputting minutes too
        if(biggestField_ > SECOND) {
          // A field with a bigger one to its left is zero-padded to exactly two digits; the
          // left-most field takes up to twelve.
          nf_.setMinimumIntegerDigits(2);
          nf_.setMaximumIntegerDigits(2);
        } else {
          nf_.setMinimumIntegerDigits(1);
          nf_.setMaximumIntegerDigits(12);
        }

        // build our string
        sb.insert(0, nf_.format(thisOne));
        // Separators are ':' between time fields, ' ' between hour and day, and '-' between date
        // fields.
        if(biggestField_ > SECOND) {
          sb.insert(0, ":");
        } else {
          // we're done!
          break;
        }
      case MINUTE:

        // remove minutes
        thisOne = timeval % 100;
        timeval = (long)(timeval / 100.0);

        // may have decimal minutes
        if(hasFraction_ && (smallestField_ == MINUTE)) {
          nf_.setMinimumFractionDigits(3);
          nf_.setMaximumFractionDigits(3);
        } else {
          nf_.setMinimumFractionDigits(0);
          nf_.setMaximumFractionDigits(0);
        }

        // may outputting hours too
        if(biggestField_ > MINUTE) {
          nf_.setMinimumIntegerDigits(2);
          nf_.setMaximumIntegerDigits(2);
        } else {
          nf_.setMinimumIntegerDigits(1);
          nf_.setMaximumIntegerDigits(12);
        }

        // build our string
        sb.insert(0, nf_.format(thisOne));
        if(biggestField_ > MINUTE) {
          sb.insert(0, ":");
        } else {
          // we're done!
          break;
        }
      case HOUR:

        // remove hours
        thisOne = timeval % 100;
        timeval = (long)(timeval / 100.0);

        // may have decimal hours
        if(hasFraction_ && (smallestField_ == HOUR)) {
          nf_.setMinimumFractionDigits(3);
          nf_.setMaximumFractionDigits(3);
        } else {
          nf_.setMinimumFractionDigits(0);
          nf_.setMaximumFractionDigits(0);
        }

        // may outputting days too
        if(biggestField_ > HOUR) {
          nf_.setMinimumIntegerDigits(2);
          nf_.setMaximumIntegerDigits(2);
        } else {
          nf_.setMinimumIntegerDigits(1);
          nf_.setMaximumIntegerDigits(12);
        }

        // build our string
        sb.insert(0, nf_.format(thisOne));
        if(biggestField_ > HOUR) {
          sb.insert(0, " ");
        } else {
          // we're done!
          break;
        }
      case DAY:

        // remove days
        thisOne = timeval % 100;
        timeval = (long)(timeval / 100.0);

        // may have decimal days
        if(hasFraction_ && (smallestField_ == DAY)) {
          nf_.setMinimumFractionDigits(3);
          nf_.setMaximumFractionDigits(3);
        } else {
          nf_.setMinimumFractionDigits(0);
          nf_.setMaximumFractionDigits(0);
        }

        // may outputting months too
        if(biggestField_ > DAY) {
          nf_.setMinimumIntegerDigits(2);
          nf_.setMaximumIntegerDigits(2);
        } else {
          nf_.setMinimumIntegerDigits(1);
          nf_.setMaximumIntegerDigits(12);
        }

        // build our string
        sb.insert(0, nf_.format(thisOne));
        if(biggestField_ > DAY) {
          sb.insert(0, "-");
        } else {
          // we're done!
          break;
        }
      case MONTH:

        // remove months
        thisOne = timeval % 100;
        timeval = (long)(timeval / 100.0);

        // may have decimal months
        if(hasFraction_ && (smallestField_ == MONTH)) {
          nf_.setMinimumFractionDigits(3);
          nf_.setMaximumFractionDigits(3);
        } else {
          nf_.setMinimumFractionDigits(0);
          nf_.setMaximumFractionDigits(0);
        }

        // may outputting years too
        if(biggestField_ > MONTH) {
          nf_.setMinimumIntegerDigits(2);
          nf_.setMaximumIntegerDigits(2);
        } else {
          nf_.setMinimumIntegerDigits(1);
          nf_.setMaximumIntegerDigits(12);
        }

        // build our string
        sb.insert(0, nf_.format(thisOne));
        if(biggestField_ > MONTH) {
          sb.insert(0, "-");
        } else {
          // we're done!
          break;
        }
      case YEAR:

        // may have decimal years
        if(hasFraction_ && (smallestField_ == YEAR)) {
          nf_.setMinimumFractionDigits(3);
          nf_.setMaximumFractionDigits(3);
        } else {
          nf_.setMinimumFractionDigits(0);
          nf_.setMaximumFractionDigits(0);
        }

        // year
        nf_.setMinimumIntegerDigits(1);
        nf_.setMaximumIntegerDigits(12);
        // A grouping size of twelve keeps a year of up to twelve digits free of grouping
        // separators; nf_ keeps this setting for later calls.
        nf_.setGroupingSize(12);

        // build our string
        sb.insert(0, nf_.format(timeval));
    }

    return sb.toString();
  }
}
