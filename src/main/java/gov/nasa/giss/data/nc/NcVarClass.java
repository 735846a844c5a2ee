package gov.nasa.giss.data.nc;

/**
 * Which variables the datasets tree shows.
 */
public enum NcVarClass {
    /** Every variable. */
    ALL,
    /** Variables with at least two of the longitude, latitude, vertical and time axes. */
    GEOGRIDDED
}
