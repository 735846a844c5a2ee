/*
 * Resamples a two-dimensional array, with longitude on x and a vertical coordinate on y, onto the
 * output grid held in the inherited colXX_ and rowYY_ arrays. The inherited yAxisMethod_ sets how
 * levels are placed. INDEX uses level numbers; the other modes use level values converted by the
 * Converter from getVertConverter, and LOG10 further takes their base-10 logarithm. Both methods
 * call prepareOutputGrid, build per-row and per-column source indices with -1 for no match, and
 * then fill target through setValue. The nearest method uses cell bounds, while the interpolating
 * one uses level and longitude values and wraps longitude when the axis reports wraparound.
 */
package gov.nasa.giss.data.nc.gridder;

import gov.nasa.giss.data.nc.NcArray;
import gov.nasa.giss.data.nc.NcAxis;
import gov.nasa.giss.data.nc.array.NcArray2D;
import gov.nasa.giss.nc.gridder.NcGridderUtils;

import java.awt.Dimension;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ucar.units.Converter;

public class NcLonVertGridder extends NcLatVertGridder
{
	private static final Logger	LOGGER	= LoggerFactory.getLogger(NcLonVertGridder.class);

	public NcLonVertGridder()
	{
		this(100, 50);
	}

	public NcLonVertGridder(Dimension size)
	{
		this(size.width, size.height);
	}

	public NcLonVertGridder(int w, int h)
	{
		setSize(w, h);
		setBounds(0.0, 0.0, 1.0, 1.0);
	}



	@Override
	public void regridNoInterpolate(NcArray nca, double[] target)
	{
		prepareOutputGrid();

		NcArray2D nca2D = (NcArray2D) nca;

		Converter vertConverter = getVertConverter(nca2D);

		boolean hasBad = nca2D.hasBadValues();
		
		NcAxis xAxis = nca2D.getXAxis();
		NcAxis yAxis = nca2D.getYAxis();
		int numXs = xAxis.getValues().length;
		int numYs = yAxis.getValues().length;
		double[][] xBounds = xAxis.getBounds();
		double[][] yBounds = yAxis.getBounds();

		int[] srcRow = new int[gridHeight_];
		int[] srcCol = new int[gridWidth_];

		for (int j = 0; j < gridHeight_; j++)
		{
			srcRow[j] = -1;
			double top = 0.0;
			double bottom = 0.0;
			for (int jj = 0; jj < numYs; jj++)
			{
				// In INDEX mode level jj spans jj to jj+1, whatever its real bounds.
				if (yAxisMethod_ == NcVertAxisMethod.INDEX)
				{
					top = jj;
					bottom = jj+1;
				}
				else
				{
					top = yBounds[jj][0];
					bottom = yBounds[jj][1];
					// Unit conversion comes before any logarithm, so LOG10 works on converted
					// values.
					if (vertConverter != null)
					{
						top = vertConverter.convert(top);
						bottom = vertConverter.convert(bottom);
					}
					if (yAxisMethod_ == NcVertAxisMethod.LOG10)
					{
						// A non-positive bound only skips this level, so later levels are still
						// tried.
						if (top > 0.0)
						{
							top = Math.log10(top);
						}
						else
						{
							continue;	// Can't calculate logs
						}
						if (bottom > 0.0)
						{
							bottom = Math.log10(bottom);
						}
						else
						{
							continue;	// Can't calculate logs
						}
					}
				}

				// The match is half-open at the top bound, whichever way the axis runs. For
				// example, in INDEX mode the row value 2.0 fails level 2 but matches level 1 (top
				// 1, bottom 2).
				if (
				   (rowYY_[j] <= top && rowYY_[j] > bottom)
				   || (rowYY_[j] > top && rowYY_[j] <= bottom)
				)
				{
					srcRow[j] = jj;
					break;
				}
			}
		}

		for (int i = 0; i < gridWidth_; i++)
		{
			// Unlike the interpolating search, this adds or removes at most one turn, so a column
			// more than 360 away from every cell stays unmatched.
			double xx = colXX_[i];
			double xp360 = xx + 360;
			double xm360 = xx - 360;
			srcCol[i] = -1;

			for (int ii = 0; ii < numXs; ii++)
			{
				double b1 = xBounds[ii][0];
				double b2 = xBounds[ii][1];

				if (
				   (xx    >= b1 && xx    < b2)
				   || (xp360 >= b1 && xp360 < b2)
				   || (xm360 >= b1 && xm360 < b2)
				)
				{
					srcCol[i] = ii;
					break;
				}

			}
		}

		for (int i = 0; i < gridWidth_; i++)
		{
			if (srcCol[i] < 0)
			{
				// Columns without source data are filled with NaN
				for (int j = 0; j < gridHeight_; j++)
				{
					setValue(target, i, j, Double.NaN);
				}
				continue;
			}

			for (int j = 0; j < gridHeight_; j++)
			{
				// Unmatched rows inside a matched column are left unwritten, unlike unmatched
				// columns.
				if (srcRow[j] < 0) continue;

				double value = nca2D.valueAt(srcCol[i], srcRow[j]);
		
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

		Converter vertConverter = getVertConverter(nca2D);

		boolean hasBad = nca2D.hasBadValues();
		
		NcAxis xAxis = nca2D.getXAxis();
		NcAxis yAxis = nca2D.getYAxis();
		double[] xVals = xAxis.getValues();
		double[] yVals = yAxis.getValues();
		int numXs = xVals.length;
		int numYs = yVals.length;
		// A wraparound axis adds the pair that runs from the last longitude back to the first.
		int lastX = xAxis.isWraparound() ? numXs : numXs - 1;
		int lastY = numYs - 1;
		// At least two longitudes are needed to read the direction.
		boolean westToEast = xVals[1] > xVals[0];

		int[] srcRow = new int[gridHeight_];

		for (int j = 0; j < gridHeight_; j++)
		{
			srcRow[j] = -1;
			for (int jj = 0; jj < lastY; jj++)
			{
				double ythis;
				double ynext;
				if (yAxisMethod_ == NcVertAxisMethod.INDEX)
				{
					// In INDEX mode levels sit at cell centres jj+0.5, so rows below 0.5 or above
					// numYs-0.5 have no pair and stay -1.
					ythis = jj + 0.5;
					ynext = jj + 1.5;
				}
				else
				{
					ythis = yVals[jj];
					ynext = yVals[jj+1];
					if (vertConverter != null)
					{
						ythis = vertConverter.convert(ythis);
						ynext = vertConverter.convert(ynext);
					}
					if (yAxisMethod_ == NcVertAxisMethod.LOG10)
					{
						if (ythis > 0.0)
						{
							ythis = Math.log10(ythis);
						}
						else
						{
							continue;	// Can't calculate logs
						}
						if (ynext > 0.0)
						{
							ynext = Math.log10(ynext);
						}
						else
						{
							continue;	// Can't calculate logs
						}
					}
				}

				// Half-open pairs, except that the last pair also holds its last level.
				if (
				   (rowYY_[j] >= ythis && rowYY_[j] < ynext)
				   || (rowYY_[j] <= ythis && rowYY_[j] > ynext)
				   || (jj == lastY - 1 && rowYY_[j] == ynext)
				)
				{
					srcRow[j] = jj;
					break;
				}
			}
		}

		int[] srcCol = new int[gridWidth_];

		for (int i = 0; i < gridWidth_; i++)
		{
			srcCol[i] = -1;	// Default to NaN
			double lon = colXX_[i];

			// lon carries over between candidate pairs and is shifted by whole turns toward each
			// one, as in the longitude-time gridder.
			for (int ii = 0; ii < lastX; ii++)
			{
				double leftII  = xVals[ii];
				double rightII = (ii == numXs-1) ? (xVals[0] + (westToEast ? 360 : -360)) : xVals[ii+1];

				while (lon < leftII && lon < rightII) lon += 360;
				while (lon > leftII && lon > rightII) lon -= 360;

				if (
				   (lon  >= leftII && lon  <  rightII)
				   || (lon  <= leftII && lon  >  rightII)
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
			if (rowJ == -1) continue;
			
			double ythis;
			double ynext;
			// The matched pair's two levels are recomputed with the same transform the search
			// used, so yPct is measured in the same space as rowYY_.
			if (yAxisMethod_ == NcVertAxisMethod.INDEX)
			{
				ythis = rowJ + 0.5;
				ynext = rowJP1 + 0.5;
			}
			else
			{
				ythis = yVals[rowJ];
				ynext = yVals[rowJP1];
				if (vertConverter != null)
				{
					ythis = vertConverter.convert(ythis);
					ynext = vertConverter.convert(ynext);
				}
				if (yAxisMethod_ == NcVertAxisMethod.LOG10)
				{
					// No positivity check is needed here, because the search only accepts a pair
					// after both of its levels pass the log10 guard.
					ythis = Math.log10(ythis);
					ynext = Math.log10(ynext);
				}
			}

			// For example, in INDEX mode a rowYY_ of 1.25 matches jj=0 (0.5..1.5) and gives yPct
			// 0.75.
			double yPct = (rowYY_[j] - ythis) / (ynext - ythis);

			for (int i = 0; i < gridWidth_; i++)
			{
				int colI = srcCol[i];
				// Wraps to column 0 past the end, which is only reached through the wrap pair.
				int colIP1 = (colI+1)<numXs ? colI+1 : 0;
				if (colI == -1) continue;	// This is a naN

				//	Figure out left and right of the grid cell
				double leftLon = xVals[colI];
				double rightLon = xVals[colIP1];
				// The right edge is unwrapped one turn along the axis direction before xPct is
				// taken, so a wrap pair such as 270..0 becomes 270..360.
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
