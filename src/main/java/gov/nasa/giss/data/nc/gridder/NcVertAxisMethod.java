package gov.nasa.giss.data.nc.gridder;

/**
 * How vertical levels are placed on the y axis: by value, by log10 of value, or by index.
 */
public enum NcVertAxisMethod { LINEAR, LOG10, INDEX }
