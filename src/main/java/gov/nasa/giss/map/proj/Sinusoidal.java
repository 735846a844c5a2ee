/*
 * Sinusoidal projection: y is latitude in radians and x is longitude times cos(latitude), both
 * scaled by rS_. In interrupted form, x is measured inside a gore from its central meridian. The
 * inverse and the inverse-array fill both read latitude straight from y. They pass x to
 * getLongitudeForX with that row's factor 1/(rS_·cosφ), so both go through the superclass's gore
 * handling.
 */
package gov.nasa.giss.map.proj;

import gov.nasa.giss.math.PointLL;

import java.awt.Dimension;
import java.awt.geom.Point2D;

/**
 * The Sinusoidal projection, which can also be shown in interrupted form.
 */
public class Sinusoidal extends InterruptedPseudocylindric {
	public static final String PROJECTION_NAME = "Sinusoidal";
	/**
	 * On the equator, lon ±180° gives x = ±π; at the poles y = ±π/2.
	 */
	private static final double WIDTH_FACTOR = Math.PI;
	private static final double HEIGHT_FACTOR = Math.PI/2.0;

	public Sinusoidal(int width, int height) {
		this(width,height,0,0);
	}
	
	public Sinusoidal(Dimension size, Dimension margin) {
		this(size.width,size.height,margin.width,margin.height);
	}
	
	public Sinusoidal(int width, int height, int xmargin, int ymargin) {
		super(PROJECTION_NAME, PROPERTIES, width, height, xmargin, ymargin, WIDTH_FACTOR, HEIGHT_FACTOR);
	}
	
	@Override
	public Point2D.Double transformLL2XYIgnoreMargins(double lon, double lat) {
		if ((lat > 90.0) || (lat < -90.0)) {
			return null;
		}
		
		double xS,yS;
		double phi = toRadians(lat);
		double cosPhi = Math.cos(phi);
		yS = phi;
		
		// x scales with cos(phi); when interrupted, measured from the gore's central meridian
		if (!isShowingInterrupted()) {
			double lambda = lonToLambdaRad(lon);
			xS = lambda*cosPhi;
		} else {
			double[] gore = getGore(lon, lat);
			double clon = gore[1];
			double dlon = normalizeLon180(lon) - clon;
			// A longitude beyond gore[2] has 360° removed from its offset, so dx is taken from
			// clon going the other way round.
			if (normalizeLon180(lon) > gore[2]) {
				dlon -= 360;
			}
			double dx = toRadians(dlon)*cosPhi;
			double cx = lonToLambdaRad(clon);
			xS = cx + dx;
		}

		xS = outCenterX_ + xS*rS_;
		yS = outCenterY_ - yS*rS_;
		return new Point2D.Double(xS,yS);
	}
	
	@Override
	public PointLL transformXY2LL(double xx, double yy) {
		double x = xx - outCenterX_;
		double y = outCenterY_ - yy;
		if (Math.abs(x) > xMax_) {
			return null;
		}
		if (Math.abs(y) > yMax_) {
			return null;
		}
		
		double iphi = y*oneOverRS_;
		if (Math.abs(iphi) > Math.PI/2) {
			return null;
		}
		double cosPhi = Math.cos(iphi);
		// At the poles cosPhi is 0 and a zero factor replaces the division. A NaN from
		// getLongitudeForX marks x as outside the map for this latitude.
		double xFactor = (cosPhi == 0) ? 0.0 : oneOverRS_/cosPhi;
		double lon = getLongitudeForX(x, xFactor, oneOverRS_, iphi>0);
		if (Double.isNaN(lon)) {
			return null;
		}
		double phi = toDegrees(iphi);
		return new PointLL(lon,phi);
	}
	
	@Override
	protected synchronized void calculateInverseArray() {
		// The full grid is filled, not one quadrant. Rows below the south pole are skipped.
		// Because iy rises, the first row past the north pole ends the fill.
		for (int iy=-yMax_; iy < yMax_; iy++) {
			double x,y;
			y = iy + 0.5;
			double  iphi = y*oneOverRS_;
			if (iphi < -Math.PI/2) {
				continue;
			}
			if (iphi > Math.PI/2) {
				return;
			}
			double phi = toDegrees(iphi);
			double cosPhi = Math.cos(iphi);
			double xFactor = (cosPhi == 0) ? 0.0 : oneOverRS_/cosPhi;
			
			for (int ix=-xMax_; ix<xMax_; ix++) {
				x = ix + 0.5;
				double lon = getLongitudeForX(x, xFactor, oneOverRS_, phi>0);
				if (!Double.isNaN(lon)) {
					setPoint(ix,iy,lon,phi);
				}
			}
		}
	}
}
