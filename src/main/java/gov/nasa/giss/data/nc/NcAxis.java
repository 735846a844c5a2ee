/*
 * Describes one axis as an array of values and an array of cell edges. An axis can be made from
 * index positions, from plain values or from a netCDF-Java coordinate axis. The first two derive
 * the edges from midpoints. The third takes the coordinate axis's own bounds and orders each pair
 * to follow the direction of the values. NcArrayLonLatProjected reads these edges to find a
 * slice's outer extent.
 */
package gov.nasa.giss.data.nc;

import ucar.nc2.dataset.CoordinateAxis1D;

/**
 * One axis of an array: its values and the bounds of each cell. Each bounds pair is ordered like
 * the values, so on a descending axis bounds[i][0] > bounds[i][1].
 */
public class NcAxis {

    private final NcAxisType type_;
    private final String name_;
    private String units_;
    private final double[] values_;
    private final double[][] bounds_;

    /**
     * An index axis: values 0 to length-1, each cell 1 wide.
     */
    public NcAxis(NcAxisType type, String name, int length) {
        // Example: length 3 gives values 0, 1, 2 and cells [-0.5, 0.5], [0.5, 1.5], [1.5, 2.5].
        this(type, name, indices(length));
    }

    /**
     * An axis whose cell edges lie halfway between the values; the outer edges are half a step
     * beyond the outer values.
     */
    public NcAxis(NcAxisType type, String name, double[] values) {
        type_ = type;
        name_ = name;
        values_ = values;
        int n = values.length;
        bounds_ = new double[n][2];
        for (int i = 0; i < n; ++i) {
            // Inner edges are midpoints, and the outer edges extrapolate half a step; a single
            // value gets a cell 1 wide. Example: values 0, 10, 20 give [-5, 5], [5, 15], [15, 25],
            // and descending 20, 10, 0 give [25, 15], [15, 5], [5, -5].
            double before = (i > 0) ? 0.5 * (values[i - 1] + values[i])
                                    : (n > 1 ? 1.5 * values[0] - 0.5 * values[1] : values[0] - 0.5);
            double after = (i < n - 1) ? 0.5 * (values[i] + values[i + 1])
                                       : (n > 1 ? 1.5 * values[i] - 0.5 * values[i - 1] : values[0] + 0.5);
            bounds_[i][0] = before;
            bounds_[i][1] = after;
        }
    }

    /**
     * An axis over a netCDF-Java coordinate axis, with its bounds.
     */
    public NcAxis(CoordinateAxis1D axis) {
        type_ = NcAxisType.forAxisType(axis.getAxisType());
        name_ = axis.getShortName();
        // Only this constructor sets the units; the other two leave them null.
        units_ = axis.getUnitsString();
        values_ = axis.getCoordValues();
        double[] b1 = axis.getBound1();
        double[] b2 = axis.getBound2();
        int n = values_.length;
        // The direction comes from the first two values; a single value counts as ascending.
        boolean descending = n > 1 && values_[1] < values_[0];
        bounds_ = new double[n][2];
        for (int i = 0; i < n; ++i) {
            // bound1 and bound2 may come in either order, so each pair is sorted and then laid out
            // to follow the values. Example: values 90, 60 with bounds 105 and 75 give the pair
            // [105, 75].
            double lo = Math.min(b1[i], b2[i]);
            double hi = Math.max(b1[i], b2[i]);
            bounds_[i][0] = descending ? hi : lo;
            bounds_[i][1] = descending ? lo : hi;
        }
    }

    private static double[] indices(int length) {
        double[] d = new double[length];
        for (int i = 0; i < length; ++i) d[i] = i;
        return d;
    }

    public NcAxisType getType() { return type_; }

    public String getName() { return name_; }

    /** The units string, or null. */
    public String getUnits() { return units_; }

    public int getLength() { return values_.length; }

    public double[] getValues() { return values_; }

    /** Returns [length][2]: the two edges of each cell, ordered like the values. */
    public double[][] getBounds() { return bounds_; }

    /**
     * Returns true when one more step past the last value comes back to the first value plus or
     * minus 360, that is when the axis goes once around the globe.
     */
    public boolean isWraparound() {
        int n = values_.length;
        if (n < 2) return false;
        // Extrapolates one step past the end and compares that value with the first, with 0.001 of
        // slack. Example: 0 to 357.5 by 2.5 extrapolates to 360, which is 360 from 0; -180 to
        // 177.5 extrapolates to 180, also 360 away.
        double next = 2 * values_[n - 1] - values_[n - 2];
        return Math.abs(Math.abs(next - values_[0]) - 360) < 0.001;
    }
}
