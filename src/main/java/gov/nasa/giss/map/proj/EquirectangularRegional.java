package gov.nasa.giss.map.proj;

import gov.nasa.giss.graphics.GraphicUtilities;
import gov.nasa.giss.math.PointLL;

import java.awt.BasicStroke;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Stroke;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;

/**
	This class implements a regional Equirectangular (or Plate Carree) 
	projection, whose width and height in degrees are adjustable.
*/
public class EquirectangularRegional extends AbstractProjection
{
	public static final String PROJECTION_NAME = "Equirectangular (Regional)";
	
	public static final int PROPERTIES = 131074;

	/**
	 	The horizontal size factor passed to the superclass, defining the 
	 	distance from the COP to the left or right edge of the map.
	*/
	private static final double WIDTH_FACTOR = Math.PI;
	

	/**
	 * The vertical size factor passed to the superclass, defining the 
	 * distance from the COP to the top or bottom edge of the map.
	 */
	private static final double HEIGHT_FACTOR = Math.PI / 2;
	
	
	/** size in pixels (horizontally) per degree of longitude */
	private double xPxlPerDeg_ = 1;

	/** size in pixels (vertically) per degree of latitude */
	private double yPxlPerDeg_ = 1;
	
	/** how many degrees of longitude per pixel */
	private double xDegPerPxl_ = 1;

	/** how many degrees of latitude per pixel */
	private double yDegPerPxl_ = 1;
	
	/** horizontal extent of map in degrees of longitude */
	private double widthDeg_ = 1;

	/** vertical extent of map in degrees of latitude */
	private double heightDeg_ = 1;
	
	/** left edge of map in pixels */
	private float lMargin_;	
	/**	right edge of map in pixels */
	private float rMargin_;
	/**	top edge of map in pixels */
	private float tMargin_;
	/**	bottom edge of map in pixels */
	private float bMargin_;
			
	/** path for rectangle drawn by drawBorderLines() */
	private Path2D.Double path_;


	/**
	 * Construct an Equirectangular projection to fit the specified size.
	 * 
	 * @param size
	 * @param margin
	 */
	public EquirectangularRegional(Dimension size, Dimension margin)
	{
		this(size.width, size.height, margin.width, margin.height);
	}



	public EquirectangularRegional(int width, int height)
	{
		this(width, height, 0, 0);
	}


	/**
	 	Construct an Equirectangular projection at the specified size (pixels).
		
		@param width 	display width of map image in pixels. 
		@param height 	display height of map image in pixels.
		@param xmargin	white margin before drawing map starts
		@param ymargin	white margin before drawing map starts
	*/
	public EquirectangularRegional(int width, int height, int xmargin, int ymargin)
	{
		super(PROJECTION_NAME, PROPERTIES,
				width, height, xmargin, ymargin, 
				WIDTH_FACTOR, HEIGHT_FACTOR);
		
		addParameter(new DoubleParameter(
				"Distance between left and right sides of map", 
				"Width", "°", 90.0, 0.002, 360.0, true, true));
		addParameter(new DoubleParameter(
				"Distance between top and bottom of map", 
				"Height", "°", 45.0, 0.002, 180.0, true, true));
		
		// This reads both parameters and rescales, so it must follow the two addParameter calls
		// that create indices 0 and 1. path_ is assigned only afterward.
		parameterChanged(null);
		path_ = new Path2D.Double();
	}		
	
	
	/**
	 * @return	true to indicate that the grid can specifically label any
	 * 			specified lon,lat position.
	 */
	@Override
	public boolean canLabelGrid()
	{
		return true;
	}
	
	
	@Override
	public void parameterChanged(ProjParameterEvent e)
	{
		ExtraParameter p = e == null ? null : (ExtraParameter) e.getSource();
		
		DoubleParameter wp = (DoubleParameter) getParameter(0);
		DoubleParameter hp = (DoubleParameter) getParameter(1);
		// Only the parameter that changed is read, so a size set by setWidth or setHeight stays
		if (p == null || p == wp)
			widthDeg_ = wp.getValue();
		if (p == null || p == hp)
			heightDeg_ = hp.getValue();

		autoscale();
	}
	
	
	/**
		Return the width (in degrees of longitude)
		
		@return	the width
	*/
	public double getWidth()
	{
		return widthDeg_;
	}
	
	
	/**
		Set the width (in degrees of longitude) and rescale.
		
		@param w	new width in degrees
	*/
	public void setWidth(double w)
	{
		widthDeg_ = w;
		autoscale();
	}
	
	
	/**
		Return the vertical extent of the map in degrees of latitude.
		
		@return	the height
	*/
	public double getHeight()
	{
		return heightDeg_;
	}
	
	
	/**
		Set the vertical extent of the map in degrees of latitude and rescale.
		
		@param h	the new height
	*/
	public void setHeight(double h)
	{
		heightDeg_ = h;
		autoscale();
	}
	
	
	/**
	 	Return that the center latitude may be adjusted
	 	
	 	@return true
	*/
	@Override
	public boolean isRecenterableLat()
	{
		return true;
	}
	
	
	@Override
	protected void finishScaling()
	{
		Insets ins = getInsets();

		// must subtract out margins
		int availableWidth = outWidth_ - 2 * ins.left;
		int availableHeight = outHeight_ - 2 * ins.top;
		// The left and top insets are taken to stand for both sides. For example, a 500-pixel
		// width with a left inset of 10 leaves 480 pixels; at 90° wide that is 5.33 px/°, or
		// 0.1875°/px.
		xPxlPerDeg_ = availableWidth / widthDeg_;
		yPxlPerDeg_ = availableHeight / heightDeg_;
		xDegPerPxl_ = 1. / xPxlPerDeg_;
		yDegPerPxl_ = 1. / yPxlPerDeg_;
		
		// Border and grid lines are confined between these four edges.
		lMargin_ = ins.left;
		rMargin_ = outWidth_ - ins.right;
		tMargin_ = ins.top;
		bMargin_ = outHeight_ - ins.bottom;
	}
		
	
	/**
		Transform the specified longitude and latitude coordinates into screen 
		XY coordinates, if possible.
		
		@param lon	the lon coordinate to transform to projected pixels
		@param lat	the lat coordinate to transform to projected pixels
		@return	the XY coordinates corresponding to the given LL coordinates, 
				or null if the latitude is out of range.
	*/
	@Override
	public Point2D.Double transformLL2XYIgnoreMargins(double lon, double lat)
	{
		if(lat < -90.0 || lat > 90.0)
		{
			return null;
		}

		// Longitude is taken as an offset from lambdaC_ and normalized, so a longitude and the
		// same longitude plus 360 land on the same x.
		double x = normalizeLon180(lon - lambdaC_) * xPxlPerDeg_;
		// The sign is negated because screen y grows downward; phiC_ sits on the center row.
		double y = - (lat - phiC_) * yPxlPerDeg_;	
		
		x += outCenterX_;
		y += outCenterY_;
			
		return new Point2D.Double(x, y);
	}
	
	
	/**
		Transform the specified XY coordinates into LongLat coordinates, if possible.
		
		@param xx	x screen coordinate.
		@param yy	y screen coordinate.
		@return	the lon and lat corresponding to the given XY coordinates, if 
				the two exist on the map, null otherwise. 
	*/
	@Override
	public PointLL transformXY2LL(double xx, double yy)
	{		
		// translate screen coordinates to center-origin coordinates
		double x = xx - outCenterX_;
		double y = outCenterY_ - yy;

		if (Math.abs(x) > xMax_ || Math.abs(y) > yMax_)
		{
			return null;
		}
		
		// Latitude is absolute here, while the longitude below stays an offset until the return.
		double phi = phiC_ + y * yDegPerPxl_;
		if(phi < -90.0 || phi > 90.0)
		{
			return null;
		}
				
		double lambda = x * xDegPerPxl_;
		// reject offsets of more than half the globe from the center longitude
		if(lambda < -180.0 || lambda > 180.0)
		{
			return null;
		}
			
		// The sum is not normalized: lambdaC_ = 170 with an offset of 20 gives 190.
		return new PointLL(lambdaC_ + lambda, phi);
	}
	

	
	/*
		(Re)calculate the image data to be used to recover an image from the inverse
		of the transform. Only the right half of each row is computed; the left 
		half is filled by mirroring about the central meridian.
	*/
	@Override
	protected synchronized void calculateInverseArray()
	{
		double lambda, phi;
		int iy, ix;
		double y, x;
		
		Insets ins = getInsets();
		// These are half the usable size, again taking the left and top insets for both sides.
		// Only the right half of each row is computed.
		int maxdx = (outWidth_ - 2 * ins.left) / 2;	
		int maxdy = (outHeight_ - 2 * ins.top) / 2;	
		
		for (iy = -maxdy; iy < maxdy; iy++) 
		{
			y = iy + 0.5;
			phi = phiC_ + y * yDegPerPxl_;
			// Rows rise from south to north. Rows below the south pole are skipped, and the first
			// row above the north pole ends the work.
			if( phi < -90.0)
			{
				// skip rows below the south pole
				continue;
			}
			if( phi > 90.0)
			{
				return;
			}
			
			for (ix = 0; ix < maxdx; ix++) 
			{
				x = ix + 0.5;
				lambda = x * xDegPerPxl_;
				// lambda only grows with ix, so the rest of the row is also beyond 180°.
				if( lambda > 180.0)
				{
					break;
				}
				
				setBiSymmetricPoints(ix, iy, lambda, phi);
			}			
		}
	}
	
	
   /**
		Add the identified coordinate to the inverse arrays, along with its 
		mirror point on the other side of the central meridian. Points off the 
		image are ignored.
		
		@param ix	x position index of the point
		@param iy	y position index of the point
		@param lambda	longitude offset from the central meridian
		@param phi	latitude
		
		@see calculateInverseArray
	*/
	protected void setBiSymmetricPoints(int ix, int iy, double lambda, double phi)
	{
		int row;
		int col;
		
		// Y runs DOWN in the array.
		row = outCenterY_ - iy - 1;
		col = outCenterX_ + ix;
		if (row < 0 || row >= outHeight_ || col < 0 || col >= outWidth_)
		{
			// not an error, points may lie off the image
			return;
		}
		int indexR = row * outWidth_ + col;
		
		// This mirrors col about the center line: ix = 0 gives columns outCenterX_ and outCenterX_
		// - 1.
		int colF = outCenterX_ - ix - 1;		// mirrored column
		// If the mirrored column is off the image, neither point is written, not even the
		// right-hand one.
		if (colF < 0 || colF >= outWidth_)
		{
			return;
		}
		int indexL = row * outWidth_ + colF;
		
		invArrayLon_[indexR] = normalizeLon360(lambdaC_ + (lambda));
		invArrayLon_[indexL] = normalizeLon360(lambdaC_ - (lambda));
		
		invArrayLat_[indexR] = phi;
		invArrayLat_[indexL] = phi;
		
		// A source index is written only when both source coordinates exist (neither is -1). It is
		// row-major: srcY * srcWidth_ + srcX.
		int srcY = getSrcPixelY(phi);
		if ( srcY > -1 ) 
		{								
			int srcX = getSrcPixelX(lambdaC_ + (lambda));
			if ( srcX > -1 ) 
			{
				invArray_[indexR] = srcY * srcWidth_ + srcX;
			}
			
			srcX = getSrcPixelX(lambdaC_ - (lambda));
			if ( srcX > -1 ) 
			{
				invArray_[indexL] = srcY * srcWidth_ + srcX;
			}
		}
	}


	
	/*
		Add a rectangular boundary
		
		@param g2d		the Graphics context on which to draw
	*/
	@Override
	protected void drawBorderLines(Graphics2D g2d)
	{
		Stroke ostroke = g2d.getStroke();
		if (ostroke instanceof BasicStroke)
		{
			BasicStroke bstroke = (BasicStroke) ostroke;
			if (bstroke.getLineJoin() != BasicStroke.JOIN_MITER || 
					bstroke.getEndCap() != BasicStroke.CAP_SQUARE)
			{
				g2d.setStroke(new BasicStroke(bstroke.getLineWidth(), BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER));
			}
		}
		
		Point2D.Double np = transformLL2XY(lambdaC_, 90.0);
		Point2D.Double sp = transformLL2XY(lambdaC_, -90.0);
		// The border's top and bottom stop at a pole when that pole falls inside the margins.
		float top = (np == null || np.y < tMargin_) ? tMargin_ : (float) np.y;
		float bottom = (sp == null || sp.y > bMargin_) ? bMargin_ : (float) sp.y;
		path_.reset();
		path_.moveTo(lMargin_, top);
		path_.lineTo(lMargin_, bottom);
		path_.lineTo(rMargin_, bottom);
		path_.lineTo(rMargin_, top);
		path_.closePath();
		g2d.draw(path_);
		
		g2d.setStroke(ostroke);
	}
	
	
	@Override
	protected void drawParallel(Graphics2D g2d, double lat, String label)
	{
		Point2D.Double dot = transformLL2XY(lambdaC_, lat);
		if (dot == null)
		{
			return;
		}

		// keep grid lines out of the margins
		if (dot.y <= tMargin_ + 0.5)
		{
			return;
		}
		if (dot.y >= bMargin_ - 0.5)
		{
			return;
		}
		if (label == null)
		{
			GraphicUtilities.drawLine(g2d, lMargin_, (float) dot.y, rMargin_, (float) dot.y);
		} 
		else 
		{
			FontMetrics fm = g2d.getFontMetrics();
			int w = fm.stringWidth(label);
			int a = fm.getAscent();
			// label goes near the right edge, with a gap in the line around it
			float x = rMargin_ - 3 - 2 - w;
			GraphicUtilities.drawLine(g2d, lMargin_, (float) dot.y, x - 2, (float) dot.y);
			GraphicUtilities.drawString(g2d, label, x, (float) (dot.y
					+ 0.5 * a));
			GraphicUtilities.drawLine(g2d, x + w + 2, (float) dot.y, rMargin_, (float) dot.y);
		}
	}
	
	
	@Override
	protected void drawMeridian(Graphics2D g2d, double lon, String label)
	{
		// initialize with center latitude
		Point2D.Double dot = transformLL2XY(lon, phiC_);
		if (dot == null)
		{
			return;
		}

		if (dot.x <= lMargin_ + 0.5)
		{
			return;
		}
		if (dot.x >= rMargin_ - 0.5)
		{
			return;
		}
		// Meridians span the same vertical extent as the border.
		Point2D.Double np = transformLL2XY(lambdaC_, 90.0);
		Point2D.Double sp = transformLL2XY(lambdaC_, -90.0);
		float top = (np == null || np.y < tMargin_) ? tMargin_ : (float) np.y;
		float bottom = (sp == null || sp.y > bMargin_) ? bMargin_ : (float) sp.y;
		if (label == null)
		{
			GraphicUtilities.drawLine(g2d, (float)dot.x, top, (float)dot.x, bottom);
		}
		else
		{
			FontMetrics fm = g2d.getFontMetrics();
			int w = fm.stringWidth(label);
			int a = fm.getAscent();
			// The label is centered on the meridian and pushed back inside the margins.
			float x = (float) (dot.x - 0.5 * w);
			if (x < lMargin_ + 0.5)
			{
				x = (float) (lMargin_ + 0.5);
			}
			else if (x + w >= rMargin_ - 0.5)
			{
				x = (float) (rMargin_ - 0.5 - w);
			}
			// draw line down to the label
			GraphicUtilities.drawLine(g2d, (float)dot.x, top, (float)dot.x, bottom - 5 - a);
			// The baseline sits 6 pixels above the point yMax_ below the center-latitude row.
			GraphicUtilities.drawString(g2d, label, x, (float)(dot.y + yMax_ - 5. - 1));
			// and from below the label to bottom of map
			GraphicUtilities.drawLine(g2d, (float)dot.x, bottom - 5 + 1, (float)dot.x, bottom);
		}
	}
	
	
	/**
		Return the enclosing bounding rectangle giving the bounding 
		longitudes and latitudes for the current map boundary.
		
		@return	maximum bounding rectangle lon and lat values
				[0]=leftmost longitude
				[1]=topmost latitude
				[2]=rightmost longitude
				[3]=bottommost latitude
	*/
	@Override
	public double[] getBoundingRect()
	{
		// These values are neither normalized nor clamped. For example, phiC_ = 70 with a 45°
		// height gives a top of 92.5.
		double llLeft = lambdaC_ - 0.5 * widthDeg_;
		double llRight = lambdaC_ + 0.5 * widthDeg_;
		double llTop = phiC_ + 0.5 * heightDeg_;
		double llBottom = phiC_ - 0.5 * heightDeg_;
		double[] boundRect = { llLeft, llTop, llRight, llBottom };
		return boundRect;
	}
}
