/*
 * Unchecked exception for netCDF failures; NcArray wraps its read errors in it.
 */
package gov.nasa.giss.data.nc;

/**
 * A problem with a netCDF dataset, variable, array or catalog. It is unchecked, so it can
 * pass through methods that declare no exceptions.
 */
public class NcException extends RuntimeException {

    public NcException(String msg) {
        super(msg);
    }
}
