/*
 * Base variable type: isGeogridded answers false, GRIDDED is the only type, and the constructor
 * keeps nothing.
 */
package gov.nasa.giss.data.nc;

/**
 * The structural type of a variable. Subclasses tell more about its axes.
 */
public class NcVarType {

    public enum VarType { GRIDDED }

    /** GRIDDED is the only type, so nothing is kept of it. */
    public NcVarType(VarType type) {
    }

    /**
     * Returns true if the data can be placed on a geographic grid. False here.
     */
    public boolean isGeogridded() {
        return false;
    }
}
