/*
 * Holds static varargs minimum and maximum helpers.
 */
package gov.nasa.giss.math;

/**
 * Small numeric helpers.
 */
public final class MathUtils {

  private MathUtils() {}

  /** The least of the values; NaN if any is NaN. */
  public static double min(double... values) {
    // With no values the start value is returned, so an empty call gives positive infinity, and
    // max gives negative infinity.
    double m = Double.POSITIVE_INFINITY;
    for (double v : values)
      m = Math.min(m, v);
    return m;
  }

  /** The greatest of the values; NaN if any is NaN. */
  public static double max(double... values) {
    double m = Double.NEGATIVE_INFINITY;
    for (double v : values)
      m = Math.max(m, v);
    return m;
  }
}
