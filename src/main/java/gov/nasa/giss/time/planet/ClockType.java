/*
 * Chooses whether getTimeHours adds the equation of time (LTST) or not (LMST).
 */
package gov.nasa.giss.time.planet;

/**
 * The kinds of local clock on a planet: local mean solar time and local true solar time.
 */
public enum ClockType {
  LMST,
  LTST
}
