/*
 * Turns a variable on a reduced grid, where one dimension lists points with 1-D longitude and
 * latitude, into rows. Each run of consecutive equal latitudes becomes a row with its own
 * longitude axis, and rowStart_ maps a (column, row) pair to a point index. Values are read once
 * along the point dimension and cached until needsSlice_ is set again; valueAt and findExtrema
 * both use that cache.
 */
package gov.nasa.giss.nc.array;

import gov.nasa.giss.data.nc.NcArray;
import gov.nasa.giss.data.nc.NcAxis;
import gov.nasa.giss.data.nc.NcAxisType;
import gov.nasa.giss.data.nc.NcException;
import gov.nasa.giss.data.nc.NcVariable;
import gov.nasa.giss.data.nc.gridder.NcAbstractGridder;
import gov.nasa.giss.nc.gridder.NcGridderLonLatReducedCF;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ucar.nc2.dataset.CoordinateAxis;
import ucar.nc2.dataset.CoordinateAxis1D;
import ucar.nc2.dataset.CoordinateSystem;

/**
 * A CF reduced horizontal grid: the points of one dimension carry 1-D longitude and latitude;
 * each run of points of equal latitude is a row with its own longitude axis.
 */
public class NcArrayLonLatReduced extends NcArray {

    /** The variable's dimension that holds the points. */
    private final int pointDim_;
    private final NcAxis yAxis_;
    private final NcAxis[] xAxes_;
    /** The first point of each row; one more entry holds the point count. */
    private final int[] rowStart_;
    private double[] values_;

    public NcArrayLonLatReduced(NcVariable ncvar) throws NcException {
        super(ncvar);
        CoordinateSystem cs = njvarDS_.getCoordinateSystems().get(0);
        CoordinateAxis lonAxis = cs.getLonAxis();
        CoordinateAxis latAxis = cs.getLatAxis();
        if (!(lonAxis instanceof CoordinateAxis1D) || !(latAxis instanceof CoordinateAxis1D)) {
            throw new NcException("Reduced grid needs 1-D longitude and latitude.");
        }
        // The point dimension is the one the longitude axis lies on, looked up in the variable by
        // name.
        pointDim_ = njvarDS_.findDimensionIndex(lonAxis.getDimension(0).getShortName());
        double[] lons = ((CoordinateAxis1D) lonAxis).getCoordValues();
        double[] lats = ((CoordinateAxis1D) latAxis).getCoordValues();

        List<Integer> starts = new ArrayList<>();
        for (int p = 0; p < lats.length; ++p) {
            // Rows follow runs, not distinct values, so a latitude that comes back after a
            // different one starts a new row. Example: lats {10, 10, 10, 0, 0} give starts {0, 3}
            // and rowStart_ {0, 3, 5}, so row 0 has 3 longitudes and row 1 has 2.
            if (p == 0 || lats[p] != lats[p - 1]) starts.add(p);
        }
        int numRows = starts.size();
        rowStart_ = new int[numRows + 1];
        double[] rowLats = new double[numRows];
        for (int r = 0; r < numRows; ++r) {
            rowStart_[r] = starts.get(r);
            rowLats[r] = lats[rowStart_[r]];
        }
        // The closing entry lets every row r end at rowStart_[r + 1], with no special case for the
        // last row.
        rowStart_[numRows] = lats.length;
        xAxes_ = new NcAxis[numRows];
        for (int r = 0; r < numRows; ++r) {
            xAxes_[r] = new NcAxis(NcAxisType.LON, lonAxis.getShortName(),
                                   Arrays.copyOfRange(lons, rowStart_[r], rowStart_[r + 1]));
        }
        yAxis_ = new NcAxis(NcAxisType.LAT, latAxis.getShortName(), rowLats);
    }

    /** The latitudes of the rows. */
    public NcAxis getYAxis() { return yAxis_; }

    /** The longitudes of one row. */
    public NcAxis getXAxis(int row) { return xAxes_[row]; }

    private double[] values() {
        if (needsSlice_) {
            values_ = readValues(pointDim_);
            needsSlice_ = false;
        }
        return values_;
    }

    public double valueAt(int col, int row) {
        // Example: with rowStart_ {0, 3, 5}, column 1 of row 1 is point 4.
        return values()[rowStart_[row] + col];
    }

    @Override
    protected void findExtrema() {
        findExtrema(values());
    }

    @Override
    public NcAbstractGridder getGridder() {
        return new NcGridderLonLatReducedCF();
    }
}
