package gov.nasa.giss.data.nc.gridder;

import gov.nasa.giss.data.nc.NcArray;
import gov.nasa.giss.data.nc.NcAxis;
import gov.nasa.giss.data.nc.array.NcArray2D;
import gov.nasa.giss.nc.gridder.NcGridderUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
    This class will grid data on a latitude vs. time (or other non-geographic)
    axis.
*/
public class NcLatTimeGridder
    extends NcXYGridder
{
    private static final Logger LOGGER
        = LoggerFactory.getLogger(NcLatTimeGridder.class);

    // ==========================================================
    // ============================== Interpolation data grid ===
    // ==========================================================

    /**
        This will produce an interpolated data grid.
        @param nca The netCDF array data - must be a 2D array.
        @param target An array of doubles in the output data grid to be filled.
    */
    @Override
    public void regridInterpolate(NcArray nca, double[] target)
    {
        // Runs before any of the output grid fields below are read.
        prepareOutputGrid();

        // Any array that is not an NcArray2D fails here with ClassCastException.
        NcArray2D nca2D = (NcArray2D) nca;

        boolean hasBad = nca2D.hasBadValues();

        // X is latitude, mapped to output columns; Y is time or another axis, mapped to output
        // rows.
        NcAxis xAxis = nca2D.getXAxis();  // rowX
        NcAxis yAxis = nca2D.getYAxis();

        double[] xVals = xAxis.getValues();
        double[] yVals = yAxis.getValues();

        double[][] xBounds = xAxis.getBounds();

        int numXs = xVals.length;
        int numYs = yVals.length;

        int lastX = numXs - 1;
        int lastY = numYs - 1;

        // The region above to 90N and below 90S is undefined.  We do get pole
        // to pole by assuming a similar gradient to the top and bottom.  This
        // will work better if the end values are at the bounds, so that we can
        // interpolate between them and the pole.  But it will grab the outer
        // bounds if it has to.

        boolean northToSouth = (xVals[0] > xVals[1]);
        // Direction comes from the first two X values only, so at least two latitudes are needed.
        // northX is whichever end holds the larger value.
        int northX = northToSouth ? 0 : lastX;
        int southX = northToSouth ? lastX : 0;

        double northXVal = xVals[northX];
        double southXVal = xVals[southX];

        // Bounds pairs are taken as ordered like the values. The outer edge of the first cell is
        // [0][0] and of the last cell [lastX][1].
        double northEdge = northToSouth ? xBounds[0][0] : xBounds[lastX][1];
        double southEdge = northToSouth ? xBounds[lastX][1] : xBounds[0][0];

        // Reaches 1.75 times the centre-to-edge distance. A northmost centre of 88 with edge 90
        // gives 88 + 1.75*2 = 91.5; a southmost -88 with edge -90 gives -91.5.
        double npExtend = northXVal + 1.75 * (northEdge - northXVal);
        double spExtend = southXVal + 1.75 * (southEdge - southXVal);

        int[] srcCol = new int[gridWidth_];
        int[] srcRow = new int[gridHeight_];

        // Remember ALL values are DOUBLES!!!!

        // We iterate down the rows, then go along the columns to get the
        // left and right values required to interpolate across a row.

        for (int j = 0; j < gridHeight_; ++j)
        {
            // Map this row.
            srcRow[j] = -1;
            // The interval is half-open in either direction. A row exactly at the last Y value, or
            // outside the range, stays -1 and is never filled.
            for (int jj = 0; jj < lastY; ++jj)
                if (    (rowYY_[j] >= yVals[jj] && rowYY_[j] <  yVals[jj+1])
                     || (rowYY_[j] <= yVals[jj] && rowYY_[j] >  yVals[jj+1])  )
                {
                    // Set the source row index.
                    srcRow[j] = jj;
                    break;
                }
        }

        for (int i = 0; i < gridWidth_; ++i)
        {
            // Map this column.
            srcCol[i] = -1;

            // The polar tests come first, so a column exactly at an end latitude takes the polar
            // code rather than interpolating. -9000 and -8000 are codes distinct from -1, which
            // means unmapped.
            if (colXX_[i] >= northXVal && colXX_[i] <= npExtend)
                { srcCol[i] = -9000; continue; }

            if (colXX_[i] <= southXVal && colXX_[i] >= spExtend)
                { srcCol[i] = -8000; continue; }

            for (int ii = 0; ii < numXs - 1; ++ii)
            {
                if (    (colXX_[i] >= xVals[ii] && colXX_[i] < xVals[ii+1])
                     || (colXX_[i] <= xVals[ii] && colXX_[i] > xVals[ii+1])  )
                {
                    // Set the source column index.
                    srcCol[i] = ii;
                    break;
                }
            }
        }

        // Once the mapping is done, interpolate the values.

        for (int j = 0; j < gridHeight_; ++j)
        {
            // A mapped row index is always below lastY, so rowJP1 is a valid index.
            int rowJ   = srcRow[j];
            int rowJP1 = srcRow[j] + 1;

            // If this is not a valid row, we just move on.
            if (rowJ < 0)
                continue;

            // Interpolate this row along the yValue.
            double yPct = (rowYY_[j] - yVals[rowJ])
                        / (yVals[rowJP1] - yVals[rowJ]);

            for (int i = 0; i < gridWidth_; ++i)
            {
                int colI   = srcCol[i];
                int colIP1 = srcCol[i] + 1;

                double value;

                // The point may be beyond the northmost X value or the
                // southmost X value, in which case we use the top or
                // bottom value as the data value.  Hence, in addition to
                // the row and column indices, we look for special codes.

                double xPct, valTL, valTR, valBL, valBR;

                if (colI >= 0)
                {
                    // The fractional position between neighbours: X values 10 and 20 with a column
                    // at 12.5 give 0.25.
                    xPct = (colXX_[i] - xVals[colI]) / (xVals[colIP1] - xVals[colI]);

                    valTL = nca2D.valueAt(colI, rowJ);
                    valTR = nca2D.valueAt(colIP1, rowJ);
                    valBL = nca2D.valueAt(colI, rowJP1);
                    valBR = nca2D.valueAt(colIP1, rowJP1);
                }
                else if (colI == -9000)
                {
                    // Left and right samples are both the end column, so xPct does not change the
                    // result; only yPct does.
                    xPct = 0.5;

                    valTL = nca2D.valueAt(northX, rowJ);
                    valTR = valTL;
                    valBL = nca2D.valueAt(northX, rowJP1);
                    valBR = valBL;
                }
                else if (colI == -8000)
                {
                    xPct = 0.5;

                    valTL = nca2D.valueAt(southX, rowJ);
                    valTR = valTL;
                    valBL = nca2D.valueAt(southX, rowJP1);
                    valBR = valBL;
                }
                else
                    continue;

                // Bad corners are passed as NaN; how NaN corners combine is left to
                // bilinearInterpolate.
                if (hasBad)
                {
                    if (nca2D.isMissingOrInvalid(valTL)) valTL = Double.NaN;
                    if (nca2D.isMissingOrInvalid(valTR)) valTR = Double.NaN;
                    if (nca2D.isMissingOrInvalid(valBL)) valBL = Double.NaN;
                    if (nca2D.isMissingOrInvalid(valBR)) valBR = Double.NaN;
                }

                value = NcGridderUtils.bilinearInterpolate(xPct, yPct, valTL, valTR, valBL, valBR);

                // Unmapped rows and columns never reach setValue, so this method does not write
                // those target cells.
                setValue(target, i, j, value);
            }
        }
    }


}
