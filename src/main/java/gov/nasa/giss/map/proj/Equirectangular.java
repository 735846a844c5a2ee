/*
 * Plate Carree projection: x grows linearly with the longitude offset from the central meridian
 * and y with latitude, at rS_ pixels per radian, so the map is π by π/2 radii in half-size. The
 * forward and inverse transforms are direct linear formulas. calculateInverseArray walks one
 * quadrant outward from the center and passes each pixel's degrees to setQSymmetricPoints.
 */
package gov.nasa.giss.map.proj;

import gov.nasa.giss.math.PointLL;

import java.awt.geom.Point2D;

/**
	The Equirectangular (Plate Carree) projection of the whole globe: 
	longitude and latitude map linearly to x and y.
*/
public class Equirectangular extends QuadSymmetricProjection
{
	public static final String PROJECTION_NAME = "Equirectangular";
	
	public static final int PROPERTIES = 2;
	
	private static final double WIDTH_FACTOR = Math.PI;
	private static final double HEIGHT_FACTOR = Math.PI / 2;
	
	
	public Equirectangular(int width, int height)
	{
		this(width, height, 0, 0);
	}
	
	
	public Equirectangular(int width, int height, int xmargin, int ymargin)
	{
		super(PROJECTION_NAME, PROPERTIES, width, height, xmargin, ymargin, 
				WIDTH_FACTOR, HEIGHT_FACTOR);
	}
	
	
	@Override
	public Point2D.Double transformLL2XYIgnoreMargins(double lon, double lat)
	{
		if (lat < -90.0 || lat > 90.0)
		{
			return null;
		}
		double x = outCenterX_ + lonToLambdaRad(lon) * rS_;
		// Screen y grows downward, so northern latitudes are subtracted.
		double y = outCenterY_ - toRadians(lat) * rS_;
		return new Point2D.Double(x, y);
	}
	
	
	@Override
	public PointLL transformXY2LL(double xx, double yy)
	{
		double x = xx - outCenterX_;
		double y = outCenterY_ - yy;
		// Pixels in the margins count as off the map even when zooming makes the map larger than
		// the window.
		if (Math.abs(x) > xMax_ || Math.abs(y) > yMax_)
		{
			return null;
		}
		double lambda = x * oneOverRS_;
		double phi = y * oneOverRS_;
		if (Math.abs(lambda) > Math.PI || Math.abs(phi) > Math.PI / 2)
		{
			return null;
		}
		// The longitude is not normalized, so lambdaC_ 170 plus 30 degrees gives 200.
		return new PointLL(lambdaC_ + toDegrees(lambda), toDegrees(phi));
	}
	
	
	@Override
	protected synchronized void calculateInverseArray()
	{
		for (int iy = 0; iy < yMax_; iy++)
		{
			// Uses pixel centres, half a pixel from the center line; at rS_ 127.3, iy 0 gives phi
			// ≈ 0.0039 rad.
			double phi = (iy + 0.5) * oneOverRS_;
			if (phi > Math.PI / 2)
			{
				// Rows beyond the pole end the scan; this happens when the map is smaller than the
				// window.
				break;
			}
			for (int ix = 0; ix < xMax_; ix++)
			{
				double lambda = (ix + 0.5) * oneOverRS_;
				if (lambda > Math.PI)
				{
					break;
				}
				setQSymmetricPoints(ix, iy, toDegrees(lambda), toDegrees(phi));
			}
		}
	}
}
