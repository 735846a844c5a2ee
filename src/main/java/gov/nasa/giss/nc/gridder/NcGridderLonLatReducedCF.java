package gov.nasa.giss.nc.gridder;

import gov.nasa.giss.data.nc.NcArray;
import gov.nasa.giss.data.nc.NcAxis;
import gov.nasa.giss.data.nc.gridder.NcAbstractLonLatGridder;
import gov.nasa.giss.nc.array.NcArrayLonLatReduced;

import java.awt.Dimension;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Regrids an NcArrayLonLatReduced per its own reduced-Gaussian grid.
 *
 */
public class NcGridderLonLatReducedCF extends NcAbstractLonLatGridder {
    private static final Logger LOGGER = LoggerFactory.getLogger(NcGridderLonLatReducedCF.class);
    /**
     * Tolerance in degrees used by doesGridWrapOnX when comparing the extrapolated next longitude
     * with the first one.
     */
    private static final double SMALL_VALUE = 0.001;


    /**
     * Constructor taking no arguments uses defaults for target grid: LatLon
     * grid with 100x50 cells.
     *
     */
    public NcGridderLonLatReducedCF() {
        this(100, 50);
    }

    /**
     * Constructor taking a Dimension argument defines target grid as LatLon
     * with cell dimensions passed.
     *
     */
    public NcGridderLonLatReducedCF(Dimension size) {
        this(size.width, size.height);
    }

    /**
     * Constructor taking target grid dimensions as arguments.
     *
     */
    public NcGridderLonLatReducedCF(int w, int h) {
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
        NcArrayLonLatReduced nca = (NcArrayLonLatReduced) array;
        // Read once so that arrays without bad values skip the per-value missing check.
        boolean hasBad = nca.hasBadValues();
        final NcAxis yAxis = nca.getYAxis();
        final int numYs = yAxis.getLength();
        final double yBounds[][] = yAxis.getBounds();
        final int srcRow[] = new int[gridHeight_];
        final int srcCol[] = new int[gridWidth_];

        // For each target Y, determine the ROW of the source its on
        for (int j = 0; j < gridHeight_; ++j) {
            srcRow[j] = -1;
            for (int jj = 0; jj < numYs; ++jj) {
                // Accepts either bound order. In both, the higher bound is included and the lower
                // excluded, so a latitude on a shared edge goes to the cell whose top it is. With
                // no match the row stays -1 and is left unwritten.
                if (rowYY_[j] <= yBounds[jj][0] && rowYY_[j] > yBounds[jj][1]
                        || rowYY_[j] > yBounds[jj][0] && rowYY_[j] <= yBounds[jj][1]) {
                    srcRow[j] = jj;
                    break;
                }
            }
        }

        // For each target longitude, determine the COLUMN of the source it's on
        int prevSRow = -9999;
        for (int j = 0; j < gridHeight_; ++j) {
            if (srcRow[j] >= 0) {
                // Columns depend only on the source row, so they are recomputed only when the row
                // changes. The -9999 start forces the first matched row to compute them.
                if (srcRow[j] != prevSRow) {
                    final NcAxis xAxis = nca.getXAxis(srcRow[j]);
                    final int numXs = xAxis.getLength();
                    final double xBounds[][] = xAxis.getBounds();
                    for (int i = 0; i < gridWidth_; ++i) {
                        srcCol[i] = -1;
                        double lon = colXX_[i];
                        for (int ii = 0; ii < numXs; ++ii) {
                            final double leftII = xBounds[ii][0];
                            final double rightII = xBounds[ii][1];
                            // Shifts lon by whole turns toward the cell's bounds, e.g. -175 with
                            // bounds [180,190) becomes 185. The shifted lon carries into the next
                            // cell's test.
                            while (lon < leftII) {
                                lon += 360.0;
                            }
                            while (lon > rightII) {
                                lon -= 360.0;
                            }
                            // Half-open, so a longitude on a shared edge goes to the cell on its
                            // right. With no match the column stays -1.
                            if (lon >= leftII && lon < rightII) {
                                srcCol[i] = ii;
                                break;
                            }
                        }
                    }
                    prevSRow = srcRow[j];
                }

                // For each target longitude, transfer value to new grid
                for (int i = 0; i < gridWidth_; ++i) {
                    // Target cells with no source column or row are never written and keep
                    // whatever target held.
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
     * Regrids onto the new grid using bilinear interpolation.
     *
     */
    @Override
    public void regridInterpolate(NcArray array, double[] target) {
        // Ensure new grid is defined
        prepareOutputGrid();

        // Get source grid info
        final NcArrayLonLatReduced nca = (NcArrayLonLatReduced) array;
        boolean hasBad = nca.hasBadValues();
        final NcAxis yAxis = nca.getYAxis();
        final int numYs = yAxis.getLength();
        final int lastY = numYs - 1;
        final double[] yValues = yAxis.getValues();

        // Determine if need to span 360 degrees
        final boolean wrapsOnX = doesGridWrapOnX(nca);

        // Step through each target row: determine first source row involved
        // in interpolation, and current fraction of the way between its y and
        // that of the next row
        final int srcRow[] = new int[gridHeight_];
        for (int j = 0; j < gridHeight_; ++j) {
            srcRow[j] = -1;
            // Pairs row jj with row jj+1. A target latitude outside the first and last row values
            // stays -1, and that target row is skipped, with no extrapolation.
            for (int jj = 0; jj < lastY; ++jj) {
                if (rowYY_[j] >= yValues[jj] && rowYY_[j] <= yValues[jj + 1]
                        || rowYY_[j] <= yValues[jj] && rowYY_[j] >= yValues[jj + 1]) {
                    srcRow[j] = jj;
                    break;
                }
            }
        }

        // Step through each target row with source row to linearly interpolate
        for (int j = 0; j < gridHeight_; ++j) {
            if (srcRow[j] == -1) {
                continue; // Skip all interpolation if past top or bottom
            }
            final double lat1 = yValues[srcRow[j]];
            final double lat2 = yValues[srcRow[j] + 1];
            // Fraction from row srcRow toward the next row, e.g. lat1 10, lat2 20, row 12.5 gives
            // 0.25.
            final double yPct = (rowYY_[j] - lat1) / (lat2 - lat1);

            // Step through each x
            final NcAxis xAxis1 = nca.getXAxis(srcRow[j]);
            final int numXs1 = xAxis1.getLength();
            final int lastX1 = numXs1 - 1;
            final double[] xValues1 = xAxis1.getValues();
            final NcAxis xAxis2 = nca.getXAxis(srcRow[j] + 1);
            final int numXs2 = xAxis2.getLength();
            final int lastX2 = numXs2 - 1;
            final double[] xValues2 = xAxis2.getValues();
            for (int i = 0; i < gridWidth_; ++i) {
                double lon = colXX_[i];
                int srcX1 = -1;
                int srcX2 = -1;

                // First look for direct match amongst x values in middle of list
                for (int ii = 0; ii < lastX1; ++ii) {
                    // Matches on point values with both ends inclusive, so a lon equal to a shared
                    // point takes the first cell.
                    if (isLonInRange(lon, xValues1[ii], xValues1[ii + 1])) {
                        srcX1 = ii;
                        break;
                    }
                }
                for (int ii = 0; ii < lastX2; ++ii) {
                    if (isLonInRange(lon, xValues2[ii], xValues2[ii + 1])) {
                        srcX2 = ii;
                        break;
                    }
                }

                // Maybe lon wraps between last cell and first cell?
                if (srcX1 < 0 && wrapsOnX) {
                    // The wrap cell runs from the last point to the first point plus 360. It is
                    // tried only when every checked row wraps.
                    if (isLonInRange(lon, xValues1[lastX1], xValues1[0] + 360.0)) {
                        srcX1 = lastX1;
                    }
                }
                if (srcX2 < 0 && wrapsOnX) {
                    if (isLonInRange(lon, xValues2[lastX2], xValues2[0] + 360.0)) {
                        srcX2 = lastX2;
                    }
                }

                // Linearly approximate across latitude band
                if (srcX1 >= 0 && srcX2 >= 0) {
                    // Get delimiting longitudes for level of longitude
                    double lon1L = xValues1[srcX1];
                    double lon1R = (srcX1 < lastX1) ? xValues1[srcX1 + 1] : xValues1[0] + 360.0;
                    double lon2L = xValues2[srcX2];
                    double lon2R = (srcX2 < lastX2) ? xValues2[srcX2 + 1] : xValues2[0] + 360.0;

                    // Warp the four lons to ensure they border target lon
                    while (lon1L > lon) {
                        lon1L -= 360.0;
                    }
                    while (lon1L < lon - 360.0) {
                        lon1L += 360.0;
                    }
                    while (lon1R < lon1L) {
                        lon1R += 360.0;
                    }
                    while (lon1R > lon1L + 360) {
                        lon1R -= 360.0;
                    }
                    while (lon2L > lon) {
                        lon2L -= 360.0;
                    }
                    while (lon2L < lon - 360.0) {
                        lon2L += 360.0;
                    }
                    while (lon2R < lon2L) {
                        lon2R += 360.0;
                    }
                    while (lon2R > lon2L + 360) {
                        lon2R -= 360.0;
                    }
                    // Compute current fraction between border lons of current target cell
                    final double xPct1 = (lon - lon1L) / (lon1R - lon1L);
                    final double xPct2 = (lon - lon2L) / (lon2R - lon2L);

                    // Gather the four border values
                    double valTL = nca.valueAt(srcX1, srcRow[j]);
                    // The right neighbour of the last column is column 0, matching the wrap cell.
                    double valTR = (srcX1 < lastX1) ? nca.valueAt(srcX1 + 1, srcRow[j]) : nca.valueAt(0, srcRow[j]);
                    double valBL = nca.valueAt(srcX2, srcRow[j] + 1);
                    double valBR = (srcX2 < lastX2) ? nca.valueAt(srcX2 + 1, srcRow[j] + 1)
                            : nca.valueAt(0, srcRow[j] + 1);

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
                    final double v1 = NcGridderUtils.twoPoints(valTL, valTR, xPct1);
                    final double v2 = NcGridderUtils.twoPoints(valBL, valBR, xPct2);
                    final double value = NcGridderUtils.twoPoints(v1, v2, yPct);
                    NcGridderUtils.setValue(target, i, j, value, gridWidth_, gridHeight_);
                }
            }
        }
    }

    /**
     * Determines if a longitude lies between two other longitudes, either
     * directly or after shifting it by multiples of 360 degrees.
     *
     */
    private boolean isLonInRange(double lon, double left, double right) {
        // Both ends are inclusive.
        if (lon >= left && lon <= right) {
            return true;
        }
        double lonx = lon;
        // E.g. lon -10 with left 350 and right 360 becomes 350 and counts as in range.
        while (lonx < left) {
            lonx += 360.0;
        }
        while (lonx > right) {
            lonx -= 360.0;
        }
        return (lonx >= left && lonx <= right);
    }

    /**
     * Returns true if, on every checked row with at least two points, the
     * longitude one increment past the last value comes back around (360
     * degrees) to the first value.
     *
     */
    private boolean doesGridWrapOnX(NcArrayLonLatReduced nca) {
        final NcAxis yAxis = nca.getYAxis();
        final int numYs = yAxis.getLength();
        final int lastY = numYs - 1;
        final double yValues[] = yAxis.getValues();

        // grid wraps on x only if each checked latitude wraps
        for (int jj = 0; jj < lastY; ++jj) {
            // Stops before lastY, so the last row is never checked. Rows with fewer than two
            // points cannot make the result false. E.g. 0, 90, 180, 270 gives dx 90 and xNext 0,
            // which equals the first value, so that row wraps.
            final NcAxis xAxis = nca.getXAxis(jj);
            final int numXs = xAxis.getLength();
            if (numXs >= 2) {
                final int lastX = numXs - 1;
                final double[] xValues = xAxis.getValues();
                // last one minus next to last is interval between them
                final double dx = xValues[lastX] - xValues[lastX - 1];
                final double xNext = xValues[lastX] + dx - 360.0;
                if (Math.abs(xNext - xValues[0]) > SMALL_VALUE) {
                    return false;
                }
            }
        }

        // Also reached when no row was checked, e.g. with a single row.
        return true;
    }
}
