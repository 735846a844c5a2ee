/*
 * Regrids a 2-D array on longitude/latitude axes directly onto the output lon/lat grid, using the
 * output column longitudes in colXX_ and row latitudes in rowYY_. Each method calls
 * prepareOutputGrid first, maps every output row and column to a source index, then writes values
 * into target. Without interpolation a pixel takes the source cell whose bounds contain it. With
 * interpolation it is blended from the four surrounding source points, with wrap-around across the
 * last longitude and pole values averaged from the outermost latitude row when that row is close
 * to a pole. Longitudes are shifted by multiples of 360 to match each cell's range.
 */
package gov.nasa.giss.data.nc.gridder;

import gov.nasa.giss.data.nc.NcArray;
import gov.nasa.giss.data.nc.NcAxis;
import gov.nasa.giss.data.nc.array.NcArray2D;
import gov.nasa.giss.nc.gridder.NcGridderUtils;

import java.awt.Dimension;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NcLonLatRegularGridder
	extends NcAbstractLonLatGridder
{

	private static final Logger LOGGER = LoggerFactory.getLogger( NcLonLatRegularGridder.class );

	public NcLonLatRegularGridder() { this( 100, 50 ); }
	public NcLonLatRegularGridder( Dimension size ) { this( size.width, size.height ); }
	public NcLonLatRegularGridder( int w, int h ) { super( w, h ); }

	@Override
	public void regridNoInterpolate( NcArray array, double[] target )
	{
		prepareOutputGrid();
		NcArray2D nca = ( NcArray2D )array;
		boolean hasBad = nca.hasBadValues();

		NcAxis xAxis = nca.getXAxis();
		NcAxis yAxis = nca.getYAxis();
		int numXs = xAxis.getLength();
		int numYs = yAxis.getLength();

		double[][] xBounds = xAxis.getBounds();
		double[][] yBounds = yAxis.getBounds();

		int[] srcRow = new int[ gridHeight_ ];
		int[] srcCol = new int[ gridWidth_ ];
		// Latitude lookup accepts bounds in either order; a row left at -1 is never written, so
		// that part of target is untouched.
		for ( int j = 0; j < gridHeight_; j++ )
		{
			srcRow[ j ] = -1;
			for ( int jj = 0; jj < numYs; jj++ )
			{
				if ( ( rowYY_[ j ] >= yBounds[ jj ][ 0 ] && rowYY_[ j ] < yBounds[ jj ][ 1 ] ) ||
				       ( rowYY_[ j ] < yBounds[ jj ][ 0 ] && rowYY_[ j ] >= yBounds[ jj ][ 1 ] ) )
				{
					srcRow[ j ] = jj;
					break;
				}
			}
		}
		for ( int i = 0; i < gridWidth_; i++ )
		{
			srcCol[ i ] = -1;
			// lon is a local copy shifted by whole turns toward each cell's range, and the shift
			// carries over to later cells; e.g. -170 against bounds 185 to 195 becomes 190 and
			// matches.
			double lon = colXX_[ i ];
			for ( int ii = 0; ii < numXs; ii++ )
			{
				double leftII = xBounds[ ii ][ 0 ];
				double rightII = xBounds[ ii ][ 1 ];
				while ( ( lon < leftII ) && lon < rightII ) lon += 360;
				while ( ( lon > leftII ) && lon > rightII ) lon -= 360;
				if ( ( lon >= leftII && lon < rightII ) || ( lon < leftII && lon >= rightII ) )
				{
					srcCol[ i ] = ii;
					break;
				}
			}
		}
		for ( int j = 0; j < gridHeight_; j++ )
		{
			if ( srcRow[ j ] >= 0 )
			{
				for ( int i = 0; i < gridWidth_; i++ )
				{
					if ( srcCol[ i ] < 0 ) continue;
					double value = nca.valueAt( srcCol[ i ], srcRow[ j ] );
					if ( hasBad )
					{
						if ( nca.isMissingOrInvalid( value ) ) value = Double.NaN;
					}
					NcGridderUtils.setValue( target, i, j, value, gridWidth_, gridHeight_ );
				}
			}
		}

	}

	@Override
	public void regridInterpolate( NcArray array, double[] target )
	{
		prepareOutputGrid();
		NcArray2D nca = ( NcArray2D )array;
		boolean hasBad = nca.hasBadValues();

		NcAxis xAxis = nca.getXAxis();
		NcAxis yAxis = nca.getYAxis();
		double[] xVals = xAxis.getValues();
		double[] yVals = yAxis.getValues();
		double[][] yBounds = yAxis.getBounds();

		int numXs = xVals.length;
		int numYs = yVals.length;
		// A wrap-around axis adds one more interval, from the last longitude back to the first
		// shifted by a full turn.
		int lastX = xAxis.isWraparound() ? numXs : numXs - 1;
		int lastY = numYs - 1;

		// Direction comes from the first two values, so each axis needs at least two.
		boolean westToEast = xVals[ 1 ] > xVals[ 0 ];
		boolean northToSouth = yVals[ 0 ] > yVals[ 1 ];

		int northY = northToSouth ? 0 : lastY;
		int southY = northToSouth ? lastY : 0;

		double npValue = Double.NaN;
		double spValue = Double.NaN;
		boolean npAveraged = false;
		boolean spAveraged = false;
		double northYVal = yVals[ northY ];
		double southYVal = yVals[ southY ];
		// Outer edge of the outermost cell; with north-to-south rows that is the first bound of
		// row 0.
		double northEdge = northToSouth ? yBounds[ 0 ][ 0 ] : yBounds[ lastY ][ 1 ];
		double southEdge = northToSouth ? yBounds[ lastY ][ 1 ] : yBounds[ 0 ][ 0 ];
		// The outer row becomes a pole value only when the pole is nearer than 1.75 times the
		// half-cell from row centre to edge, e.g. centre 88.75 and edge 90 gives 1.25 < 2.1875; if
		// averaging throws, the flag stays false and no pole rows are marked.
		if ( ( 90 - northYVal ) < ( northEdge - northYVal ) * 1.75 )
		{
			try
			{
				npValue = nca.rowAverageOf( northY );
				npAveraged = true;
			}
			catch ( Exception e ) { npValue = Double.NaN; }
		}
		if ( ( southYVal - -90 ) < ( southYVal - southEdge ) * 1.75 )
		{
			try
			{
				spValue = nca.rowAverageOf( southY );
				spAveraged = true;
			}
			catch ( Exception e ) { spValue = Double.NaN; }
		}

		int[] srcRow = new int[ gridHeight_ ];
		int[] srcCol = new int[ gridWidth_ ];

		// -9000 and -8000 mark rows between the outermost latitude and the north or south pole
		for ( int j = 0; j < gridHeight_; j++ )
		{
			srcRow[ j ] = -1;
			// Output rows beyond the outermost latitude are marked only when that pole has a
			// value.
			if ( npAveraged && rowYY_[ j ] > yVals[ northY ] && rowYY_[ j ] <= 90 )
			{
				srcRow[ j ] = -9000;
				continue;
			}
			else if ( spAveraged && rowYY_[ j ] < yVals[ southY ] && rowYY_[ j ] >= -90 )
			{
				srcRow[ j ] = -8000;
				continue;
			}
			for ( int jj = 0; jj < lastY; jj++	)
			{
				if ( ( rowYY_[ j ] >= yVals[ jj ] && rowYY_[ j ] < yVals[ jj + 1 ] ) ||
				     ( rowYY_[ j ] <= yVals[ jj ] && rowYY_[ j ] > yVals[ jj + 1 ] ) )
				{
					srcRow[ j ] = jj;
					break;
				}
			}
			// The intervals are half-open, so a row exactly on the last value takes the last one.
			if ( srcRow[ j ] == -1 && rowYY_[ j ] == yVals[ lastY ] ) srcRow[ j ] = lastY - 1;
		}

		for ( int i = 0; i < gridWidth_; i++ )
		{
			srcCol[ i ] = -1;
			double lon = colXX_[ i ];
			for ( int ii = 0; ii < lastX; ii++ )
			{
				double leftII = xVals[ ii ];
				// For the extra wrap-around interval, the right end is the first longitude moved
				// one turn in the axis direction.
				double rightII = ( ii == numXs - 1 ) ?
						// wrap-around
						xVals[ 0 ] + ( westToEast ? 360 : -360 ) :
						xVals[ ii + 1 ];
				while ( ( lon < leftII ) && lon < rightII ) lon += 360;
				while ( ( lon > leftII ) && lon > rightII ) lon -= 360;
				if ( ( lon >= leftII && lon < rightII  ) || ( lon <= leftII && lon > rightII ) )
				{
					srcCol[ i ] = ii;
					break;
				}
			}
		}

		for ( int j = 0; j < gridHeight_; j++ )
		{
			double yPct;
			if ( srcRow[ j ] >= 0 )
			{
				// Fraction from value srcRow toward srcRow+1, e.g. values 10 and 20 with row 15
				// give 0.5.
				yPct = ( rowYY_[ j ] - yVals[ srcRow[ j ] ] ) /
						( yVals[ srcRow[ j ] + 1 ] - yVals[ srcRow[ j ] ] );
			}
			else if ( srcRow[ j ] == -9000 )
			{
				if ( !npAveraged ) continue;
				// 0 at latitude 90 and 1 at the outermost north row, e.g. row 89 with outermost 88
				// gives 0.5.
				yPct = ( rowYY_[ j ] - 90 ) / ( yVals[ northY ] - 90 );
			}
			else if ( srcRow[ j ] == -8000 )
			{
				if ( !spAveraged ) continue;
				// 0 at the outermost south row and 1 at -90, e.g. row -89 with outermost -88 gives
				// 0.5.
				yPct = ( rowYY_[ j ] - yVals[ southY ] ) / ( -90 - yVals[ southY ] );
			}
			else continue;

			for ( int i = 0; i < gridWidth_; i++ )
			{
				int colI = srcCol[ i ];
				// The next column wraps to 0 after the last, which serves the wrap-around
				// interval.
				int colIP1 = ( colI + 1 ) < numXs ? colI + 1 : 0;
				if ( colI < 0 ) continue;
				double leftLon = xVals[ colI ];
				double rightLon = xVals[ colIP1 ];
				// A wrapped right longitude is moved one turn so it lies beyond leftLon in the
				// axis direction.
				if ( westToEast )
				{
					if ( rightLon < leftLon ) rightLon += 360;
				}
				else { if ( rightLon > leftLon ) rightLon -= 360; }
				while ( colXX_[ i ] < leftLon && colXX_[ i ] < rightLon ) colXX_[ i ] += 360;
				while ( colXX_[ i ] > leftLon && colXX_[ i ] > rightLon ) colXX_[ i ] -= 360;
				// The shifts above are stored back into colXX_ itself; e.g. left 357.5, right 2.5
				// moved to 362.5, column 1 moved to 361 gives xPct 0.7.
				double xPct = ( colXX_[ i ] - leftLon ) / ( rightLon - leftLon );
				double valTL;
				double valTR;
				double valBL;
				double valBR;
				if ( srcRow[ j ] >= 0 )
				{
					valTL = nca.valueAt( colI, srcRow[ j ] );
					valTR = nca.valueAt( colIP1, srcRow[ j ] );
					valBL = nca.valueAt( colI, srcRow[ j ] + 1 );
					valBR = nca.valueAt( colIP1, srcRow[ j ] + 1 );
				}
				else if ( srcRow[ j ] == -9000 )
				{
					// yPct is 0 at the pole, so the pole value is on top whatever the row order.
					valTL = npValue; valTR = npValue;
					valBL = nca.valueAt( colI, northY ); valBR = nca.valueAt( colIP1, northY );
				}
				else if ( srcRow[ j ] == -8000 )
				{
					// yPct is 1 at the pole, so the pole value is at the bottom.
					valTL = nca.valueAt( colI, southY ); valTR = nca.valueAt( colIP1, southY );
					valBL = spValue; valBR = spValue;
				}
				else continue;
				if ( hasBad )
				{
					if ( nca.isMissingOrInvalid( valTL ) ) valTL = Double.NaN;
					if ( nca.isMissingOrInvalid( valTR ) ) valTR = Double.NaN;
					if ( nca.isMissingOrInvalid( valBL ) ) valBL = Double.NaN;
					if ( nca.isMissingOrInvalid( valBR ) ) valBR = Double.NaN;
				}
				// Pole rows use the same blend, with the pole value on both corners of the pole
				// side.
				double value = NcGridderUtils.bilinearInterpolate( xPct, yPct, valTL, valTR, valBL, valBR );
				NcGridderUtils.setValue( target, i, j, value, gridWidth_, gridHeight_ );
			}
		}

	}

}
