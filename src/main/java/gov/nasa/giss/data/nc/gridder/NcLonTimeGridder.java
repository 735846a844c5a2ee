/*
 * Resamples a two-dimensional array, with longitude on x and a non-wrapping coordinate on y, onto
 * the output grid held in the inherited colXX_ and rowYY_ arrays, and writes each cell into the
 * caller's target through setValue. Both methods call prepareOutputGrid first. Each then maps
 * every output row and every output column to a source index once, using -1 for no source, and
 * only after that fills cells, so the search runs once per axis instead of once per cell.
 * Longitudes are matched modulo 360, so output columns may lie outside the source's own range.
 */
package gov.nasa.giss.data.nc.gridder;

import gov.nasa.giss.data.nc.NcArray;
import gov.nasa.giss.data.nc.NcAxis;
import gov.nasa.giss.data.nc.array.NcArray2D;
import gov.nasa.giss.nc.gridder.NcGridderUtils;

import java.awt.Dimension;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NcLonTimeGridder extends NcXYGridder
{
	private static final Logger	LOGGER	= LoggerFactory.getLogger(NcLonTimeGridder.class);

	public NcLonTimeGridder()
	{
		this(100, 50);
	}

	public NcLonTimeGridder(Dimension size)
	{
		this(size.width, size.height);
	}

	public NcLonTimeGridder(int w, int h)
	{
		setSize(w, h);
		setBounds(0.0, 0.0, 1.0, 1.0);
	}



	@Override
	public void regridNoInterpolate(NcArray nca, double[] target)
	{
		// Runs before the inherited coordinate arrays are read, as in every regrid method here.
		prepareOutputGrid();

		NcArray2D nca2D = (NcArray2D) nca;

		boolean hasBad = nca2D.hasBadValues();
		
		NcAxis xAxis = nca2D.getXAxis();
		NcAxis yAxis = nca2D.getYAxis();
		int numXs = nca2D.getWidth();
		int numYs = nca2D.getHeight();
		double[][] xBounds = xAxis.getBounds();
		double[][] yBounds = yAxis.getBounds();

		int[] srcRow = new int[gridHeight_];
		int[] srcCol = new int[gridWidth_];

		// An output row takes the first source cell whose bounds hold it, half-open at the first
		// bound, with the axis running either way; a row outside every cell keeps -1 and is not
		// written.
		for (int j = 0; j < gridHeight_; j++)
		{
			srcRow[j] = -1;
			for (int jj = 0; jj < numYs; jj++)
			{
				if (
				   (rowYY_[j] >= yBounds[jj][0] && rowYY_[j] < yBounds[jj][1])
				   || (rowYY_[j] < yBounds[jj][0] && rowYY_[j] >= yBounds[jj][1])
				)
				{
					srcRow[j] = jj;
					break;
				}
			}
		}

		// lon is not reset between source cells, and each test shifts it by whole turns toward
		// that cell. For example, -60 tested against cells spanning 0..360 reaches 300 once the
		// cell 270..360 is tried, and matches there.
		for (int i = 0; i < gridWidth_; i++)
		{
			srcCol[i] = -1;
			double lon = colXX_[i];

			for (int ii = 0; ii < numXs; ii++)
			{
				double leftII  = xBounds[ii][0];
				double rightII = xBounds[ii][1];

				while (lon < leftII && lon < rightII) lon += 360;
				while (lon > leftII && lon > rightII) lon -= 360;

				if (
				   (lon >= leftII && lon < rightII)
				   || (lon < leftII  && lon >= rightII)
				)
				{
					srcCol[i] = ii;
					break;
				}

			}
		}

		for (int j = 0; j < gridHeight_; j++)
		{
			// Unmatched rows and columns are skipped, so those target cells are not written by
			// this call.
			if (srcRow[j] < 0) continue;

			for (int i = 0; i < gridWidth_; i++)
			{
				if (srcCol[i] < 0) continue;

				double value = nca2D.valueAt(srcCol[i], srcRow[j]);
		
				// Missing or invalid source values become NaN; the check is skipped outright when
				// the array reports no bad values.
				if (hasBad)
				{
						if (nca2D.isMissingOrInvalid(value)) value = Double.NaN;
				}

				setValue(target, i, j, value);
			}
		}
	}



	@Override
	public void regridInterpolate(NcArray nca, double[] target)
	{
		prepareOutputGrid();

		NcArray2D nca2D = (NcArray2D) nca;

		boolean hasBad = nca2D.hasBadValues();
		
		NcAxis xAxis = nca2D.getXAxis();
		NcAxis yAxis = nca2D.getYAxis();
		double[] xVals = xAxis.getValues();
		double[] yVals = yAxis.getValues();
		int numXs = xVals.length;
		int numYs = yVals.length;
		// A wraparound axis also pairs the last longitude with the first, which gives numXs pairs
		// instead of numXs-1.
		int lastX = xAxis.isWraparound() ? numXs : numXs - 1;
		int lastY = numYs - 1;
		// Direction is read from the first two longitudes, so at least two are needed.
		boolean westToEast = xVals[1] > xVals[0];

		int[] srcCol = new int[gridWidth_];
		int[] srcRow = new int[gridHeight_];

		for (int j = 0; j < gridHeight_; j++)
		{
			srcRow[j] = -1;
			// Rows are matched against pairs of adjacent coordinate values rather than cell
			// bounds, so rows beyond the first or last value stay -1.
			for (int jj = 0; jj < lastY; jj++)
			{
				if (
				   (rowYY_[j] >= yVals[jj] && rowYY_[j] < yVals[jj+1])
				   || (rowYY_[j] <= yVals[jj] && rowYY_[j] > yVals[jj+1])
				)
				{
					srcRow[j] = jj;
					break;
				}
			}
		}

		for (int i = 0; i < gridWidth_; i++)
		{
			srcCol[i] = -1;	// Default to NaN
			double lon = colXX_[i];

			for (int ii = 0; ii < lastX; ii++)
			{
				double leftII  = xVals[ii];
				// For the wrap pair the first longitude moves one turn along the axis direction:
				// values 0, 90, 180, 270 running east give a last pair of 270..360.
				double rightII = (ii == numXs-1) ? (xVals[0] + (westToEast ? 360 : -360)) : xVals[ii+1];

				while (lon < leftII && lon < rightII) lon += 360;
				while (lon > leftII && lon > rightII) lon -= 360;

				if (
				   (lon >= leftII && lon < rightII)
				   || (lon <= leftII  && lon > rightII)
				)
				{
					srcCol[i] = ii;
					break;
				}

			}
		}

		for (int j = 0; j < gridHeight_; j++)
		{
			int rowJ = srcRow[j];
			int rowJP1 = srcRow[j] + 1;
			if (rowJ < 0) continue;

			// rowJP1 always exists, because rows were matched only against pairs.
			double yPct = (rowYY_[j] - yVals[rowJ]) / (yVals[rowJP1] - yVals[rowJ]);

			for (int i = 0; i < gridWidth_; i++)
			{
				int colI = srcCol[i];
				// Wraps to column 0 past the end, which only happens for the wrap pair.
				int colIP1 = (colI+1)<numXs ? colI+1 : 0;
				if (colI == -1) continue;	// This is a naN

				//	Figure out left and right of the grid cell
				double leftLon = xVals[colI];
				double rightLon = xVals[colIP1];
				// Unwraps the right edge one turn along the axis. In the example above, lon 300
				// gives leftLon 270 and rightLon 0+360, so xPct = 30/90 = 0.333.
				if (westToEast)
				{
					if (rightLon < leftLon) rightLon += 360;
				}
				else
				{
					if (rightLon > leftLon) rightLon -= 360;
				}

				//	And now interpolate between them...
				double lon = colXX_[i];

				while (lon < leftLon  && lon < rightLon) lon += 360;
				while (lon > leftLon  && lon > rightLon) lon -= 360;
				double xPct = (lon - leftLon) / (rightLon - leftLon);

				double valTL = nca2D.valueAt(colI, rowJ);
				double valTR = nca2D.valueAt(colIP1, rowJ);
				double valBL = nca2D.valueAt(colI, rowJP1);
				double valBR = nca2D.valueAt(colIP1, rowJP1);
		
				if (hasBad)
				{
					if (nca2D.isMissingOrInvalid(valTL)) valTL = Double.NaN;
					if (nca2D.isMissingOrInvalid(valTR)) valTR = Double.NaN;
					if (nca2D.isMissingOrInvalid(valBL)) valBL = Double.NaN;
					if (nca2D.isMissingOrInvalid(valBR)) valBR = Double.NaN;
				}

				double value = NcGridderUtils.bilinearInterpolate(xPct, yPct, valTL, valTR, valBL, valBR);
				setValue(target, i, j, value);
			}
		}
	}
}
