/*
 * Regrids 2-D slices by looking up, for every output pixel, the source cell or the pair of cell
 * centres around its position. The pixel positions colXX_ and rowYY_ are compared directly with
 * axis bounds or values, so they are in axis units. Column lookups are made once per output column
 * and row lookups once per output row. The protected overloads take the axis arrays as arguments,
 * which lets a subclass pass transformed ones. Pixels that match no cell are skipped, not written.
 */
package gov.nasa.giss.data.nc.gridder;

import gov.nasa.giss.data.nc.NcArray;
import gov.nasa.giss.data.nc.array.NcArray2D;
import gov.nasa.giss.nc.gridder.NcGridderUtils;

/**
 * Grids a 2-D slice whose axes are plain values (neither wrapped nor polar). The output bounds
 * are in the units of the axes; by default 0 to 1 on both.
 */
public class NcXYGridder extends NcAbstractGridder {

    public NcXYGridder() {
        setSize(100, 50);
        setBounds(0.0, 0.0, 1.0, 1.0);
    }

    @Override
    public void regridNoInterpolate(NcArray array, double[] target) {
        NcArray2D nca = (NcArray2D) array;
        regridNoInterpolate(nca, target, nca.getXAxis().getBounds(), nca.getYAxis().getBounds());
    }

    @Override
    public void regridInterpolate(NcArray array, double[] target) {
        NcArray2D nca = (NcArray2D) array;
        regridInterpolate(nca, target, nca.getXAxis().getValues(), nca.getYAxis().getValues());
    }

    /**
     * Gives each pixel the value of the cell, by the given cell bounds, holding its centre.
     */
    protected void regridNoInterpolate(NcArray2D nca, double[] target, double[][] xBounds, double[][] yBounds) {
        prepareOutputGrid();
        // Read once, so the missing-value test is skipped for every pixel when the array has no
        // bad values.
        boolean hasBad = nca.hasBadValues();
        int[] srcCol = new int[gridWidth_];
        // A column's source cell does not depend on the row, so it is found once per pixel column
        // instead of once per pixel.
        for (int i = 0; i < gridWidth_; ++i) srcCol[i] = findCell(colXX_[i], xBounds);
        for (int j = 0; j < gridHeight_; ++j) {
            int row = findCell(rowYY_[j], yBounds);
            // A pixel row outside every y cell is left unwritten, as are pixel columns outside
            // every x cell below.
            if (row < 0) continue;
            for (int i = 0; i < gridWidth_; ++i) {
                if (srcCol[i] < 0) continue;
                double value = nca.valueAt(srcCol[i], row);
                // Missing or invalid values are written as NaN rather than as the raw value.
                if (hasBad && nca.isMissingOrInvalid(value)) value = Double.NaN;
                setValue(target, i, j, value);
            }
        }
    }

    /**
     * Interpolates each pixel bilinearly between the four cell centres, at the given positions,
     * around it. Pixels beyond the outer centres stay unwritten.
     */
    protected void regridInterpolate(NcArray2D nca, double[] target, double[] xVals, double[] yVals) {
        prepareOutputGrid();
        boolean hasBad = nca.hasBadValues();
        int[] srcCol = new int[gridWidth_];
        for (int i = 0; i < gridWidth_; ++i) srcCol[i] = findInterval(colXX_[i], xVals);
        for (int j = 0; j < gridHeight_; ++j) {
            int row = findInterval(rowYY_[j], yVals);
            if (row < 0) continue;
            // Fraction of the way from centre row to row + 1: for y values 10 and 20 and a pixel
            // at 12.5 it is 0.25, and for descending values 20 and 10 a pixel at 17.5 also gives
            // 0.25, since both differences are negative.
            double yPct = (rowYY_[j] - yVals[row]) / (yVals[row + 1] - yVals[row]);
            for (int i = 0; i < gridWidth_; ++i) {
                int col = srcCol[i];
                if (col < 0) continue;
                double xPct = (colXX_[i] - xVals[col]) / (xVals[col + 1] - xVals[col]);
                // Corners in the order (col,row), (col+1,row), (col,row+1), (col+1,row+1), with
                // xPct measured along col and yPct along row.
                double[] v = {nca.valueAt(col, row), nca.valueAt(col + 1, row),
                              nca.valueAt(col, row + 1), nca.valueAt(col + 1, row + 1)};
                // The hasBad test is in the loop condition, so the loop does nothing for arrays
                // without bad values.
                for (int k = 0; hasBad && k < 4; ++k) {
                    if (nca.isMissingOrInvalid(v[k])) v[k] = Double.NaN;
                }
                setValue(target, i, j, NcGridderUtils.bilinearInterpolate(xPct, yPct, v[0], v[1], v[2], v[3]));
            }
        }
    }

    /** Returns the cell whose bounds, in either order, hold the value (lower edge included), or -1. */
    private static int findCell(double v, double[][] bounds) {
        for (int k = 0; k < bounds.length; ++k) {
            // Cells are half-open: with bounds [0,10] and [10,20], 10 falls in cell 1 and 20 in
            // none. Using min and max lets bounds run in either direction, and if cells overlap
            // the first match wins.
            if (v >= Math.min(bounds[k][0], bounds[k][1]) && v < Math.max(bounds[k][0], bounds[k][1])) return k;
        }
        return -1;
    }

    /** Returns k such that the value lies between values k and k+1 (both included), or -1. */
    private static int findInterval(double v, double[] vals) {
        for (int k = 0; k < vals.length - 1; ++k) {
            // Intervals are closed and are tested both ways, for descending values. A value equal
            // to a shared centre matches the earlier interval, and a value beyond the first or
            // last centre returns -1.
            if ((v >= vals[k] && v <= vals[k + 1]) || (v <= vals[k] && v >= vals[k + 1])) return k;
        }
        return -1;
    }
}
