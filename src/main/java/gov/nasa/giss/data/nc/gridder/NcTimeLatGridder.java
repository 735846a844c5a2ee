/*
 * Bilinearly resamples a two-dimensional array onto the output grid held in the inherited colXX_
 * and rowYY_ arrays; x does not wrap and y may run either way. Output rows just past the
 * larger-valued and smaller-valued ends of y are still filled. They are flagged with sentinel row
 * indices and take their values from that end row alone, out to a fixed distance beyond the end
 * cell's outer bound. Only the interpolating method is defined here.
 */
package gov.nasa.giss.data.nc.gridder;

import gov.nasa.giss.data.nc.NcArray;
import gov.nasa.giss.data.nc.NcAxis;
import gov.nasa.giss.data.nc.array.NcArray2D;
import gov.nasa.giss.nc.gridder.NcGridderUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NcTimeLatGridder extends NcXYGridder
{
	private static final Logger	LOGGER	= LoggerFactory.getLogger(NcTimeLatGridder.class);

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
		double[][] yBounds = yAxis.getBounds();
		int numXs = xVals.length;
		int numYs = yVals.length;
		int lastX = numXs - 1;
		int lastY = numYs - 1;
		// Needs at least two y values; "north" is whichever end holds the larger value.
		boolean northToSouth = yVals[0] > yVals[1];
		int northY = northToSouth ? 0 : lastY;
		int southY = northToSouth ? lastY : 0;
		double northYVal = yVals[northY];
		double southYVal = yVals[southY];
		// Outer edges are the first cell's first bound and the last cell's second bound, assigned
		// to north or south by the axis direction.
		double northEdge = northToSouth ? yBounds[0][0] : yBounds[lastY][1];
		double southEdge = northToSouth ? yBounds[lastY][1] : yBounds[0][0];

		// Extend 7/4 of the way from the polar cell center toward its outer edge
		double npExtend = northYVal + ((northEdge - northYVal) * 1.75);	// North Pole
		// For example, a centre of 88 with edge 90 gives npExtend = 88 + 2*1.75 = 91.5, and a
		// centre of -88 with edge -90 gives spExtend = -91.5.
		double spExtend = southYVal + ((southEdge - southYVal) * 1.75);	// South Pole

		int[] srcCol = new int[gridWidth_];
		int[] srcRow = new int[gridHeight_];	// -1 = NaN; -9000 flags North Pole, -8000 South Pole

		for (int j = 0; j < gridHeight_; j++)
		{
			srcRow[j] = -1;
			// The north test runs first and both run before the pair search, so a row exactly at
			// an end value gets the sentinel rather than a pair.
			if (rowYY_[j] >= northYVal && rowYY_[j] <= npExtend)
			{
				srcRow[j] = -9000;	// North
				continue;
			}
			if (rowYY_[j] <= southYVal && rowYY_[j] >= spExtend)
			{
				srcRow[j] = -8000;	// South
				continue;
			}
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
			srcCol[i] = -1;
			// No wrap: columns before the first or after the last x value stay -1 and are not
			// written.
			for (int ii = 0; ii < numXs - 1; ii++)
			{
				if (
				   (colXX_[i] >= xVals[ii] && colXX_[i] < xVals[ii+1])
				   || (colXX_[i] <= xVals[ii] && colXX_[i] > xVals[ii+1])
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
			double yPct;
			if (rowJ >= 0)
			{
				yPct = (rowYY_[j] - yVals[rowJ]) / (yVals[rowJP1] - yVals[rowJ]);
			}
			else if (rowJ == -9000)
			{
				// Sentinel rows never read rowJP1; their vertical fraction is fixed instead.
				yPct = 0.5;
			}
			else if (rowJ == -8000)
			{
				yPct = 0.5;
			}
			else continue;	// nan

			for (int i = 0; i < gridWidth_; i++)
			{
				int colI = srcCol[i];
				int colIP1 = srcCol[i] + 1;
				if (colI == -1) continue;	// This is naN, horizontally
				// For example, x values 10 and 20 with colXX_ 12.5 give xPct 0.25.
				double xPct = (colXX_[i] - xVals[colI]) / (xVals[colIP1] - xVals[colI]);

				double valTL;
				double valTR;
				double valBL;
				double valBR;
				
				if (rowJ >= 0)
				{
					valTL = nca2D.valueAt(colI, rowJ);
					valTR = nca2D.valueAt(colIP1, rowJ);
					valBL = nca2D.valueAt(colI, rowJP1);
					valBR = nca2D.valueAt(colIP1, rowJP1);
				}
				else if (rowJ == -9000)
				{
					// North
					valTL = nca2D.valueAt(colI, northY);
					valTR = nca2D.valueAt(colIP1, northY);
					// Top and bottom corners repeat the same end-row values, so only xPct varies
					// the result along that row.
					valBL = valTL;
					valBR = valTR;
				}
				else if (rowJ == -8000)
				{
					// South
					valTL = nca2D.valueAt(colI, southY);
					valTR = nca2D.valueAt(colIP1, southY);
					valBL = valTL;
					valBR = valTR;
				}
				else continue;	// nan
		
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
