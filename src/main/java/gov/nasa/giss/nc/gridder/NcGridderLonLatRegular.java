package gov.nasa.giss.nc.gridder;

import gov.nasa.giss.data.nc.NcArray;
import gov.nasa.giss.data.nc.NcAxis;
import gov.nasa.giss.data.nc.array.NcArray2D;
import gov.nasa.giss.data.nc.gridder.NcAbstractLonLatGridder;

import java.awt.Dimension;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Regrids an NcArray2D per its own x and y axes. The axes can be non-equally
 * spaced and may or may not wrap around 360 degrees.
 *
 */
public class NcGridderLonLatRegular extends NcAbstractLonLatGridder {
    private static final Logger LOGGER = LoggerFactory.getLogger(NcGridderLonLatRegular.class);


    /**
     * Constructor taking no arguments uses defaults for target grid: LatLon
     * grid with 100x50 cells.
     *
     */
    public NcGridderLonLatRegular() {
        this(100, 50);
    }

    /**
     * Constructor taking a Dimension argument defines target grid as LatLon
     * with cell dimensions specified.
     *
     */
    public NcGridderLonLatRegular(Dimension size) {
        this(size.width, size.height);
    }

    /**
     * Constructor taking target grid dimensions as arguments.
     *
     */
    public NcGridderLonLatRegular(int w, int h) {
        super(w, h);
    }

    /**
     * Regrids onto a new grid without interpolation. Cannot be used if the
     * target grid is lower resolution than the source grid.
     *
     */
    @Override
    public void regridNoInterpolate(NcArray array, double[] target) {
        // Ensure new grid is defined
        prepareOutputGrid();

        // Computer source values per x and y axes for Lat-Lon data
        NcArray2D nca = (NcArray2D) array;
        // Read once so that arrays without bad values skip the per-value missing check.
        boolean hasBad = nca.hasBadValues();
        final NcAxis xAxis = nca.getXAxis();
        final NcAxis yAxis = nca.getYAxis();
        final int numXs = xAxis.getLength();
        final int numYs = yAxis.getLength();
        final double xBounds[][] = xAxis.getBounds();
        final double yBounds[][] = yAxis.getBounds();
        final int srcRow[] = new int[gridHeight_];
        final int srcCol[] = new int[gridWidth_];

        // For each target Y, determine the ROW of the source its on
        for (int j = 0; j < gridHeight_; ++j) {
            srcRow[j] = -1;
            for (int jj = 0; jj < numYs; ++jj) {
                // Accepts either bound order. In both, the lower latitude is included and the
                // higher excluded. With no match the row stays -1 and is never written.
                if (rowYY_[j] >= yBounds[jj][0] && rowYY_[j] < yBounds[jj][1]
                        || rowYY_[j] < yBounds[jj][0] && rowYY_[j] >= yBounds[jj][1]) {
                    srcRow[j] = jj;
                    break;
                }
            }
        }

        // For each target longitude, determine the COLUMN of the source it's on
        for (int i = 0; i < gridWidth_; ++i) {
            srcCol[i] = -1;
            double lon = colXX_[i];
            for (int ii = 0; ii < numXs; ++ii) {
                final double leftII = xBounds[ii][0];
                final double rightII = xBounds[ii][1];
                // Shifts only while lon lies on the same side of both bounds, so bounds may run in
                // either direction. E.g. -175 with bounds [180,190) becomes 185.
                while (lon < leftII && lon < rightII) {
                    lon += 360.0; // Longitudes may straddle the 360 degree line
                }
                while (lon > leftII && lon > rightII) {
                    lon -= 360.0;
                }
                // Half-open in either direction. The shifted lon carries into the next cell's
                // test.
                if (lon >= leftII && lon < rightII
                        || lon < leftII && lon >= rightII) {
                    srcCol[i] = ii;
                    break;
                }
            }
        }

        // For each target longitude, transfer value to new grid
        for (int j = 0; j < gridHeight_; ++j) {
            // Target cells with no source row or column keep whatever target held.
            if (srcRow[j] >= 0) {
                for (int i = 0; i < gridWidth_; ++i) {
                    if (srcCol[i] >= 0) {
                        double value = nca.valueAt(srcCol[i], srcRow[j]);
                        if (hasBad && nca.isMissingOrInvalid(value)) {
                            value = Double.NaN;
                        }
                        NcGridderUtils.setValue(target, i, j, value, gridWidth_, gridHeight_);
                    }
                }
            }
        }
    }

    /**
     * Regrids onto the new grid using bilinear interpolation. The input's grid
     * is consulted for possible north and south pole special interpretation
     * based on how close the grid is to the pole.
     *
     */
    @Override
    public void regridInterpolate(NcArray array, double[] target) {
        // Ensure new grid is defined
        prepareOutputGrid();

        // Get source grid info
        final NcArray2D nca = (NcArray2D) array;
        final double invMin = nca.minimumValue();
        final double invMax = nca.maximumValue();
        boolean hasBad = nca.hasBadValues();
        final NcAxis xAxis = nca.getXAxis();
        final NcAxis yAxis = nca.getYAxis();
        final double xValues[] = xAxis.getValues();
        final double yValues[] = yAxis.getValues();
        final double yBounds[][] = yAxis.getBounds();
        final int numXs = xValues.length;
        final int numYs = yValues.length;
        // With wraparound the loop also covers the cell from the last point to the first point
        // shifted by 360.
        final int lastX = xAxis.isWraparound() ? numXs : numXs - 1;
        final int lastY = numYs - 1;
        // Needs at least two points on each axis. Direction is taken from the first two values
        // only.
        final boolean westToEast = xValues[1] > xValues[0];
        final boolean northToSouth = yValues[0] > yValues[1];
        final int northY = northToSouth ? 0 : lastY;
        final int southY = northToSouth ? lastY : 0;
        double npValue = Double.NaN;
        double spValue = Double.NaN;
        boolean npAveraged = false;
        boolean spAveraged = false;

        // We will average the polar row into a pole value if the grid is
        // close to the pole.

        // Handle north and south poles:
        final double northYVal = yValues[northY];
        final double southYVal = yValues[southY];
        final double northEdge = northToSouth ? yBounds[0][0] : yBounds[lastY][1];
        final double southEdge = northToSouth ? yBounds[lastY][1] : yBounds[0][0];
        // Averages the polar row when the gap to the pole is under 1.75 times the half-cell to the
        // edge. E.g. center 88.75 with edge 90 gives 1.25 < 2.1875, so the row is averaged.
        if (90.0 - northYVal < (northEdge - northYVal) * 1.75) {
            try {
                npValue = nca.rowAverageOf(northY);
                npAveraged = true;
            } catch (Exception nse) {
                npValue = Double.NaN;
            }
        }
        if (southYVal - -90.0 < (southYVal - southEdge) * 1.75) {
            try {
                spValue = nca.rowAverageOf(southY);
                spAveraged = true;
            } catch (Exception nse) {
                spValue = Double.NaN;
            }
        }

        // For each target y: determine source row involved in interpolation
        final int srcRow[] = new int[gridHeight_];
        final int srcCol[] = new int[gridWidth_];
        for (int j = 0; j < gridHeight_; ++j) {
            srcRow[j] = -1;
            // Negative markers for the polar caps. Kept distinct from -1 and from valid rows, so
            // the srcRow >= 0 tests exclude them.
            if (npAveraged && rowYY_[j] > yValues[northY] && rowYY_[j] <= 90.0) {
                srcRow[j] = -9000;
            } else if (spAveraged && rowYY_[j] < yValues[southY] && rowYY_[j] >= -90.0) {
                srcRow[j] = -8000;
            } else {
                // Pairs row jj with row jj+1. The lower latitude is included and the higher
                // excluded, in either axis order.
                for (int jj = 0; jj < lastY; ++jj) {
                    if (rowYY_[j] >= yValues[jj] && rowYY_[j] < yValues[jj + 1]
                            || rowYY_[j] <= yValues[jj] && rowYY_[j] > yValues[jj + 1]) {
                        srcRow[j] = jj;
                        break;
                    }
                }
                // A row exactly on the last value, which no half-open pair holds, takes the last pair.
                if (srcRow[j] == -1 && rowYY_[j] == yValues[lastY]) {
                    srcRow[j] = lastY - 1;
                }
            }
        }

        // Determine the source column each target x is on
        for (int i = 0; i < gridWidth_; ++i) {
            srcCol[i] = -1;
            double lon = colXX_[i];
            for (int ii = 0; ii < lastX; ++ii) {
                final double leftII = xValues[ii];
                // Right hand edge of last cell wraps through 360 degree line
                final double rightII = (ii == numXs - 1)
                        ? xValues[0] + (westToEast ? 360.0 : -360.0) :
                        xValues[ii + 1];
                while (lon < leftII && lon < rightII) {
                    lon += 360.0;
                }
                while (lon > leftII && lon > rightII) {
                    lon -= 360.0;
                }
                // The second clause serves east-to-west axes, where rightII is below leftII.
                if (lon >= leftII && lon < rightII
                        || lon <= leftII && lon > rightII) {
                    srcCol[i] = ii;
                    break;
                }
            }
        }

        // For each target row and column, interpolate
        for (int j = 0; j < gridHeight_; ++j) {
            // Step through each target row with source grid row values
            // Maintain a fraction where we are between that source row and next
            double yPct;

            if (srcRow[j] >= 0) {
                yPct = (rowYY_[j] - yValues[srcRow[j]])
                        / (yValues[srcRow[j] + 1] - yValues[srcRow[j]]);
            } else if (srcRow[j] == -9000) {
                // If no interpolation required, skip to next row
                if (!npAveraged) {
                    continue;
                }
                // 0 at latitude 90 and 1 at the north row, e.g. north row 88, target 89 gives 0.5.
                yPct = (rowYY_[j] - 90.0) / (yValues[northY] - 90.0);
            } else if (srcRow[j] == -8000) {
                if (!spAveraged) {
                    continue;
                }
                // 0 at the south row and 1 at latitude -90.
                yPct = (rowYY_[j] - yValues[southY]) / (-90.0 - yValues[southY]);
            } else {
                continue;
            }

            // Interpolate every target column on this latitude
            for (int i = 0; i < gridWidth_; ++i) {
                final int colI = srcCol[i];
                // The last column pairs with column 0. This can only happen with wraparound, since
                // otherwise the last index is never a cell start.
                final int colIP1 = (colI + 1 < numXs) ? colI + 1 : 0;
                if (colI >= 0) {
                    // Determine range from current grid x value to next grid x
                    // value for cell we are in (top and bottom have same)
                    final double leftLon = xValues[colI];
                    double rightLon = xValues[colIP1];
                    // The wrap cell's right point is shifted a full turn so it lies past leftLon
                    // in the axis direction.
                    if (westToEast) {
                        if (rightLon < leftLon) {
                            rightLon += 360.0;
                        }
                    } else {
                        if (rightLon > leftLon) {
                            rightLon -= 360.0;
                        }
                    }

                    // Shift target longitude by 360 degrees to lie between the border longitudes
                    while (colXX_[i] < leftLon && colXX_[i] < rightLon) {
                        // The shifted longitude is written back into colXX_, so later rows start
                        // from it.
                        colXX_[i] += 360.0;
                    }
                    while (colXX_[i] > leftLon && colXX_[i] > rightLon) {
                        colXX_[i] -= 360.0;
                    }

                    // Determine fraction between left border and right border
                    // longitude that new column is
                    final double xPct = (colXX_[i] - leftLon) / (rightLon - leftLon);

                    // Get the four source points to interpolate 
                    double valTL, valTR, valBL, valBR;
                    if (srcRow[j] >= 0) {
                        valTL = nca.valueAt(colI, srcRow[j]);
                        valTR = nca.valueAt(colIP1, srcRow[j]);
                        valBL = nca.valueAt(colI, srcRow[j] + 1);
                        valBR = nca.valueAt(colIP1, srcRow[j] + 1);
                    } else if (srcRow[j] == -9000) { // north pole
                        // yPct is 0 at the pole, so the pole value fills the top corners
                        // whatever the row order.
                        valTL = npValue;
                        valTR = npValue;
                        valBL = nca.valueAt(colI, northY);
                        valBR = nca.valueAt(colIP1, northY);
                    } else if (srcRow[j] == -8000) { // south pole
                        // yPct is 1 at the pole, so the pole value fills the bottom corners.
                        valTL = nca.valueAt(colI, southY);
                        valTR = nca.valueAt(colIP1, southY);
                        valBL = spValue;
                        valBR = spValue;
                    } else {
                        continue;
                    }

                    // Screen out bad values if any in value set
                    if (hasBad) {
                        if (nca.isMissingOrInvalid(valTL)) {
                            valTL = Double.NaN;
                        }
                        if (nca.isMissingOrInvalid(valTR)) {
                            valTR = Double.NaN;
                        }
                        if (nca.isMissingOrInvalid(valBL)) {
                            valBL = Double.NaN;
                        }
                        if (nca.isMissingOrInvalid(valBR)) {
                            valBR = Double.NaN;
                        }
                    }

                    // Interpolate
                    final double value = NcGridderUtils.bilinearInterpolate(xPct, yPct, valTL, valTR, valBL, valBR);
                    // The x fraction is shared by top and bottom, since both rows use the same x
                    // axis.
                    NcGridderUtils.setValue(target, i, j, value, gridWidth_, gridHeight_);
                }
            }
        }
    }
}
