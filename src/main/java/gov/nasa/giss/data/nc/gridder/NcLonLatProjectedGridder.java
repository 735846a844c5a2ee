/*
 * Regrids a 2-D array whose axes are projected X/Y coordinates onto a regular longitude/latitude
 * output grid, in two passes. makeProjectedGrid first sets the projected bounds, narrowed for
 * small output areas. It then builds an intermediate grid the same pixel size as the output, with
 * projected cell centres in pcolXX_ and prowYY_. Each regrid method fills that grid from the
 * source, either from the containing cell or by bilinear interpolation between axis values.
 * transformProjectedGrid then maps every output lon/lat pixel centre into projected space and
 * copies the intermediate cell it lands in, relying on the fields set by makeProjectedGrid earlier
 * in the same call.
 */
package gov.nasa.giss.data.nc.gridder;

import gov.nasa.giss.data.nc.NcArray;
import gov.nasa.giss.data.nc.NcAxis;
import gov.nasa.giss.data.nc.array.NcArray2D;
import gov.nasa.giss.data.nc.array.NcArrayLonLatProjected;
import gov.nasa.giss.nc.gridder.NcGridderUtils;

import java.awt.Dimension;
import java.awt.geom.Point2D;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NcLonLatProjectedGridder
	extends NcAbstractLonLatGridder
{

	private static final Logger LOGGER = LoggerFactory.getLogger( NcLonLatProjectedGridder.class );

	/**
	 * Projected extent of the intermediate grid (left, top, right, bottom), taken from the array
	 * and possibly narrowed in makeProjectedGrid.
	 */
	private double lProjBound_;
	private double tProjBound_;
	private double rProjBound_;
	private double bProjBound_;
	/**
	 * Projected units per intermediate pixel; the Y step is negative when the top bound is
	 * numerically above the bottom one, so rows still run from top to bottom.
	 */
	private double projPerXPxl_;
	private double projPerYPxl_;
	/**
	 * Inverse scales, in intermediate pixels per projected unit, which transformProjectedGrid uses
	 * to turn a projected point into a cell index.
	 */
	private double xPxlPerProj_;
	private double yPxlPerProj_;
	/**
	 * Projected X of each intermediate column centre and projected Y of each row centre.
	 */
	private double[] pcolXX_;
	private double[] prowYY_;
	/**
	 * Intermediate grid size, copied from the output grid size on each makeProjectedGrid call.
	 */
	private int iigridWidth_;
	private int iigridHeight_;

	public NcLonLatProjectedGridder() { this( 100, 50 ); }
	public NcLonLatProjectedGridder( Dimension size ) { this( size.width, size.height ); }
	public NcLonLatProjectedGridder( int w, int h ) { super( w, h ); }

	@Override
	public void regridNoInterpolate( NcArray array, double[] target )
	{
		// The casts require the array to be both a 2-D array and a projected lon/lat array, or a
		// ClassCastException is thrown.
		NcArray2D nca = ( NcArray2D )array;
		double[] bgrid = makeProjectedGrid( ( NcArrayLonLatProjected )nca );

		boolean hasBad = nca.hasBadValues();
		NcAxis xAxis = nca.getXAxis();
		NcAxis yAxis = nca.getYAxis();
		int numXs = xAxis.getLength();
		int numYs = yAxis.getLength();
		double[][] xBounds = xAxis.getBounds();
		double[][] yBounds = yAxis.getBounds();

		int[] srcRow = new int[ iigridHeight_ ];
		int[] srcCol = new int[ iigridWidth_ ];
		// Each intermediate row takes the first source row whose bounds contain its centre, with
		// the bounds pair accepted in either order; -1 marks centres outside every cell.
		for ( int j = 0; j < iigridHeight_; j++ )
		{
			srcRow[ j ] = -1;
			for ( int jj = 0; jj < numYs; jj++ )
			{
				if ( ( prowYY_[ j ] <= yBounds[ jj ][ 0 ] && prowYY_[ j ] > yBounds[ jj ][ 1 ] ) ||
				     ( prowYY_[ j ] >= yBounds[ jj ][ 0 ] && prowYY_[ j ] < yBounds[ jj ][ 1 ] ) )
				{
					srcRow[ j ] = jj;
					break;
				}
			}
		}
		for ( int i = 0; i < iigridWidth_; i++ )
		{
			srcCol[ i ] = -1;
			for ( int ii = 0; ii < numXs; ii++ )
			{
				if ( ( pcolXX_[ i ] >= xBounds[ ii ][ 0 ] && pcolXX_[ i ] < xBounds[ ii ][ 1 ] ) ||
				     ( pcolXX_[ i ] < xBounds[ ii ][ 0 ] && pcolXX_[ i ] >= xBounds[ ii ][ 1 ] ) )
				{
					srcCol[ i ] = ii;
					break;
				}
			}
		}
		for ( int j = 0; j < iigridHeight_; j++ )
		{
			if ( srcRow[ j ] >= 0 )
			{
				for ( int i = 0; i < iigridWidth_; i++ )
				{
					if ( srcCol[ i ] < 0 ) continue;
					double value = nca.valueAt( srcCol[ i ], srcRow[ j ] );
					if ( hasBad )
					{
						// Missing or invalid source values become NaN, the same as cells that no
						// source reaches.
						if ( nca.isMissingOrInvalid( value ) ) value = Double.NaN;
					}
					NcGridderUtils.setValue( bgrid, i, j, value, iigridWidth_, iigridHeight_ );
				}
			}
		}

		// Conversion to lon/lat runs only after the whole intermediate grid is filled, because any
		// output pixel may read any intermediate cell.
		prepareOutputGrid();
		transformProjectedGrid( ( NcArrayLonLatProjected )nca, bgrid, target );
	}

	@Override
	public void regridInterpolate( NcArray array, double[] target )
	{
		NcArray2D nca = ( NcArray2D )array;
		double[] bgrid = makeProjectedGrid( ( NcArrayLonLatProjected )nca );

		boolean hasBad = nca.hasBadValues();
		NcAxis xAxis = nca.getXAxis();
		NcAxis yAxis = nca.getYAxis();
		double[] xValues = xAxis.getValues();
		double[] yValues = yAxis.getValues();
		double[][] xBounds = xAxis.getBounds();
		double[][] yBounds = yAxis.getBounds();
		int numYs = yValues.length;
		int numXs = xValues.length;
		int lastY = numYs - 1;
		int lastX = numXs - 1;

		int[] srcRow = new int[ iigridHeight_ ];
		for ( int j = 0; j < iigridHeight_; j++ )
		{
			srcRow[ j ] = -1;
			// Rows are placed between consecutive axis values rather than within cell bounds, so
			// only centres between the first and last value get a row; srcRow[j] is one corner row
			// and srcRow[j]+1 the other.
			for ( int jj = 0; jj < lastY; jj++ )
			{
				if ( ( prowYY_[ j ] >= yValues[ jj ] && prowYY_[ j ] < yValues[ jj + 1 ] ) ||
				     ( prowYY_[ j ] <= yValues[ jj ] && prowYY_[ j ] > yValues[ jj + 1 ] ) )
				{
					srcRow[ j ] = jj;
					break;
				}
			}
		}
		int[] srcCol = new int[ iigridWidth_ ];
		for ( int i = 0; i < iigridWidth_; i++ )
		{
			srcCol[ i ] = -1;
			for ( int ii = 0; ii < lastX; ii++	)
			{
				if ( ( pcolXX_[ i ] >= xValues[ ii ] && pcolXX_[ i ] < xValues[ ii + 1 ] ) ||
				     ( pcolXX_[ i ] <= xValues[ ii ] && pcolXX_[ i ] > xValues[ ii + 1 ] ) )
				{
					srcCol[ i ] = ii;
					break;
				}
			}
		}
		for ( int j = 0; j < iigridHeight_; j++ )
		{
			if ( srcRow[ j ] == -1  ) continue;
			// Fraction of the way from value srcRow to the next, e.g. values 10 and 20 with centre
			// 12.5 give 0.25.
			double yPct = ( prowYY_[ j ] - yValues[ srcRow[ j ] ] ) / ( yValues[ srcRow[ j ] + 1 ] - yValues[ srcRow[ j ] ] );

			for ( int i = 0; i < iigridWidth_; i++ )
			{
				int leftCol = srcCol[ i ];
				if ( leftCol == -1 ) continue;
				int rightCol = ( leftCol + 1 ) < numXs ? leftCol + 1 : 0;
				double leftLon = xValues[ leftCol ];
				double rightLon = xValues[ rightCol ];
				double xPct = ( pcolXX_[ i ] - leftLon ) / ( rightLon - leftLon );
				double valTL = nca.valueAt( leftCol, srcRow[ j ] );
				double valTR = nca.valueAt( rightCol, srcRow[ j ] );
				double valBL = nca.valueAt( leftCol, srcRow[ j ] + 1 );
				double valBR = nca.valueAt( rightCol, srcRow[ j ] + 1 );
				if ( hasBad )
				{
					if ( nca.isMissingOrInvalid( valTL ) ) valTL = Double.NaN;
					if ( nca.isMissingOrInvalid( valTR ) ) valTR = Double.NaN;
					if ( nca.isMissingOrInvalid( valBL ) ) valBL = Double.NaN;
					if ( nca.isMissingOrInvalid( valBR ) ) valBR = Double.NaN;
				}
				double value = NcGridderUtils.bilinearInterpolate( xPct, yPct, valTL, valTR, valBL, valBR );
				NcGridderUtils.setValue( bgrid, i, j, value, iigridWidth_, iigridHeight_ );
			}
		}

		prepareOutputGrid();
		transformProjectedGrid( ( NcArrayLonLatProjected )nca, bgrid, target );
	}

	private double[] makeProjectedGrid( NcArrayLonLatProjected nca )
	{
		double[] bounds = nca.getBounds();
		lProjBound_ = bounds[ 0 ];
		tProjBound_ = bounds[ 1 ];
		rProjBound_ = bounds[ 2 ];
		bProjBound_ = bounds[ 3 ];

		// Trim projection bounds for small lat/lon area
		double outWW = rBound_ - lBound_;
		double outHH = tBound_ - bBound_;
		// Only when the output spans 45 degrees of longitude or less is the projected extent
		// narrowed to what the output can reach; each side only ever moves inward.
		if ( outWW <= 45 )
		{
			Point2D.Double tlPt = nca.transformLL2XY( lBound_, tBound_ );
			Point2D.Double mlPt = nca.transformLL2XY( lBound_, 0.5 * ( tBound_ + bBound_ ) );
			Point2D.Double blPt = nca.transformLL2XY( lBound_, bBound_ );
			// The left meridian is sampled at top, middle and bottom latitude because it can curve
			// in projected space; the smallest X keeps the whole edge inside.
			double leftLonX = Math.min( Math.min( tlPt.x, mlPt.x ), blPt.x );
			if ( leftLonX > lProjBound_ ) lProjBound_ = leftLonX;

			Point2D.Double trPt = nca.transformLL2XY( rBound_, tBound_ );
			Point2D.Double mrPt = nca.transformLL2XY( rBound_, 0.5 * ( tBound_ + bBound_ ) );
			Point2D.Double brPt = nca.transformLL2XY( rBound_, bBound_ );
			double rightLonX = Math.max( Math.max( trPt.x, mrPt.x ), brPt.x );
			if ( rightLonX < rProjBound_ ) rProjBound_ = rightLonX;

			Point2D.Double tmPt = nca.transformLL2XY( 0.5 * ( lBound_ + rBound_ ), tBound_ );
			double topLatY = Math.max( Math.max( tlPt.y, tmPt.y ), trPt.y );
			// The top edge's largest Y lowers whichever projected bound is numerically larger, so
			// the trim works whether projected Y rises or falls toward the array's top.
			if ( topLatY < tProjBound_ && tProjBound_ > bProjBound_ )
			{
				tProjBound_ = topLatY;
			}
			else if ( topLatY < bProjBound_ && bProjBound_ > tProjBound_ )
			{
				bProjBound_ = topLatY;
			}
			Point2D.Double bmPt = nca.transformLL2XY( 0.5 * ( lBound_ + rBound_ ), bBound_ );
			// The bottom edge's smallest Y likewise raises whichever bound is numerically smaller.
			double bottomLatY = Math.min( Math.min( blPt.y, bmPt.y ), brPt.y );
			if ( bottomLatY > bProjBound_ && bProjBound_ < tProjBound_ )
			{
				bProjBound_ = bottomLatY;
			}
			else if ( bottomLatY > tProjBound_ && tProjBound_ < bProjBound_ )
			{
				tProjBound_ = bottomLatY;
			}
		}

		// make grid cell values
		iigridWidth_ = gridWidth_;
		iigridHeight_ = gridHeight_;

		int iisize = iigridWidth_ * iigridHeight_;
		// Cells that no regrid pass writes stay NaN.
		double[] bgrid = new double[ iisize ];
		for ( int i = 0; i < iisize; i++ )
		{
			bgrid[ i ] = Double.NaN;
		}

		pcolXX_ = new double[ iigridWidth_ ];
		prowYY_ = new double[ iigridHeight_ ];

		// Example: left 0, right 200, top 100, bottom 0 on a 100 by 50 grid give 2 units per
		// column and -2 per row, so column 0 centres at X 1 and row 0 at Y 99.
		projPerXPxl_ = ( rProjBound_ - lProjBound_ ) / iigridWidth_;
		projPerYPxl_ = ( bProjBound_ - tProjBound_ ) / iigridHeight_;

		for ( int i = 0; i < iigridWidth_; i++ )
		{
			pcolXX_[ i ] = lProjBound_ + ( i + 0.5 ) * projPerXPxl_;
		}
		for ( int j = 0; j < iigridHeight_; j++ )
		{
			prowYY_[ j ] = tProjBound_ + ( j + 0.5 ) * projPerYPxl_;
		}

		// With the same numbers these are 0.5 and -0.5.
		xPxlPerProj_ = iigridWidth_ / ( rProjBound_ - lProjBound_ );
		yPxlPerProj_ = iigridHeight_ / ( bProjBound_ - tProjBound_ );

	return bgrid;
	}
	private void transformProjectedGrid( NcArrayLonLatProjected anca, double[] fromArray, double[] toArray )
	{
		// Walks output pixel centres using the output grid's own bounds and degree steps; output
		// cells whose point has no projection or falls outside the intermediate grid keep whatever
		// target already held.
		for ( int row = 0; row < gridHeight_; row++ )
		{
			double rowLat = tBound_ + ( row + 0.5 ) * yDegPerPxl_;
			for ( int col = 0; col < gridWidth_; col++ )
			{
				double colLon = lBound_ + ( col + 0.5 ) * xDegPerPxl_;
				Point2D.Double fromXY = anca.transformLL2XY( colLon, rowLat );
				if ( fromXY == null ) continue;
				// Truncating the scaled offset picks the containing cell: with the numbers above,
				// point X 3, Y 99 gives column 1.5 to 1 and row 0.5 to 0.
				double altCol = ( fromXY.x - lProjBound_ ) * xPxlPerProj_;
				double altRow = ( fromXY.y - tProjBound_ ) * yPxlPerProj_;
				if ( altRow < 0 || altRow >= iigridHeight_ ) continue;
				if ( altCol < 0 || altCol >= iigridWidth_ ) continue;
				// Both grids are row-major, so the index is row times width plus column.
				int fromIndex = (int)altRow * iigridWidth_ + (int)altCol;
				int toIndex = row * gridWidth_ + col;
				toArray[ toIndex ] = fromArray[ fromIndex ];
			}
		}
	}

}
