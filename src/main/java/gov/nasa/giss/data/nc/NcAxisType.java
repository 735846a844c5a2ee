/*
 * Maps netCDF-Java axis types onto the few kinds NcArray2D uses to choose a gridder: height and
 * pressure fold into VERT and run time into TIME, and anything else becomes OTHER.
 */
package gov.nasa.giss.data.nc;

import ucar.nc2.constants.AxisType;

/**
 * The kind of an axis, as far as gridding and plotting care.
 */
public enum NcAxisType {
    LON, LAT, VERT, TIME, GEOX, GEOY, OTHER;

    /**
     * Returns the type for a netCDF-Java axis type; null gives OTHER.
     */
    public static NcAxisType forAxisType(AxisType at) {
        if (at == null) return OTHER;
        switch (at) {
            case Lon: return LON;
            case Lat: return LAT;
            case GeoZ: case Height: case Pressure: return VERT;
            case Time: case RunTime: return TIME;
            case GeoX: return GEOX;
            case GeoY: return GEOY;
            default: return OTHER;
        }
    }
}
