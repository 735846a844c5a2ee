package gov.nasa.giss.map.proj;

import gov.nasa.giss.math.PointLL;

import java.awt.Dimension;
import java.awt.geom.Point2D;

/**
 * Hoelzel pseudocylindric projection
 */
@SuppressWarnings("serial")
public class Hoelzel extends PseudocylindricProjection {
	// constants
	public static final String PROJECTION_NAME = "H\u00f6lzel";
	/**
	 * CONST_A to CONST_D apply only poleward of 80°, where they replace the cosine-based width
	 * factor.
	 */
	private static final double CONST_A = 0.322673;
	private static final double CONST_B = 0.369722;
	private static final double CONST_C = 0.40928;
	private static final double CONST_D = 1.161517;
	private static final double CONST_E = 1.0 / Math.sqrt(2.0 + Math.PI);
	/**
	 * At the equator the x factor is CONST_E*(1+cos 0) = 2*CONST_E, so a longitude offset of π
	 * lands at x = WIDTH_FACTOR.
	 */
	private static final double WIDTH_FACTOR = 2.0 * CONST_E * Math.PI;
	/**
	 * y equals latitude in radians, so the pole sits at π/2.
	 */
	private static final double HEIGHT_FACTOR = Math.PI / 2.0;


	/**
	 * Constructor without margins
	 * @param width
	 * @param height
	 */
	public Hoelzel(int width, int height) {
		this (width, height, 0, 0);
	}

	/**
	 * Constructor where map size includes margin
	 * @param size
	 * @param margin
	 */
	public Hoelzel(Dimension size, Dimension margin) {
		this (size.width, size.height, margin.width, margin.height);
	}




	/**
	 * Constructor
	 * 
	 * @param xsize The width of the map
	 * @param ysize The height of the map
	 * @param xmargin The horizontal margin
	 * @param ymargin The vertical margin
	 */
	public Hoelzel(int xsize, int ysize, int xmargin, int ymargin) {
		super(PROJECTION_NAME, PSEUDOCYLINDRIC, xsize, ysize, xmargin, ymargin,	
				WIDTH_FACTOR, HEIGHT_FACTOR);
	}
	/******************************************************************************/

	/**
	 * Transform longitude and latitude to coordinates on the
	 * map.
	 *
	 * @param lon The longitude value to transform
	 * @param lat The latitude value to transform
	 * @return A Point2D.Double corresponding to the new X and Y values
	 */
	@Override
	public Point2D.Double transformLL2XYIgnoreMargins(double lon, double lat) {
		if (lat > 90 || lat < -90) { // latitude out of range
			return null;
		}
		double phiRad = toRadians(lat);
		double x, y;
		x = lonToLambdaRad(lon);

		// Poleward of 80° the polar formula takes over. Both branches give about 0.5176 at 80°, so
		// the outline has no step there. At 90°, a is just under 1 and the factor falls to
		// CONST_A, leaving the pole as a line rather than a point.
		if (Math.abs(lat) > 80) {
			double a = Math.max(0, (Math.abs(phiRad) - CONST_C)/CONST_D);
			
			x *= CONST_A + CONST_B * Math.sqrt(1 - a * a);
		}
		else {
			x *= CONST_E * (1.0 + Math.cos(phiRad));
		}
		y = phiRad;

		x = outCenterX_ + x * rS_;
		// Screen y grows downward, so northern latitudes are subtracted from the center row.
		y = outCenterY_ - y * rS_;
		return new Point2D.Double(x,y);
	}
	
	/**
	 * Transform a coordinate on the map to longitude and
	 * latitude.
	 *
	 * @param xx The x coordinate on the map
	 * @param yy The y coordinate on the map
	 * @return A PointLL containing a longitude and latitude value, or null if not defined
	 */
	@Override
	public PointLL transformXY2LL(double xx, double yy) {
		double x = xx - outCenterX_;
		double y = outCenterY_ - yy;
	    if (Math.abs(x) > xMax_ || Math.abs(y) > yMax_) { // outside the map
	        return null;
	    }
		double lambda, phi;
		
		double phiRad = y * oneOverRS_;
		// Inside the bounding rectangle but beyond the pole, so there is no latitude.
		if (Math.abs(phiRad) > HEIGHT_FACTOR) return null;
		phi = toDegrees(phiRad);
		
		double xFactor;
		if (Math.abs(phi) > 80) {
			double a = (Math.abs(phiRad) - CONST_C)/CONST_D;
			xFactor = oneOverRS_ / (CONST_A + CONST_B * Math.sqrt(1 - a * a));
		}
		else {
			xFactor = oneOverRS_ / (CONST_E * (1.0 + Math.cos(phiRad)));
		}
		
		lambda = x * xFactor;
		// The rectangle check admits corners outside the curved outline; past π the point lies
		// beyond the map edge at this latitude.
		if (Math.abs(lambda) > Math.PI) return null;
		lambda = toDegrees(lambda);

		return new PointLL(lambdaC_ + lambda, phi);
	}

	/******************************************************************************/
	/**
	 * Method called for subclasses to calculate the
	 * inverse array.  Most projections will just want
	 * to set the points along the Q-symmetric axes.
	 */
	@Override
	protected synchronized void calculateInverseArray() {
		// Only the quadrant with positive x and y is computed, at pixel centers (+0.5);
		// setQSymmetricPoints fills the other three by symmetry.
		for (int iy = 0; iy < yMax_; iy++) {
			double y = iy + 0.5;
			double phiRad = y * oneOverRS_;
			// stop past the pole
			if (phiRad > HEIGHT_FACTOR) break;
			double phi = toDegrees(phiRad);
			
			double xFactor;
			// phi is never negative in this loop, so no absolute value is taken.
			if (phi > 80) {
				double a = (phiRad - CONST_C)/CONST_D;
				xFactor = oneOverRS_ / (CONST_A + CONST_B * Math.sqrt(1 - a * a));
			}
			else {
				xFactor = oneOverRS_ / (CONST_E * (1.0 + Math.cos(phiRad)));
			}
			
			for (int ix = 0; ix < xMax_; ix++) {
				double x = ix + 0.5;
				// xFactor is fixed for the row, so once lambda passes π every larger ix is outside
				// too; hence break rather than continue.
				double lambda = x * xFactor;
				// stop past the edge of the map
				if (lambda > Math.PI) break;
				
				setQSymmetricPoints(ix, iy, toDegrees(lambda), phi);
			}
		}
	}


}
