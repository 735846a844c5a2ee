package gov.nasa.giss.data.nc;

/**
 * The structural type of a variable. Subclasses tell more about its axes.
 */
public class NcVarType {

    public enum VarType { GRIDDED }

    private final VarType type_;

    public NcVarType(VarType type) {
        type_ = type;
    }

    public VarType getType() { return type_; }

    /**
     * Returns true if the data can be placed on a geographic grid. False here.
     */
    public boolean isGeogridded() {
        return false;
    }
}
