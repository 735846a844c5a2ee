package gov.nasa.giss.data.nc;

/**
 * Which variables the datasets tree shows.
 */
public enum NcVarClass {
    /** Every variable. */
    ALL,
    /** Numeric variables with at least one dimension. */
    PLOTTABLE,
    /** Variables with at least two of the longitude, latitude, vertical and time axes. */
    GEOGRIDDED
}
