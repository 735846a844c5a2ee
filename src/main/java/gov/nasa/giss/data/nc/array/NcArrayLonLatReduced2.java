package gov.nasa.giss.data.nc.array;

import gov.nasa.giss.data.nc.NcArray;
import gov.nasa.giss.data.nc.NcAxis;
import gov.nasa.giss.data.nc.NcAxisType;
import gov.nasa.giss.data.nc.NcDataset;
import gov.nasa.giss.data.nc.NcDimension;
import gov.nasa.giss.data.nc.NcException;
import gov.nasa.giss.data.nc.NcVariable;
import gov.nasa.giss.data.nc.gridder.NcAbstractGridder;
import gov.nasa.giss.data.nc.gridder.NcLonLatReduced2Gridder;
import gov.nasa.giss.math.GeometryUtilities;
import gov.nasa.giss.math.PointLL;
import gov.nasa.giss.text.PrintfFormat;

import java.awt.Point;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ucar.ma2.Array;
import ucar.ma2.ArrayByte;
import ucar.ma2.ArrayInt;
import ucar.ma2.ArrayShort;
import ucar.ma2.Index;
import ucar.nc2.Attribute;
import ucar.nc2.Dimension;
import ucar.nc2.dataset.CoordinateAxis;
import ucar.nc2.dataset.CoordinateAxis2D;
import ucar.nc2.dataset.CoordinateSystem;
import ucar.nc2.dataset.VariableDS;

/**
* Reduced form where a 2D lon/lat grid is compressed into a single
* dimension.  The two coordinate variables are 2D variables lon2d[x,y]
* and lat2d[x,y].  The reduced dimension has a coordinate variable whose
* "compress" attribute names the two dimensions of the lon/lat variables;
* its values are the flattened [x,y] indices of the points present.
*/
public class NcArrayLonLatReduced2
extends NcArray
{
	private static final Logger LOGGER = LoggerFactory.getLogger(NcArrayLonLatReduced2.class);

	private static final PrintfFormat PFORMAT_3DEG = new PrintfFormat("%.3f\u00B0");

	/** Conversion factors between degrees and radians */
	private static final double RAD_PER_DEG = Math.PI/180;
	private static final double DEG_PER_RAD = 180/Math.PI;

	// **** INTERNAL RECORDS ****

	/** Coordinate Variable for dim on reducing array */
	private VariableDS dimVar_;

	private CoordinateAxis lonVar_;
	private CoordinateAxis latVar_;
	protected NcAxis xAxis_;  // Same as lonVar_
	protected NcAxis yAxis_;  // Same as latVar_

	/** The contents of the lon and lat variables (not reduced). */
	private Array lonArray_, latArray_;
	private Index lonIndex_, latIndex_;

	// Whether or not file bounds variables are present
	private boolean hasBounds_;

	private VariableDS lonBoundsVar_;
	private VariableDS latBoundsVar_;
	private Array lonBoundsArray_, latBoundsArray_;
	private Index lonBoundsIndex_, latBoundsIndex_;

	/** Position of the corner dimension (of size 4) in the bounds
	* variables: 0 or 2.  Absent usable bounds variables, it is -1.
	*/
	private int bdsCornerDimNum_ = -1;
	
	/**
	 * Remains -1 until the compressed coordinate variable has been read.
	 */
	private int numReducePts_ = -1;  // number of pts on reduced array
	private int numXs_;  // first dimension of lon/lat variables
	private int numYs_;  // second dimension of lon/lat variables

	/** Index of the dimension in the NETCDF array that is to be reduced.
	* Takes value 0-rank_.
	*/
	private int reduceDimIndex_ = -1;


	/** Indices[x][y] gives 1D output point.  Point is -1 where no point exists. */
	private int[][] expandIndices_;

	/** True when the arrays read from the lon/lat variables have one
	* more dimension than the variables themselves.
	*/
	private boolean rankMismatch_;



	public NcArrayLonLatReduced2(NcDataset dataset, String varname)
	throws NcException
	{
		super(dataset, varname);
		initMe();
	}
	public NcArrayLonLatReduced2(NcVariable ncvar)
	throws NcException
	{
		super(ncvar);
		initMe();
	}

	/** This completes the init of the NcArrayLonLatReduced2 object
	* after it's been created.
	*/
	private void initMe()
	{
		// Only the first coordinate system is used.
		List l = njvarDS_.getCoordinateSystems();
		if (l == null || l.size() < 1) throw new RuntimeException(
			"No coordinate systems");
		
		// Grab the coordinate axes.  NJC Warning: The coordinate axes values 
		// MAY be implicit, so do not assume the returned objects CONTAIN the 
		// data.
		CoordinateSystem cs = (CoordinateSystem)l.get(0);
		if (cs == null) throw new RuntimeException("No coordinate system");
		lonVar_ = cs.getLonAxis();
		latVar_ = cs.getLatAxis();
		if (lonVar_ == null || latVar_ == null) throw new RuntimeException(
			"No coordinate system");

		// These MUST be 2D variables
		if (!(lonVar_ instanceof CoordinateAxis2D)) 
			throw new NcException("Lon axis not 2D");
		if (!(latVar_ instanceof CoordinateAxis2D))
			throw new NcException("Lat axis not 2D");
		
		// Grab their shapes
		int[] lonshape = lonVar_.getShape();
		int[] latshape = latVar_.getShape();

		// Make sure they have the SAME 2D shape (lon, lat).  We assume lon
		// is X, lat is Y.
		if (lonshape.length != 2) throw new NcException("Bad lon axis shape");
		if (latshape.length != 2)  throw new NcException("Bad lat axis shape");

		// Make sure dimensions are consistent;  two dimensions of lon axis
		// =  two dimensions of lat axis, in the same order.
		Dimension dim11 = lonVar_.getDimension(0);
		Dimension dim12 = lonVar_.getDimension(1);
		Dimension dim21 = latVar_.getDimension(0);
		Dimension dim22 = latVar_.getDimension(1);
		// lon and lat must share both dimensions in the same order; the first is treated as X
		// (columns) and the second as Y (rows).
		if (!dim11.equals(dim21)) throw new NcException("Dimension mismatch");
		if (!dim12.equals(dim22)) throw new NcException("Dimension mismatch");

		// This is the original rank of the entire big array
		int rank = njvarDS_.getRank();

		// ************** FIND REDUCED DIMENSION **********************
		boolean found = false;
		for (int i=0; i<rank; ++i)
		{
			Dimension d = njvarDS_.getDimension(i);
			// dimVar_ keeps the last variable checked. After the break it is the coordinate
			// variable of the reduced dimension; without a match the exception below is thrown.
			dimVar_ = dataset_.getNjCoordinateVariable(d);
			if (dimVar_ == null) continue;
			Attribute compressA = dimVar_.findAttribute("compress");
			if (compressA == null) continue;
			String compress = compressA.getStringValue();
			String[] tokens = compress.split(" ");
			// "compress" must name exactly two dimensions separated by one space, in the same
			// order as the lon/lat variable dimensions.
			if (tokens.length != 2) continue;
			Dimension dd1 = dataset_.getNjDimension(tokens[0]);
			Dimension dd2 = dataset_.getNjDimension(tokens[1]);
			// If the dimensions of the lon/lat axis variables (dim11/dim12)
			// match those in 'compress'...
			if (dim11.equals(dd1) && dim12.equals(dd2))
			{
				reduceDimIndex_ = i;
				break;
			}
		}

		if (reduceDimIndex_ < 0) throw new RuntimeException(
			"Could not find reduction dimensions");


		// ************************ GET LONGITUDES
		// Grab actual lon/lat variable arrays.
		try {
			lonArray_ = lonVar_.read();
			lonIndex_ = lonArray_.getIndex();
			
			int vrank = lonVar_.getRank();
			int arank = lonArray_.getRank();
			int irank = lonIndex_.getRank();
			
			// Sanity check this rank thing
			if (vrank != arank && arank == vrank+1 && arank == irank) {
				rankMismatch_ = true;
			}
		} catch (Exception exc) {
			throw new NcException("Could not read lon axis array");
		}

		// ************************ GET LATITUDES
		try {
			latArray_ = latVar_.read();
			latIndex_ = latArray_.getIndex();		
		} catch (Exception exc) {
			throw new NcException("Could not read lat axis array");
		}
	
		// ********************* FIGURE OUT 2D DIMENSIONS OF LON/LAT VARIABLES
		// The variable's own shape: with a rank mismatch the array has an extra leading dimension.
		int[] shape = lonshape;
		numXs_ = shape[0];
		numYs_ = shape[1];
		xAxis_ = new NcAxis(NcAxisType.GEOX, dim11.getShortName(), numXs_);
		yAxis_ = new NcAxis(NcAxisType.GEOY, dim12.getShortName(), numYs_);


		// ******************** PREPARE EXPAND INDICES
		expandIndices_ = new int[numXs_][numYs_];
		for (int jj=0; jj<numYs_; ++jj) {
		for (int ii=0; ii<numXs_; ++ii) {
			expandIndices_[ii][jj] = -1;
		}}
		try {

			// List of [x,y] combos corresponding to N-points in reduced array
			Array dimArray = dimVar_.read();
			numReducePts_ = (int) dimArray.getSize();
			for (int i=0; i<numReducePts_; ++i) {
				int index = dimArray.getInt(i);
				// Each value in the compressed coordinate variable is a flattened [x,y] index,
				// with y varying fastest: index = x*numYs_ + y. With numYs_ = 10, index 37 gives x
				// = 3 and y = 7. An index that falls outside the grid throws, and the catch below
				// turns that into an NcException. If an index appears twice, the later reduced
				// point wins.
				int x = index / numYs_;   // == floor(index / numYs_)
				int y = index - (x*numYs_);
				expandIndices_[x][y] = i;
			}

		} catch (Exception exc) {
			exc.printStackTrace();
			throw new NcException("Could not prepare expansion array");
		}
	
		
		// **** Get BOUNDARY variables ****
		String lonBoundsName = null;
		String latBoundsName = null;

		// Get names of bounds variables, from lon and lat axes
		try {
			// A missing "bounds" attribute ends in a swallowed exception and a null name, and the
			// method then returns without bounds.
			lonBoundsName = lonVar_.findAttribute("bounds").getStringValue();
		} catch (Exception exc) {}
		try {
			latBoundsName = latVar_.findAttribute("bounds").getStringValue();
		} catch (Exception exc) {}

		if (lonBoundsName == null || latBoundsName == null) {
			LOGGER.warn("Bounds name is null");
			return;
		}

		// Get bounds variables
		NcDataset dataset = getDataset();
		lonBoundsVar_ = dataset.getNjVariable(lonBoundsName);
		latBoundsVar_ = dataset.getNjVariable(latBoundsName);
		if (lonBoundsVar_ == null || latBoundsVar_ == null) {
			LOGGER.warn("Auxiliary coordinates have bounds names but no bounds vars");
			return;
		}
	
		// These MUST be 3D variables, with 4 corners
		if (lonBoundsVar_.getRank() != 3) {
			LOGGER.warn("Lon bounds var does not have rank 3");
			return;
		}
		if (latBoundsVar_.getRank() != 3) {
			LOGGER.warn("Lat bounds var does not have rank 3");
			return;
		}
	
		// Check the bounds variable shapes against the lon/lat arrays
		int[] bShape = lonBoundsVar_.getShape();

		// Find dimension corresponding to the 4 bounds per cell
		if (bShape[0] == 4) {  // corner,x,y
			bdsCornerDimNum_ = 0;
			if (bShape[1] != shape[0] || bShape[2] != shape[1]) {
				LOGGER.warn("Lon bounds var has wrong shape (C).");
				return;
			}
		} else if (bShape[2] == 4) {  // x,y,corner
			bdsCornerDimNum_ = 2;
			if (bShape[0] != shape[0] || bShape[1] != shape[1]) {
				LOGGER.warn("Lon bounds var has wrong shape (D).");
				return;
			}
		} else {
			LOGGER.warn("bdsCornerDimNum_ == 1?");
			return;
		}
		bShape = latBoundsVar_.getShape();
		if (bdsCornerDimNum_ == 0) {
			if (bShape[1] != shape[0] || bShape[2] != shape[1]) {
				LOGGER.warn("Lat bounds var has wrong shape (E).");
				return;
			}
		} else {
			if (bShape[0] != shape[0] || bShape[1] != shape[1]) {
				LOGGER.warn("Lat bounds var has wrong shape (F).");
				return;
			}
		}
	
		// Read bound array
		try {
			lonBoundsArray_ = lonBoundsVar_.read();
			lonBoundsIndex_ = lonBoundsArray_.getIndex();
		} catch (Exception exc) {
			LOGGER.warn("Could not read lon axis bounds array");
			return;
		}
		try {
			latBoundsArray_ = latBoundsVar_.read();
			latBoundsIndex_ = latBoundsArray_.getIndex();
		} catch (Exception exc) {
			LOGGER.warn("Could not read lat axis bounds array");
			return;
		}
	
		// This is set only after every check and read succeeds. Any early return leaves corners to
		// be estimated from neighbouring centers.
		hasBounds_ = true;
	}


	/** X Axis - 1D axis possible with this array type. */
	public NcAxis getXAxis() { return xAxis_; }

	/** Y Axis - available with this array type. */
	public NcAxis getYAxis() { return yAxis_; }	

	@Override
	protected void createDimensions()
	{
		dimensions_ = new NcDimension[rank_];
		for (int i=0; i<rank_; ++i) {
			// The reduced dimension has no NcDimension of its own, so its slot stays null.
			if (i == reduceDimIndex_) {
				dimensions_[i] = null;
			}
			else {
				dimensions_[i] = ncvar_.getDimension(i);
			}
		}
	}	// end of createDimensions



	@Override
	protected void findExtrema()
	{
		double[] range = getActualRange();
		if (range != null) {
			minimum_ = range[0];
			maximum_ = range[1];
			needsExtrema_ = false;
			return;
		}
	
		minimum_ = Double.POSITIVE_INFINITY;
		maximum_ = Double.NEGATIVE_INFINITY;
		int i = 0;
		double value;
		try {
		for (; i<numReducePts_; ++i) {
			value = valueAt(i);

			// Some systems turn NaN into a valid number
			if (Double.isNaN(value)) continue;
			if (isMissingOrInvalid(value)) continue;

			// Initialize on first good value
			if (maximum_ < minimum_) {
				minimum_ = value;
				maximum_ = value;
			} else if (value < minimum_) {
				minimum_ = value;
			} else if (value > maximum_) {
				maximum_ = value;
			}
		}
		} catch (Exception exc) {
			LOGGER.error(exc.toString());
		}
		// If no valid value was found, both extrema are NaN.
		if (Double.isInfinite(minimum_)) minimum_ = maximum_ = Double.NaN;

		needsExtrema_ = false;
	}




	/** Get value of variable indexed on the reduced 1-D array.
	* Must be between 0 and numReducePts_-1.
	*/
	public double valueAt(int index)
	{
		// Indices are positions on the reduced dimension, 0 to numReducePts_-1.
		if (index < 0 || index >= numReducePts_) throw new IllegalArgumentException(
			"Index out of range: " + index + ", " + numReducePts_);
		try {
			return getDoubleFromSlice(index);
		} catch (Exception exc) {
			LOGGER.error("Slice getDouble failed - index = {}.{}", index);
			exc.printStackTrace();
			throw new NcException(exc.toString());
		}
	}


	/** Returns expanded point, NaN if there is no point there, or -1 on failure. */
	public double valueAt(int col, int row) {
		try {
			// A negative entry means the cell has no reduced point.
			if (expandIndices_[col][row] < 0) return Double.NaN;
			return getDoubleFromSlice(expandIndices_[col][row]);
		} catch (Exception exc) {
			return -1;
		}
	}


	/** Get value of variable indexed in the slice array.
	* Must be between 0 and numReducePts_-1.
	*/
	private double getDoubleFromSlice(int index)
	{
		if (needsSlice_) doSlice();
		int[] ss = new int[rank_];

		for (int i=0; i<rank_; ++i) {
			ss[i] = 0;
		}
		// The slice has length 1 in every dimension except the reduced one, so every other index
		// is 0 and only the reduced position varies.
		ss[reduceDimIndex_] = index;
		sliceIdx_.set(ss);

		if (!hasScaleOffset_) {
			// No scale/offset: handle unsigned integer types

			if (slice_ instanceof ArrayByte) {
				long v = slice_.getByte(sliceIdx_);
				// Unsigned data is stored in signed types, so negative raw values are shifted
				// back: byte -1 becomes 255 and short -1 becomes 65535. For int, -1 becomes
				// 4294967295, which is why a long is used.
				if (isUnsigned_ && v < 0) v += 256;
				return v;

			} else if (slice_ instanceof ArrayShort) {
				long v = slice_.getShort(sliceIdx_);
				if (isUnsigned_ && v < 0) v += 65536;
				return v;

			} else if (slice_ instanceof ArrayInt) {
				long v = slice_.getInt(sliceIdx_);
				if (isUnsigned_ && v < 0) v += 4294967296L;
				return v;
			}

			// Other types - just return the value below
		}

		return slice_.getDouble(sliceIdx_);
	}

	private synchronized void doSlice()
	throws NcException
	{
		int[] sOrigin = new int[rank_];
		int[] sShape = new int[rank_];

		try {
			// The flag is raised before reading, so a failed read leaves it set and the next
			// access reads again.
			needsSlice_ = true;
			for (int i=0; i<rank_; ++i) {
				sOrigin[i] = sIndex_[i];
				sShape[i] = 1;				
			}

			// The whole reduced dimension is read at once for the current fixed indices of the
			// other dimensions.
			sOrigin[reduceDimIndex_] = 0;
			sShape[reduceDimIndex_] = numReducePts_;
	
			slice_ = njvarDS_.read(sOrigin, sShape);
	
			sliceIdx_ = slice_.getIndex();
			needsSlice_ = false;
	
		} catch (Exception exc) {
			exc.printStackTrace();
			throw new NcException("Do Slice - " + exc.toString());
		}
	} // end of doSlice






	@Override
	public NcAbstractGridder getGridder()
	{
		return new NcLonLatReduced2Gridder();
	}



	public double getLongitudeAt(int col, int row)
	{
		if (rankMismatch_) return lonArray_.getDouble(lonIndex_.set(0, col, row));
		return lonArray_.getDouble(lonIndex_.set(col, row));
	}

	public double getLatitudeAt(int col, int row)
	{
		double d;
		if (rankMismatch_) d = latArray_.getDouble(latIndex_.set(0, col, row));
		else d = latArray_.getDouble(latIndex_.set(col, row));

		// Latitudes outside [-90,90] are reported as NaN, and the closest-point search skips them.
		if (d > 90 || d < -90) return Double.NaN;
		return d;
	}

	/** Returns the lon/lat of the center of grid cell col, row,
	 * or null if col, row is outside the grid.
	 */
	public PointLL getLonLatAt(int col, int row) {
		if (col < 0 || row < 0 || col >= numXs_ || row >= numYs_) return null;

		return new PointLL(getLongitudeAt(col,row), getLatitudeAt(col,row));
	}



	public boolean doCellsShareSide(int col1, int row1, int col2, int row2)
	{
		double[][] cx1;
		double[][] cx2;

		cx1 = getCellCornerLonLats(col1, row1);
		cx2 = getCellCornerLonLats(col2, row2);
		if (cx1 == null) return false;
		if (cx2 == null) return false;

		// Shift the second cell's longitudes by 360 if far from the first
		double lon11 = cx1[0][0];
		double lon12 = cx1[1][0];
		double lon13 = cx1[2][0];
		double lon14 = cx1[3][0];
		double lon21 = cx2[0][0];
		double lon22 = cx2[1][0];
		double lon23 = cx2[2][0];
		double lon24 = cx2[3][0];
		// Cells more than 90 degrees apart in longitude are taken to straddle the dateline. With
		// lon11 = 179 and lon21 = -179, the second cell shifts by +360 to 181.
		if (lon21-90 > lon11) {lon21-=360; lon22-=360; lon23-=360; lon24-=360;}
		else if (lon11-90 > lon21) {lon21+=360; lon22+=360; lon23+=360; lon24+=360;}
		// Only cells whose first corners lie within 30 degrees of longitude are compared.
		if (Math.abs(lon11-lon21) > 30)
			return false;  // Cells are too far apart (> 30deg)

		// Latitude
		double lat11 = cx1[0][1];
		double lat12 = cx1[1][1];
		double lat13 = cx1[2][1];
		double lat14 = cx1[3][1];
		double lat21 = cx2[0][1];
		double lat22 = cx2[1][1];
		double lat23 = cx2[2][1];
		double lat24 = cx2[3][1];


		// See if any pair of shared boundaries are within eps of each other
		double eps = 0.001 * Math.max(Math.abs(lon11 - 0.25*(lon11 + lon12 + lon13 + lon14)),
			Math.abs(lat11 - 0.25*(lat11 + lat12 + lat13 + lat14)));

		// Corners are ordered a,b,c,d (0..3). This case matches a1=b2 and d1=c2. The next three
		// match a1=d2 with b1=c2, then c1=b2 with d1=a2, then c1=d2 with b1=a2. Each case pairs
		// the two ends of one side.
		if (dequals(lon11, lon22, eps) && dequals(lat11, lat22, eps)
		&& dequals(lon14, lon23, eps) && dequals(lat14, lat23, eps)) return true;
		if (dequals(lon11, lon24, eps) && dequals(lat11, lat24, eps)
		&& dequals(lon12, lon23, eps) && dequals(lat12, lat23, eps)) return true;
		if (dequals(lon13, lon22, eps) && dequals(lat13, lat22, eps)
		&& dequals(lon14, lon21, eps) && dequals(lat14, lat21, eps)) return true;
		if (dequals(lon13, lon24, eps) && dequals(lat13, lat24, eps)
		&& dequals(lon12, lon21, eps) && dequals(lat12, lat21, eps)) return true;
		return false;
	}

	/** Check if doubles are equal within eps */
	private boolean dequals(double a, double b, double eps)
	{
		return Math.abs(a-b) < eps;
	}

	// Check whether any corner of one cell coincides with a corner of the other
	public boolean doCellsShareCorner(int col1, int row1, int col2, int row2)
	{
		double[][] b1;
		double[][] b2;

		b1 = getCellCornerLonLats(col1, row1);
		b2 = getCellCornerLonLats(col2, row2);
		if (b1 == null) return false;
		if (b2 == null) return false;

		// The tolerance is a quarter of the largest lon or lat extent from corner c to corners a
		// and b of the first cell.
		double tolerance = 0.25 * Math.max(
			Math.max(Math.abs(b1[0][0]-b1[2][0]), Math.abs(b1[0][1]-b1[2][1])),
			Math.max(Math.abs(b1[1][0]-b1[2][0]), Math.abs(b1[1][1]-b1[2][1])));
	
		// Each has 4 corners; that's a lot of cases to match
		for (int i=0; i<4; ++i) {
			for (int j=0; j<4; ++j) {
	
				// We check this against tolerance
				double absDiff = java.lang.Math.abs(b1[i][0]-b2[j][0]);
	
				// The second option allows matching across the 360/0 boundary
				if ((absDiff < tolerance || java.lang.Math.abs(absDiff-360) < tolerance)
					&& java.lang.Math.abs(b1[i][1]-b2[j][1]) < tolerance) {
					return true;
				}
			}
		}
		return false;
	}

	/** Returns 4 pairs of (longitude, latitude) bounds describing a cell.
	*   d---c
	*   a---b
	* NOTE: It's possible for one or two of the points in a cell bounds
	* to be in the same location (e.g., 90N).
	*/
	public double[][] getCellCornerLonLats(int col, int row)
	{
		// File bounds are used when every bounds check passed; otherwise corners are estimated
		// from the surrounding centers.
		if (hasBounds_) return getCellCornersFromBounds(col, row);
		else return estimateCellCornersFor(col, row);
	}


	private double[][] getCellCornersFromBounds(int col, int row)
	{
		double lon0 = getLongitudeAt(col, row);
		double lat0 = getLatitudeAt(col, row);
		// The center is brought into [-180,180] before corners are aligned to it.
		if (lon0 > 180) lon0 -= 360;
		else if (lon0 < -180) lon0 += 360;
		if (lonVar_.isMissing(lon0) || latVar_.isMissing(lat0)) return null;

		// Get corner longitudes
		double lon1, lon2, lon3, lon4, lat1, lat2, lat3, lat4;
		lon1 = cornerLonAt(col, row, 0);
		lon2 = cornerLonAt(col, row, 1);
		lon3 = cornerLonAt(col, row, 2);
		lon4 = cornerLonAt(col, row, 3);

		// All corners missing
		if (lonBoundsVar_.isMissing(lon1) && lonBoundsVar_.isMissing(lon2)
			&& lonBoundsVar_.isMissing(lon3) && lonBoundsVar_.isMissing(lon4)) {
			return null;
		}

		// If any are missing, just set to center
		if (lonBoundsVar_.isMissing(lon1)) lon1 = lon0;
		if (lonBoundsVar_.isMissing(lon2)) lon2 = lon0;
		if (lonBoundsVar_.isMissing(lon3)) lon3 = lon0;
		if (lonBoundsVar_.isMissing(lon4)) lon4 = lon0;

		// Hard fix for +/-180 crossing
		while (lon0 - lon1 > 45) { lon1 += 360; }
		while (lon0 - lon2 > 45) { lon2 += 360; }
		while (lon0 - lon3 > 45) { lon3 += 360; }
		while (lon0 - lon4 > 45) { lon4 += 360; }
		// Mirror image
		while (lon1 - lon0 > 45) { lon1 -= 360; }
		while (lon2 - lon0 > 45) { lon2 -= 360; }
		while (lon3 - lon0 > 45) { lon3 -= 360; }
		while (lon4 - lon0 > 45) { lon4 -= 360; }

		lat1 = cornerLatAt(col, row, 0);
		lat2 = cornerLatAt(col, row, 1);
		lat3 = cornerLatAt(col, row, 2);
		lat4 = cornerLatAt(col, row, 3);

		if (latBoundsVar_.isMissing(lat1)) lat1 = lat0;
		if (latBoundsVar_.isMissing(lat2)) lat2 = lat0;
		if (latBoundsVar_.isMissing(lat3)) lat3 = lat0;
		if (latBoundsVar_.isMissing(lat4)) lat4 = lat0;

		return new double[][] {{lon1,lat1},
		                       {lon2,lat2},
			                    {lon3,lat3},
			                    {lon4,lat4}};
	}

	/**
	 * Corner order follows the file's bounds variable. A layout other than 0 or 2 throws.
	 */
	private double cornerLonAt(int col, int row, int corner) {
		if (bdsCornerDimNum_ == 0) {
			// Corner dimension first
			return lonBoundsArray_.getDouble(lonBoundsIndex_.set(corner, col, row));
		} else if (bdsCornerDimNum_ == 2) {
			// Corner dimension last
			return lonBoundsArray_.getDouble(lonBoundsIndex_.set(col, row, corner));
		}
		throw new RuntimeException("ERROR: cornerLonAt failed");
	}
	private double cornerLatAt(int col, int row, int corner) {
		if (bdsCornerDimNum_ == 0) {
			// Corner dimension first
			return latBoundsArray_.getDouble(latBoundsIndex_.set(corner, col, row));
		} else if (bdsCornerDimNum_ == 2) {
			// Corner dimension last
			return latBoundsArray_.getDouble(latBoundsIndex_.set(col, row, corner));
		}
		throw new RuntimeException("ERROR: cornerLatAt failed");
	}

	private double[][] estimateCellCornersFor(int col, int row)
	{
		// Location of the cell for which we are seeking cell boundaries
		final int i = col;
		final int j = row;

		// Get lon center point and rationalize it
		double lon00 = getLongitudeAt(col, row);
		double lat00 = getLatitudeAt(col, row);
		if (lon00 > 180) lon00 -= 360;
		else if (lon00 < -180) lon00 += 360;

		// Surrounding 9 points, clamped to the grid edges
		final int im1 = Math.max(i-1, 0);
		final int ip1 = Math.min(i+1, numXs_-1);
		final int jm1 = Math.max(j-1, 0);
		final int jp1 = Math.min(j+1, numYs_-1);
		
		double lonMM = getLongitudeAt(im1, jm1);
		double lon0M = getLongitudeAt(i, jm1);
		double lonPM = getLongitudeAt(ip1, jm1);
		double lonP0 = getLongitudeAt(ip1, j);
		double lonPP = getLongitudeAt(ip1, jp1);
		double lon0P = getLongitudeAt(i, jp1);
		double lonMP = getLongitudeAt(im1, jp1);
		double lonM0 = getLongitudeAt(im1, j);

		double latMM = getLatitudeAt(im1, jm1);
		double lat0M = getLatitudeAt(i, jm1);
		double latPM = getLatitudeAt(ip1, jm1);
		double latP0 = getLatitudeAt(ip1, j);
		double latPP = getLatitudeAt(ip1, jp1);
		double lat0P = getLatitudeAt(i, jp1);
		double latMP = getLatitudeAt(im1, jp1);
		double latM0 = getLatitudeAt(im1, j);
		
		// Get everyone within 45 degrees of the center longitude
		while (lon00 - lonMM > 45) { lonMM += 360; } while (lon00 - lon0M > 45) { lon0M += 360; } while (lon00 - lonPM > 45) { lonPM += 360; } while (lon00 - lonP0 > 45) { lonP0 += 360; } while (lon00 - lonPP > 45) { lonPP += 360; } while (lon00 - lon0P > 45) { lon0P += 360; } while (lon00 - lonMP > 45) { lonMP += 360; } while (lon00 - lonM0 > 45) { lonM0 += 360; }
		while (lonMM - lon00 > 45) { lonMM -= 360; } while (lon0M - lon00 > 45) { lon0M -= 360; } while (lonPM - lon00 > 45) { lonPM -= 360; } while (lonP0 - lon00 > 45) { lonP0 -= 360; } while (lonPP - lon00 > 45) { lonPP -= 360; } while (lon0P - lon00 > 45) { lon0P -= 360; } while (lonMP - lon00 > 45) { lonMP -= 360; } while (lonM0 - lon00 > 45) { lonM0 -= 360; }

		// At a grid edge the neighbor equals the center; extrapolate from the opposite side
		if (lonM0 == lon00 && latM0 == lat00) {
			lonMM = lon0M - (lonPM - lon0M); latMM = lat0M - (latPM - lat0M);
			lonM0 = lon00 - (lonP0 - lon00); latM0 = lat00 - (latP0 - lat00);
			lonMP = lon0P - (lonPP - lon0P); latMP = lat0P - (latPP - lat0P);
		} else if (lonP0 == lon00 && latP0 == lat00) {
			lonPM = lon0M + (lon0M - lonMM); latPM = lat0M + (lat0M - latMM);
			lonP0 = lon00 + (lon00 - lonM0); latP0 = lat00 + (lat00 - latM0);
			lonPP = lon0P + (lon0P - lonMP); latPP = lat0P + (lat0P - latMP);
		}
		
		if (lon0M == lon00 && lat0M == lat00) {
			lonMM = lonM0 - (lonMP - lonM0); latMM = latM0 - (latMP - latM0);
			lon0M = lon00 - (lon0P - lon00); lat0M = lat00 - (lat0P - lat00);
			lonPM = lonP0 - (lonPP - lonP0); latPM = latP0 - (latPP - latP0);
		} else if (lon0P == lon00 && lat0P == lat00) {
			lonMP = lonM0 + (lonM0 - lonMM); latMP = latM0 + (latM0 - latMM);
			lon0P = lon00 + (lon00 - lon0M); lat0P = lat00 + (lat00 - lat0M);
			lonPP = lonP0 + (lonP0 - lonPM); latPP = latP0 + (latP0 - latPM);
		}

		// Now find corners
		final double[] cornerMM = aveFour(lon00, lat00, lon0M, lat0M, lonMM, latMM, lonM0, latM0);
		final double[] cornerPM = aveFour(lon00, lat00, lon0M, lat0M, lonPM, latPM, lonP0, latP0);
		final double[] cornerPP = aveFour(lon00, lat00, lon0P, lat0P, lonPP, latPP, lonP0, latP0);
		final double[] cornerMP = aveFour(lon00, lat00, lon0P, lat0P, lonMP, latMP, lonM0, latM0);

		return new double[][] {cornerMM, cornerPM, cornerPP, cornerMP}; 
	}

	/** Answers a crude estimate of the boundaries of a cell, based on a two point averaging method */
	private double[] aveFour(double lon1, double lat1, double lon2, double lat2,
	double lon3, double lat3, double lon4, double lat4)
	{
		// Validity is judged by latitude alone. The first point, the center, is always used.
		boolean good2 = !Double.isNaN(lat2) && !latVar_.isMissing(lat2);
		boolean good3 = !Double.isNaN(lat3) && !latVar_.isMissing(lat3);
		boolean good4 = !Double.isNaN(lat4) && !latVar_.isMissing(lat4);

		// Order of checks matters!
		if (good2 && good3 && good4) {
			return new double[] {0.25*(lon1+lon2+lon3+lon4), 0.25*(lat1+lat2+lat3+lat4)};  // every 4 is good
		} else if (good2 && good3) {
			return new double[] {0.5*(lon1+lon3), 0.5*(lat1+lat3)};
		} else if (good3 && good4) {
			return new double[] {0.5*(lon1+lon3), 0.5*(lat1+lat3)};
		} else if (good2 && good4) {
			return new double[] {0.5*(lon2+lon4), 0.5*(lat2+lat4)};
		} else if (good2) {
			return new double[] {0.5*(lon1+lon2), 0.5*(lat1+lat2)};
		} else if (good4) {
			return new double[] {0.5*(lon1+lon4), 0.5*(lat1+lat4)};
		} else if (good3) {
			return new double[] {lon1, lat1};
		} else {
			// No valid points at all
			return new double[] {lon1, lat1};  // give up
		}
	}

	
	
	

	/** Returns in COLUMN, ROW coordinates the nearest point to the argument.
	 * This operation will only be done heuristically, and does NOT need
	 * to be efficient.
	 */
	public Point findClosestPoint(double lon, double lat)
	{
		// First find point closest to center
		double mindist = Double.POSITIVE_INFINITY;
		double cosLat = Math.cos(lat*RAD_PER_DEG);
		double sinLat = Math.sin(lat*RAD_PER_DEG);
		int col = -1;
		int row = -1;
		for (int i=0; i<numXs_; ++i) {
		for (int j=0; j<numYs_; ++j) {
			final double lon1;
			final double lat1;
			try {
				lon1 = getLongitudeAt(i, j);
				lat1 = getLatitudeAt(i, j);
			} catch (Exception exc) {
				continue;
			}

			if (Double.isNaN(lon1) || Double.isNaN(lat1)) continue;

			double dlon = lon1-lon;
			final double cosLat1 = Math.cos(lat1*RAD_PER_DEG);
			final double sinLat1 = Math.sin(lat1*RAD_PER_DEG);
			// This is the great-circle angle (in radians) from the spherical law of cosines, so
			// the search works across the dateline and near the poles.
			double cosAngle = cosLat*cosLat1*Math.cos(dlon*RAD_PER_DEG) + sinLat*sinLat1;
			final double angle = Math.acos(cosAngle);

			// 0 means exactly the point
			if (angle == 0) return new Point(i,j);
			if (angle < mindist) {
				mindist = angle;
				col = i;
				row = j;
			}
		}
		}
		// No finite center was found anywhere in the grid.
		if (col < 0) return null;

		// Now see if center point is in the quadrilateral of its neighbors
		final double lon0 = getLongitudeAt(col, row);
		final double lat0 = getLatitudeAt(col, row);
		double lonA, latA, lonB, latB, lonC, latC, lonD, latD;
		// If reading a neighbour throws, the center is used in its place; below, such a neighbour is
		// then mirrored from the opposite one, so that an edge cell keeps its outer half.
		try {
			lonA = getLongitudeAt(col-1, row);
			latA = getLatitudeAt(col-1, row);
		} catch (Exception exc) {
			lonA = lon0;
			latA = lat0;
		}
		try {
			lonB = getLongitudeAt(col, row-1);
			latB = getLatitudeAt(col, row-1);
		} catch (Exception exc) {
			lonB = lon0;
			latB = lat0;
		}
		try {
			lonC = getLongitudeAt(col+1, row);
			latC = getLatitudeAt(col+1, row);
		} catch (Exception exc) {
			lonC = lon0;
			latC = lat0;
		}
		try {
			lonD = getLongitudeAt(col, row+1);
			latD = getLatitudeAt(col, row+1);
		} catch (Exception exc) {
			lonD = lon0;
			latD = lat0;
		}
		if (lonA == lon0 && latA == lat0) { lonA = 2*lon0 - lonC; latA = 2*lat0 - latC; }
		else if (lonC == lon0 && latC == lat0) { lonC = 2*lon0 - lonA; latC = 2*lat0 - latA; }
		if (lonB == lon0 && latB == lat0) { lonB = 2*lon0 - lonD; latB = 2*lat0 - latD; }
		else if (lonD == lon0 && latD == lat0) { lonD = 2*lon0 - lonB; latD = 2*lat0 - latB; }

		// The requested point, its longitude taken within 180 degrees of the center as in the search
		if (GeometryUtilities.isPointInQuadrilateral(lon0 + Math.IEEEremainder(lon-lon0, 360), lat,
			lonA, latA,
			lonB, latB,
			lonC, latC,
			lonD, latD)) {
			return new Point(col, row);
		}

		return null;  // nearest point exists, but none contain lon,lat
	}



	public void describeCell(StringBuilder sb, int col, int row,
	PrintfFormat valFormat)
	{
		// Is the point out of bounds?
		if (col < 0 || row < 0 || col >= numXs_ || row >= numYs_) {
			sb.append("Point outside data bounds");
			return;
		}

		// Get the actual lon/lat that the point determines
		PointLL ll = getLonLatAt(col, row);
		final double lon = ll.getLon();
		final double lat = ll.getLat();

		// The first pair is 1-based; the "alt" pair below is the 0-based index.
		sb.append("Cell ").append("[")
			.append(col+1).append(",").append(row+1).append("]");

		sb.append(" at [");
		if (lon < 0) sb.append(PFORMAT_3DEG.sprintf(-lon)).append("W ");
		else sb.append(PFORMAT_3DEG.sprintf(lon)).append("E ");

		if (lat < 0) sb.append(PFORMAT_3DEG.sprintf(-lat)).append("S");
		else sb.append(PFORMAT_3DEG.sprintf(lat)).append("N");
		sb.append("] (");
		sb.append("alt-[").append(col).append(",")
			.append(row).append("]), value = ");

		// Get the pixel value at the point and output it, if in grid region
		final double gv = valueAt(col, row);
		sb.append(valFormat.sprintf(gv));

		if (getUnits() != null && !Double.isNaN(gv))
			sb.append(" ").append(getUnits());
	}	// end of describeCell

	
}
