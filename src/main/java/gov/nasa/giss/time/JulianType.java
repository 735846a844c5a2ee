/*
 * Names which zero point a Julian day count is measured from; the constants carry no values.
 */
package gov.nasa.giss.time;

/**
 * The kinds of Julian day: the simple JD counted from noon of January 1, 4713 B.C., the modified
 * JD (JD - 2400000.5), days from J2000 (JD - 2451545.0) and days from the UNIX epoch
 * (JD - 2440587.5).
 */
public enum JulianType {
  SIMPLE,
  MODIFIED,
  J2000,
  UNIX
}
