/*
 * Names the orders that NcDataset.getChildren can apply to a dataset's variables.
 */
package gov.nasa.giss.data.nc;

/**
 * The order in which a dataset lists its variables.
 */
public enum NcVarSorting {
    /** The order of the file. */
    NATURAL,
    /** By name, ignoring case. */
    ALPHABETICAL;

    /**
     * Returns the sorting whose name matches, ignoring case; NATURAL if none does.
     */
    public static NcVarSorting matching(String name) {
        // A null or unknown name gives NATURAL, since equalsIgnoreCase with a null argument is
        // false.
        for (NcVarSorting s : values()) {
            if (s.name().equalsIgnoreCase(name)) return s;
        }
        return NATURAL;
    }
}
