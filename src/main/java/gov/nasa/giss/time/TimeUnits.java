/*
 * Lists print precisions from coarsest to finest; the constants hold no values.
 */
package gov.nasa.giss.time;

/**
 * The smallest unit a time formatter prints, from whole hours down to milliseconds.
 */
public enum TimeUnits {
  HOURS,
  MINUTES,
  SECONDS,
  TENTHS,
  HUNDREDTHS,
  MILLIS
}
