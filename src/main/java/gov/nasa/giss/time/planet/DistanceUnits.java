/*
 * Picks the unit the distance getters convert their AU values into.
 */
package gov.nasa.giss.time.planet;

/**
 * Units of distance in the solar system: astronomical units, kilometres and light travel time.
 */
public enum DistanceUnits {
  AU,
  KM,
  LIGHTSEC,
  LIGHTMIN
}
