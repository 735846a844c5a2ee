package gov.nasa.giss.map.proj;

import gov.nasa.giss.map.LonLatRotator;
import gov.nasa.giss.math.PointLL;

import java.awt.BasicStroke;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;

/**
	This class is an extension of a Bisymmetric projection that transforms
	longitude and latitude to the Cartesian XY coordinate system in a linear 
	fashion (longitude and latitude translate directly to X and Y), but where 
	the center coordinates of the projection (COP) longitude and latitude may 
	be changed. Coordinates are rotated so that the COP becomes the origin 
	of the rotated equirectangular grid.
*/
public class EquirectangularOblique extends BiSymmetricProjection
{
	public static final String PROJECTION_NAME = "Equirectangular Oblique";
	
	public static final int PROPERTIES = 131074;

	/**	The default central parallel parameter (0.0) */
	private static final double DEFAULT_PHITS = 0.0;			

	private static final double DEFAULT_COS_PHITS = Math.cos(Math.toRadians(DEFAULT_PHITS));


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
	
	
	/** 
		The default distance in degrees between the top center and the bottom 
		center of the map. This value is used to set the scale. 
	*/
	protected static final double DEFAULT_HEIGHT = 180.0;

	/** 
		The rotation matrices for transforming from (lon,lat) to (lon',lat') 
	*/
	private LonLatRotator rotMatrices_;
	
	/**
		The user height parameter, in degrees
	*/
	private double heightDeg_ = DEFAULT_HEIGHT;


	/**
	 * Construct a Rotated Equirectangular projection to fit the specified size.
	 * 
	 * @param size
	 * @param margin
	 */
	public EquirectangularOblique(Dimension size, Dimension margin)
	{
		this(size.width, size.height, margin.width, margin.height);
	}


	/**
	 	Construct an EquirectangularOblique projection at the specified size (pixels).
		
		@param width 	display width of map image in pixels. 
		@param height 	display height of map image in pixels.
		@param xmargin	white margin before drawing map starts
		@param ymargin	white margin before drawing map starts
	*/
	public EquirectangularOblique(int width, int height, int xmargin, int ymargin)
	{
		super (PROJECTION_NAME, PROPERTIES,
				width, height, xmargin, ymargin, 
				WIDTH_FACTOR, HEIGHT_FACTOR);
		
		// The superclass constructor has already set lambdaC_ and phiC_, so the rotator starts at
		// the current center. Until this line runs, setCenter skips the rotator.
		rotMatrices_ = new LonLatRotator(lambdaC_, phiC_);
		
		addParameter(new DoubleParameter(
				"Distance between top center and bottom center of map", 
				"Height", "°", DEFAULT_HEIGHT, 0.002, 180.0, true, true));
		// Scaling is redone once both the rotator and the Height parameter exist.
		autoscale();
	}
	
	
	@Override
	public void parameterChanged(ProjParameterEvent e)
	{
		// A null event is accepted and simply re-reads the Height parameter. Any source other than
		// parameter 0 is rejected.
		ExtraParameter p = e == null ? null : (ExtraParameter) e.getSource();
		if (p != null && p != this.getParameter(0))
		{
			throw new IllegalArgumentException("Unknown parameter");
		}
		DoubleParameter hp = (DoubleParameter) getParameter(0);
		setHeight(hp.getValue());
	}
	

	public void setHeight(double height)
	{
		heightDeg_ = height;
		autoscale();
	}
	
	/**
		Override of the BiSymmetricProjection method
	*/
	@Override
	protected void prepareScaling()
	{
		// Both half sizes shrink in proportion to the height. For example, a height of 90° gives a
		// ratio of 0.5, so the half width is π/2 and the half height is π/4. This keeps the 2:1
		// shape of the full 180° map.
		double ratio = heightDeg_ / DEFAULT_HEIGHT;
		double halfWidth = ratio * WIDTH_FACTOR;
		double halfHeight = ratio * HEIGHT_FACTOR;
		this.setSizeFactors(halfWidth , halfHeight);			
	}
	
	
	/**
		Set the projection center to the specified coordinates and calculate other
		parameters as needed.
		
		@param	lon		new central longitude
		@param	lat		new central latitude
	*/
	@Override
	public void setCenter(double lon, double lat)
	{
		super.setCenter(lon, lat);
		
		// the rotator is not yet created when this is called during construction
		if (rotMatrices_ != null)	
		{
			rotMatrices_.setAngles(lon, phiC_);
		}
	}		
	
	
	/*
		Draws a rectangular boundary around the map.
	*/
	@Override
	protected void drawBorderLines(Graphics2D g2d)
	{
		Stroke xstroke = g2d.getStroke();
		if (xstroke instanceof BasicStroke)
		{
			BasicStroke bstroke = (BasicStroke) xstroke;
			// Square caps and a miter join keep the rectangle's corners sharp. The caller's stroke
			// is restored after drawing.
			if (bstroke.getLineJoin() != BasicStroke.JOIN_MITER || 
					bstroke.getEndCap() != BasicStroke.CAP_SQUARE)
			{
				g2d.setStroke(new BasicStroke(bstroke.getLineWidth(), BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER));
			}			
		}
		
		Path2D.Double path = new Path2D.Double();	
		path.moveTo(outCenterX_ - xMax_, outCenterY_ - yMax_);
		path.lineTo(outCenterX_ - xMax_, outCenterY_ + yMax_);
		path.lineTo(outCenterX_ + xMax_, outCenterY_ + yMax_);
		path.lineTo(outCenterX_ + xMax_, outCenterY_ - yMax_);	
		path.closePath();
		g2d.draw(path);
		
		g2d.setStroke(xstroke);
	}	
	
	
	@Override
	public Point2D.Double transformLL2XYIgnoreMargins(double lon, double lat)
	{
		// Only latitude is range-checked here; longitude is passed to the rotator as given.
		if (lat > 90. || lat < -90.)
		{
			return null;
		}
		
		// llP holds the longitude and latitude on the rotated grid, in degrees, with the COP at
		// (0,0).
		double[] llP = rotMatrices_.rotate(lon, lat);
			
		double x = toRadians(llP[0]);
		double y = toRadians(llP[1]);
	
		// scale to pixels
		x = outCenterX_ + x * rS_;
		// Screen y grows downward, so northward offsets are subtracted.
		y = outCenterY_ - y * rS_;
		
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

		// Points outside the map rectangle have no inverse.
		if (Math.abs(x) > xMax_ || Math.abs(y) > yMax_)
		{
			return null;
		}
		
		double lambdaP = toDegrees(x * oneOverRS_);
		double phiP = toDegrees(y * oneOverRS_);
		
		// A wide rectangle can contain rotated coordinates beyond the world's extent. Those pixels
		// are treated as off the map.
		if(Math.abs(lambdaP) > 180.0)
		{
			return null;
		}
		if(Math.abs(phiP) > 90.0)
		{
			return null;
		}
		
		// rotate back from the oblique grid to true lon/lat
		double[] ll = rotMatrices_.inverse(lambdaP, phiP);
			
		return new PointLL(ll[0], ll[1]);
	}
	

	
	/**
	 * Calculate the image data to be used to recover an image from the inverse
	 * of the transform.
	 */
	@Override
	protected synchronized void calculateInverseArray()
	{		
		double lambdaP, phiP;
		double x, y;
		int ix, iy;
		
		// Rows run from the bottom upward, and each pixel is sampled at its center (+0.5). Rows
		// whose rotated latitude lies beyond ±90° are skipped.
		for (iy = -yMax_; iy < yMax_; iy++) 
		{
			y = iy + 0.5;
			phiP = toDegrees(y * oneOverRS_);
			if( Math.abs(phiP) > 90.0)
			{
				continue;
			}
			
			// Only non-negative x offsets are computed here. setBiSymmetricPoints receives the
			// longitude as an offset from lambdaC_.
			for (ix = 0; ix < xMax_; ix++) 
			{
				x = ix + 0.5;
                lambdaP = toDegrees(x * oneOverRS_);
				if (lambdaP > 180.0)
				{
					break;
				}
				
				double[] ll = rotMatrices_.inverse(lambdaP, phiP);
				setBiSymmetricPoints(ix, iy, ll[0] - lambdaC_, ll[1]);			
			}			
		}
	}
	
	
	/**
		Return an enclosing bounding rectangle giving the bounding 
		(maximum) longitudes and latitudes for the current map boundary.
		The result is found heuristically by sampling points along the 
		center lines and edges of the map.
		
		@return	maximum bounding rectangle lon and lat values
				[0]=leftmost longitude
				[1]=topmost latitude
				[2]=rightmost longitude
				[3]=bottommost latitude
	*/	
	@Override
	public double[] getBoundingRect()
	{
		double wOver2 = 0.5 * outWidth_;
		double hOver2 = 0.5 * outHeight_;
		
		// These are sentinels that any real latitude replaces in the max and min below.
		double tLat = -9999.0;
		double bLat = 9999.0;
		double dlon = 0.0;
		
		// a pole that can be projected lies inside the bounds
		if (transformLL2XY(0.0, 90.0) != null) tLat = 90.0;
		if (transformLL2XY(0.0, -90.0) != null) bLat = -90.0;
		
		int j1 = 0, j2 = 0, j, j3;
		
		double lat;
		PointLL ll;
		
		// find the topmost and bottommost valid rows on the vertical 
		// center line of the map
		for (j = 0; j < hOver2; j++) 
		{
			ll = transformXY2LL(wOver2, j + 0.5);
			if (ll == null)
			{
				continue;
			}
			lat = ll.getLat();
			tLat = Math.max(tLat, lat);
			bLat = Math.min(bLat, lat);
			j1 = j;
			break;
		}
		for (j3 = outHeight_ - 1; j3 > hOver2; j3--) 
		{
			ll = transformXY2LL(wOver2, j3 + 0.5);
			if (ll == null)
			{
				continue;
			}
			lat = ll.getLat();
			tLat = Math.max(tLat, lat);
			bLat = Math.min(bLat, lat);
			j2 = j3;
			break;
		}
		
		double r, rCos, rSin;
		double dlon1, dlon2;
		
		// if neither pole is on the map, sample a circle through the 
		// topmost valid row to widen the longitude range
		if (tLat < 90.0 && bLat > -90.0)
		{
			// r is the pixel distance from the center to the topmost valid row on the center line.
			r = Math.abs(j1 - hOver2);
			for (int i = 5; i < 90; i += 5) 
			{
				rCos = r * Math.cos(Math.toRadians(i));
				rSin = r * Math.sin(Math.toRadians(i));
				// This samples every 5° of a quarter circle of radius r, together with the
				// opposite point. Both samples are pulled one pixel toward the center in x and y.
				ll = transformXY2LL(wOver2 + rCos - 1, hOver2 + rSin - 1);
				if (ll == null)
				{
					dlon1 = 0.0;
				}
				else if (lambdaC_ > ll.getLon()) 
				{
					// A sample west of lambdaC_ on the east side has wrapped past 180°, so 360 is
					// added before the distance is taken. For example, lambdaC_ = 170 and a sample
					// at -175 give |170 - 185| = 15, which the 1.1 pad raises to 16.5.
					dlon1 = 1.1 * Math.abs(lambdaC_ - (ll.getLon() + 360));
				} 
				else
				{
					dlon1 = 1.1 * Math.abs(lambdaC_ - ll.getLon());
				}
				
				ll = transformXY2LL(wOver2 - rCos + 1, hOver2 - rSin + 1);
				if (ll == null)
				{
					dlon2 = 0.0;
				}
				else if (lambdaC_ < ll.getLon()) 
				{
					dlon2 = 1.1 * Math.abs(lambdaC_ - (ll.getLon() - 360));
				} 
				else 
				{
					dlon2 = 1.1 * Math.abs(lambdaC_ - ll.getLon());
				}
				
				dlon = Math.max(Math.max(dlon, dlon1), dlon2);
			}
		}

		
		// scan the topmost and bottommost valid rows from the center 
		// to the right
		for (int i = 0; i < wOver2; i++) 
		{
			// Both rows are scanned outward from the center column until neither has a valid
			// point. The smaller 1.01 pad applies here.
			PointLL ll1 = transformXY2LL(wOver2 + i, j1 + 0.5);			
			PointLL ll2 = transformXY2LL(wOver2 + i, j2 + 0.5);
			
			if(ll1 == null && ll2 == null)
			{
				break;
			}
			if(ll1 == null)
			{
				dlon1 = 0.0;
			}
			else
			{
				lat = ll1.getLat();
				tLat = Math.max(tLat, lat);
				bLat = Math.min(bLat, lat);
				if (lambdaC_ > ll1.getLon()) 
				{
					dlon1 = 1.01 * Math.abs(lambdaC_ - (ll1.getLon() + 360.0));
				} 
				else
				{
					dlon1 = 1.01 * Math.abs(lambdaC_ - ll1.getLon());
				}
			}
			
			if(ll2 == null)
			{
				dlon2 = 0.0;
			}
			else
			{
				lat = ll2.getLat();
				tLat = Math.max(tLat, lat);
				bLat = Math.min(bLat, lat);
				if (lambdaC_ > ll2.getLon()) 
				{
					dlon2 = 1.01 * Math.abs(lambdaC_ - (ll2.getLon() + 360.0));
				} 
				else
				{
					dlon2 = 1.01 * Math.abs(lambdaC_ - ll2.getLon());
				}
			}
			dlon = Math.max(Math.max(dlon, dlon1), dlon2);
		}

		
		// dlat is the larger latitude distance from the center to either extreme found. It also
		// sets a floor for dlon when the map avoids the poles.
		double dlat = Math.max(Math.abs(phiC_ - tLat), Math.abs(phiC_ - bLat));
		double llTop = Math.min(90.0, tLat);
		double llBottom = Math.max(-90.0, bLat);
		double llLeft, llRight;
		
		// The left column is scanned only when both latitude extremes stay within 89.5° and dlon
		// is at most 180°. Otherwise the full longitude range is used.
		if (!(tLat > 89.5) && !(bLat < -89.5) && !(dlon > 180.0)) 
		{
			// merge Lon and Lat info
			dlon = Math.max(dlon, dlat);
			int leftmost = 0;

			// find the leftmost valid point on the horizontal center line
			for (int i = 0; i < wOver2; i++) 
			{
				ll = transformXY2LL(i, hOver2);
				if (ll == null)
				{
					continue;
				}

				if (lambdaC_ < ll.getLon())
				{
					dlon1 = 1.1 * Math.abs(lambdaC_ - (ll.getLon() - 360.0));
				}
				else
				{
					dlon1 = 1.1 * Math.abs(lambdaC_ - ll.getLon());
				}
				dlon = Math.max(dlon, dlon1);
				leftmost = i;
				break;
			}

			// scan up and down from that point
			for (j = 0; j < hOver2; j++) 
			{
				// This samples the leftmost valid column above and below the center row. A
				// west-side sample east of lambdaC_ has wrapped, so 360 is taken off.
				ll = transformXY2LL(leftmost, hOver2 - j + 0.5);
				PointLL ll2 = transformXY2LL(leftmost, hOver2 + j + 0.5);

				if (ll == null && ll2 == null)
				{
					break;
				}
				if (ll == null)
				{
					dlon1 = 0.0;
				}
				else if (lambdaC_ < ll.getLon())
				{
					dlon1 = 1.1 * Math.abs(lambdaC_ - (ll.getLon() - 360.0));
				}
				else
				{
					dlon1 = 1.1 * Math.abs(lambdaC_ - ll.getLon());
				}

				if (ll2 == null)
				{
					dlon2 = 0.0;
				}
				else if (lambdaC_ < ll2.getLon())
				{
					dlon2 = 1.1 * Math.abs(lambdaC_ - (ll2.getLon() - 360.0));
				}
				else
				{
					dlon2 = 1.1 * Math.abs(lambdaC_ - ll2.getLon());
				}
				dlon = Math.max(Math.max(dlon, dlon1), dlon2);
			}
		}
		else
		{
			// the map reaches a pole or spans too much: use the full 360° in lon
			dlon = 180.0;
		}
		
		llLeft = lambdaC_ - dlon;
		llRight = lambdaC_ + dlon;
		
		// wide ranges become the whole globe; otherwise shift into range
		if(llRight - llLeft > 300.0)
		{
			llLeft = -180.0;
			llRight = 180.0;
		} 
		else if(llLeft < -180.0)
		{
			llLeft += 360.0;
			llRight += 360.0;
		}
		
		double[] boundRect = { llLeft, llTop, llRight, llBottom };
		return boundRect;
	}
}
