/*
 * Holds one variable's slice at the current indices and reads it only when needed. The constructor
 * records the variable, its rank and a few flags. setIndex moves one position and marks both the
 * slice and the extrema stale. minimumValue and maximumValue then call the subclass's findExtrema,
 * which ends in findExtrema(double[]) here. Dimensions are built on the first getDimensions call
 * and kept from then on.
 */
package gov.nasa.giss.data.nc;

import gov.nasa.giss.data.nc.gridder.NcAbstractGridder;

import java.util.Arrays;

import ucar.ma2.Array;
import ucar.ma2.Index;
import ucar.nc2.Attribute;
import ucar.nc2.dataset.VariableDS;

/**
 * The values of one variable at a current index on each dimension: the slice that a plot shows.
 * Subclasses say which dimensions the slice spans and how it is gridded.
 * <p>
 * The constructors do not build the dimensions or the extrema: subclass fields are not yet set
 * then. Both are made on first use.
 */
public abstract class NcArray {

    /**
     * The enhanced variable that every read and attribute lookup goes through.
     */
    protected VariableDS njvarDS_;
    protected NcDataset dataset_;
    protected NcVariable ncvar_;
    /**
     * Number of dimensions; sIndex_ and dimensions_ both have this length.
     */
    protected int rank_;
    protected NcDimension[] dimensions_;

    /** The current index on each dimension. */
    protected int[] sIndex_;

    /**
     * Meaningful only while needsExtrema_ is false; both are NaN when the slice has no valid value
     * and there is no actual_range.
     */
    protected double minimum_;
    protected double maximum_;
    /**
     * Both flags start true, so the first query reads the data; setIndex sets them true again.
     */
    protected boolean needsExtrema_ = true;
    protected boolean needsSlice_ = true;
    protected Array slice_;
    protected Index sliceIdx_;
    /**
     * Recorded from the variable at construction.
     */
    protected boolean hasScaleOffset_;
    protected boolean isUnsigned_;

    public NcArray(NcDataset dataset, String varName) throws NcException {
        this(new NcVariable(dataset, varName));
    }

    public NcArray(NcVariable ncvar) throws NcException {
        ncvar_ = ncvar;
        dataset_ = ncvar.getDataset();
        njvarDS_ = ncvar.getNjVariable();
        rank_ = njvarDS_.getRank();
        // Every index starts at 0, so the first slice is taken at the first position of each fixed
        // dimension.
        sIndex_ = new int[rank_];
        hasScaleOffset_ = njvarDS_.hasScaleOffset();
        isUnsigned_ = njvarDS_.isUnsigned();
    }

    /** Returns the gridder that puts this array's slice on an output grid. */
    public abstract NcAbstractGridder getGridder();

    /** Sets minimum_ and maximum_ over the current slice and clears needsExtrema_. */
    protected abstract void findExtrema();

    /**
     * Each NcVariable.getDimension call builds a new axis, so the result is kept in dimensions_
     * rather than rebuilt.
     */
    protected void createDimensions() {
        dimensions_ = new NcDimension[rank_];
        for (int i = 0; i < rank_; ++i) dimensions_[i] = ncvar_.getDimension(i);
    }

    public NcDimension[] getDimensions() {
        if (dimensions_ == null) createDimensions();
        return dimensions_;
    }

    public NcDataset getDataset() { return dataset_; }

    public String getUnits() { return njvarDS_.getUnitsString(); }

    /** Sets the current index on a dimension; the slice and extrema are read again. */
    public void setIndex(int dim, int index) {
        // The index is stored as given; on the next read it becomes the read origin for that
        // dimension when the dimension is fixed.
        sIndex_[dim] = index;
        needsSlice_ = true;
        needsExtrema_ = true;
    }

    public double minimumValue() {
        if (needsExtrema_) findExtrema();
        return minimum_;
    }

    public double maximumValue() {
        if (needsExtrema_) findExtrema();
        return maximum_;
    }

    /** Returns the variable's actual_range attribute as {min, max}, or null. */
    public double[] getActualRange() {
        // The attribute must hold exactly two numeric values; a string or any other length is
        // ignored. Example: actual_range = 0, 300 gives {0.0, 300.0}.
        Attribute a = njvarDS_.findAttribute("actual_range");
        if (a == null || a.getLength() != 2 || a.isString()) return null;
        return new double[] {a.getNumericValue(0).doubleValue(), a.getNumericValue(1).doubleValue()};
    }

    /** True if the variable may hold missing or invalid values (so gridders must check). */
    public boolean hasBadValues() {
        // Floating-point types count even without a missing value, since they can hold NaN.
        return njvarDS_.hasMissing() || njvarDS_.getDataType().isFloatingPoint();
    }

    public boolean isMissingOrInvalid(double v) {
        // NaN is always invalid; for any other value the variable's own missing test decides.
        return Double.isNaN(v) || njvarDS_.isMissing(v);
    }

    /**
     * Reads the values at the current indices, with the free dimensions running over their
     * whole length. With two free dimensions the first one varies fastest.
     */
    protected double[] readValues(int... free) {
        // A copy, so zeroing the free dimensions leaves the fixed indices in sIndex_ unchanged.
        int[] origin = sIndex_.clone();
        int[] shape = new int[rank_];
        // Every fixed dimension is read with length 1, so it drops out of the flattened order.
        Arrays.fill(shape, 1);
        for (int f : free) {
            origin[f] = 0;
            shape[f] = njvarDS_.getShape(f);
        }
        try {
            Array a = njvarDS_.read(origin, shape);
            // The array comes back in dimension order, with the last dimension varying fastest;
            // the transpose makes the first free dimension the fastest. Example: for (time, lat,
            // lon) with free (2, 1), lon is already last and nothing is swapped; with free (1, 2),
            // lat and lon are swapped so lat runs fastest.
            if (free.length == 2 && free[0] < free[1]) a = a.transpose(free[0], free[1]);
            return (double[]) a.get1DJavaArray(double.class);
        } catch (Exception exc) {
            // Any read failure becomes the unchecked NcException, so callers need not declare I/O
            // errors.
            throw new NcException("Could not read " + ncvar_.getName() + ": " + exc);
        }
    }

    /** Sets the extrema from actual_range, else from the valid values given. */
    protected void findExtrema(double[] values) {
        // When actual_range is present it is used and the values are not examined.
        double[] range = getActualRange();
        if (range != null) {
            minimum_ = range[0];
            maximum_ = range[1];
        } else {
            // The ends start at the infinities, so the first valid value sets both of them.
            minimum_ = Double.POSITIVE_INFINITY;
            maximum_ = Double.NEGATIVE_INFINITY;
            for (double v : values) {
                if (isMissingOrInvalid(v)) continue;
                minimum_ = Math.min(minimum_, v);
                maximum_ = Math.max(maximum_, v);
            }
            // If no valid value was seen, both ends are still untouched and become NaN. Example:
            // {3, NaN, -1} gives -1 and 3, while {NaN} gives NaN and NaN.
            if (minimum_ > maximum_) minimum_ = maximum_ = Double.NaN;
        }
        // Cleared in both branches, so the range stays until the next setIndex.
        needsExtrema_ = false;
    }
}
