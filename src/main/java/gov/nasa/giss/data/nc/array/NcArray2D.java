/*
 * Reads a 2-D slice through NcArray.readValues on the x and y dimensions and serves its values by
 * column and row. The slice is cached until setIndex marks it stale. Extrema come from the cached
 * values or from actual_range. getGridder picks a gridder class from the pair of axis types.
 */
package gov.nasa.giss.data.nc.array;

import gov.nasa.giss.data.nc.NcArray;
import gov.nasa.giss.data.nc.NcAxis;
import gov.nasa.giss.data.nc.NcAxisType;
import gov.nasa.giss.data.nc.NcVariable;
import gov.nasa.giss.data.nc.gridder.NcAbstractGridder;
import gov.nasa.giss.data.nc.gridder.NcLatTimeGridder;
import gov.nasa.giss.data.nc.gridder.NcLatVertGridder;
import gov.nasa.giss.data.nc.gridder.NcLonLatRegularGridder;
import gov.nasa.giss.data.nc.gridder.NcLonTimeGridder;
import gov.nasa.giss.data.nc.gridder.NcLonVertGridder;
import gov.nasa.giss.data.nc.gridder.NcTimeLatGridder;
import gov.nasa.giss.data.nc.gridder.NcXYGridder;

/**
 * A 2-D slice of a variable: one dimension along x (columns), one along y (rows), the others
 * fixed at their current index. Columns and rows are in the order of the source.
 */
public class NcArray2D extends NcArray {

    private final int xDim_;
    private final int yDim_;
    /**
     * Row-major with x fastest, width * height values, as readValues returns them for (xDim_,
     * yDim_).
     */
    private double[] values_;

    public NcArray2D(NcVariable ncvar, int xDim, int yDim) {
        super(ncvar);
        xDim_ = xDim;
        yDim_ = yDim;
    }

    public NcAxis getXAxis() { return getDimensions()[xDim_].getAxis(); }

    public NcAxis getYAxis() { return getDimensions()[yDim_].getAxis(); }

    public int getWidth() { return njvarDS_.getShape(xDim_); }

    public int getHeight() { return njvarDS_.getShape(yDim_); }

    private double[] values() {
        if (needsSlice_) {
            // x is passed first so that it becomes the fastest-varying dimension.
            values_ = readValues(xDim_, yDim_);
            needsSlice_ = false;
        }
        return values_;
    }

    public double valueAt(int col, int row) {
        // Example: with width 4, column 1 of row 2 is element 9.
        return values()[row * getWidth() + col];
    }

    /** Returns the mean of the valid values of a row, NaN if it has none. */
    public double rowAverageOf(int row) {
        // Missing and NaN values are skipped, so a row with gaps averages only its valid cells.
        // Example: 2, NaN, 4 gives 3.
        double sum = 0;
        int n = 0;
        for (int col = 0; col < getWidth(); ++col) {
            double v = valueAt(col, row);
            if (isMissingOrInvalid(v)) continue;
            sum += v;
            ++n;
        }
        return (n == 0) ? Double.NaN : sum / n;
    }

    @Override
    protected void findExtrema() {
        findExtrema(values());
    }

    /**
     * Chooses the gridder by the types of the x and y axes.
     */
    @Override
    public NcAbstractGridder getGridder() {
        NcAxisType xt = getXAxis().getType();
        NcAxisType yt = getYAxis().getType();
        // With x as longitude, a latitude y gives the regular gridder, a vertical y the vertical
        // one, and any other y the time gridder.
        if (xt == NcAxisType.LON) {
            if (yt == NcAxisType.LAT) return new NcLonLatRegularGridder();
            return (yt == NcAxisType.VERT) ? new NcLonVertGridder() : new NcLonTimeGridder();
        }
        if (xt == NcAxisType.LAT) {
            return (yt == NcAxisType.VERT) ? new NcLatVertGridder() : new NcLatTimeGridder();
        }
        // For any x that is neither longitude nor latitude, a latitude y gives the time-latitude
        // gridder and anything else the generic x/y one.
        return (yt == NcAxisType.LAT) ? new NcTimeLatGridder() : new NcXYGridder();
    }
}
