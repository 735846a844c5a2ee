/*
 * Names the two conventions for giving planetary latitudes and longitudes.
 */
package gov.nasa.giss.map;

/**
 * How latitudes and longitudes on a planet are given: planetographic (p'g) or planetocentric (p'c).
 */
public enum CoordinateSystem {
    PLANETOGRAPHIC,
    PLANETOCENTRIC
}
