/*
 * Adds symmetry about the equator to the central-meridian symmetry of BiSymmetricProjection, so
 * each computed pixel of one quarter is written to all four mirror positions. The border is drawn
 * by sampling the meridian 180 degrees from lambdaC_ once and mirroring it left to right. The pole
 * lines are drawn only when the poles have visible width, and the south one is mirrored from the
 * north.
 */
package gov.nasa.giss.map.proj;

import gov.nasa.giss.graphics.Bezier;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;

/**
	A projection whose map is symmetric about its central meridian and about 
	the equator, so that the inverse arrays need only be computed for one 
	quarter. Its outline is the meridian opposite the central one, plus the 
	poles where they are lines.
*/
public abstract class QuadSymmetricProjection extends BiSymmetricProjection
{
	public QuadSymmetricProjection(String name, int properties, int width, int height, 
			int xmargin, int ymargin, double xMaxOverR, double yMaxOverR)
	{
		super(name, properties, width, height, xmargin, ymargin, xMaxOverR, yMaxOverR);
	}
	
	
	/**
		Set the inverse arrays at pixel (ix, iy) and its three mirror images.
		
		@param ix	x index (from 0) right of the center
		@param iy	y index (from 0) above the center
		@param dlon	longitude offset from lambdaC_ of (ix, iy)
		@param lat	latitude of (ix, iy)
	*/
	protected void setQSymmetricPoints(int ix, int iy, double dlon, double lat)
	{
		setBiSymmetricPoints(ix, iy, dlon, lat);
		// Row iy above the center mirrors to row -iy-1 below it, so row 0 pairs with row -1 and no
		// row is shared by both halves.
		setBiSymmetricPoints(ix, -iy - 1, dlon, -lat);
	}
	
	
	/**
		Draw the two edge meridians as curves, and the poles if they are lines.
	*/
	@Override
	protected void drawBorderLines(Graphics2D g2d)
	{
		int n = 180;
		Point2D.Double[] east = new Point2D.Double[n + 1];
		Point2D.Double[] west = new Point2D.Double[n + 1];
		for (int j = 0; j <= n; j++)
		{
			// from the north pole to the south pole, just inside the edge; the west edge mirrors it
			east[j] = transformLL2XYIgnoreMargins(lambdaC_ + 180.0 - 1e-05, 90.0 - j * 180.0 / n);
			west[j] = new Point2D.Double(2 * outCenterX_ - east[j].x, east[j].y);
		}
		new Bezier(false, east).paint(g2d);
		new Bezier(false, west).paint(g2d);
		
		// A pole narrower than half a pixel counts as a point, so no pole line is drawn.
		if (east[0].x - west[0].x < 0.5)
		{
			return;
		}
		Path2D.Double poles = new Path2D.Double();
		for (int j = -n; j <= n; j++)
		{
			Point2D.Double p = transformLL2XYIgnoreMargins(lambdaC_ + j * (180.0 - 1e-05) / n, 90.0);
			if (j == -n)
			{
				poles.moveTo(p.x, p.y);
			}
			else
			{
				poles.lineTo(p.x, p.y);
			}
		}
		g2d.draw(poles);
		// the south pole mirrors the north pole
		poles.transform(new AffineTransform(1, 0, 0, -1, 0, 2 * outCenterY_));
		g2d.draw(poles);
	}
}
