/*
 * Projects longitude and latitude with fixed polynomials in latitude. y is an odd polynomial in
 * phi, and x is lambda times an even polynomial in phi, both scaled by rS_ about the output
 * center. The inverse solves the y polynomial for phi by Newton iteration, then divides x by the
 * row's even polynomial and adds back the central meridian lambdaC_. The inverse-array fill solves
 * one latitude per row, moving outward from the center. Each row reuses the previous row's
 * latitude as its starting guess.
 */
package gov.nasa.giss.map.proj;

import gov.nasa.giss.math.PointLL;

import java.awt.Dimension;
import java.awt.geom.Point2D;

public class NaturalEarth extends PseudocylindricProjection {

	public final static String PROJECTION_NAME = "Natural Earth";

	// polynomial coefficients
	private final static double A0 = 0.8707;
	private final static double A1 = 1.007226;
	private final static double A2 = -0.131979;
	private final static double A3 = 0.015085;
	private final static double A4 = -0.013791;
	private final static double A5 = 0.0;
	private final static double A6 = 0.0;
	private final static double A7 = -0.044475;
	private final static double A8 = 0.0;
	private final static double A9 = 0.028874;
	private final static double A10 = 0.003971;
	private final static double A11 = -0.005916;
	private final static double A12 = -0.001529;
	
	private static final double WIDTH_FACTOR = 2.735384723480633;
	private static final double HEIGHT_FACTOR = 1.4224000562099293;

	public NaturalEarth(int width, int height) {
		this(width, height, 0, 0);
	}

	public NaturalEarth(Dimension size, Dimension margin) {
		this(size.width, size.height, margin.width, margin.height);
	}

	public NaturalEarth(int width, int height, int xmargin, int ymargin) {
		super(PROJECTION_NAME, PSEUDOCYLINDRIC, width, height, xmargin, ymargin,
				WIDTH_FACTOR,HEIGHT_FACTOR);

	}

	@Override
	public Point2D.Double transformLL2XYIgnoreMargins(double lon, double lat) {
		if ((lat > 90.0) || (lat < -90.0))
			return null;
		double lambdaRad = lonToLambdaRad(lon);
		double phiRad = toRadians(lat);

		double x, y;
		// At the equator the polynomials reduce to y = 0 and x = lambda·A0.
		if (phiRad == 0) {
			x = lambdaRad * A0;
			y = 0;
		} else {
			double phiRad2 = phiRad * phiRad;
			double phiRad4 = phiRad2 * phiRad2;
			double phiRad6 = phiRad4 * phiRad2;
			double phiRad8 = phiRad6 * phiRad2;
			double phiRad10 = phiRad8 * phiRad2;
			y = phiRad * (A1 + A3 * phiRad2 + A7 * phiRad6 + A9 * phiRad8 + A11 * phiRad10);
			if (lambdaRad == 0) {
				x = 0;
			} else {
				// This even factor is the row's half-width per radian of longitude, and it reduces
				// to A0 at phi = 0.
				x = lambdaRad * (A0 + A2 * phiRad2 + A4 * phiRad4 + A10 * phiRad10 + A12 * phiRad10 * phiRad2);

			}

		}
		x = outCenterX_ + x * rS_;
		y = outCenterY_ - y * rS_;
		return new Point2D.Double(x, y);
	}

	/**
	 * Inverse transform: latitude is found from y by Newton iteration on
	 * 
	 * y = phi (A1 + A3 phi^2 + A7 phi^6 + A9 phi^8 + A11 phi^10)
	 * 
	 * @param xx
	 * @param yy
	 * @return the longitude and latitude, or null if outside the map
	 */
	@Override
	public PointLL transformXY2LL(double xx, double yy) {
		double x = xx - outCenterX_;
		double y = outCenterY_ - yy;
		if ((Math.abs(x) > xMax_) || (Math.abs(y) > yMax_))
			return null;

		// Rows beyond ymRS_ are rejected; ymRS_ also scales the starting guess, so y = ymRS_
		// starts at phi = π/2.
		if (Math.abs(y) > ymRS_)
			return null;

		double yOverRS = y * oneOverRS_;

		double phiRad;
		if (y != 0) {

			// Solve for phi iteratively
			phiRad = Math.PI / 2 * y / ymRS_; // initial condition
			// set a max. iteration count, just in case.

			boolean found = false;

			// Newton step on f(phi) = phi·(A1 + A3·phi² + A7·phi⁶ + A9·phi⁸ + A11·phi¹⁰) − y/rS_.
			// Its derivative multiplies each term by its power: A1 + 3·A3·phi² + 7·A7·phi⁶ +
			// 9·A9·phi⁸ + 11·A11·phi¹⁰.
			for (int iter = 0; iter < 25; iter++) {
				double phiRad2 = phiRad * phiRad;
				double phiRad6 = phiRad2 * phiRad2 * phiRad2;
				double phiRad8 = phiRad6 * phiRad2;
				double phiRad10 = phiRad8 * phiRad2;

				double a3phiRad2 = A3 * phiRad2;
				double a7phirad6 = A7 * phiRad6;
				double a9phirad8 = A9 * phiRad8;
				double a11phirad10 = A11 * phiRad10;
				double func = phiRad * (A1 + a3phiRad2 + a7phirad6 + a9phirad8 + a11phirad10) - yOverRS;
				double dfunc = A1 + 3 * a3phiRad2 + 7 * a7phirad6 + 9 * a9phirad8 + 11 * a11phirad10;
				double dphiRad = -func / dfunc;

				phiRad += dphiRad;
				if (Math.abs(dphiRad) < 1.0e-5) {
					found = true;

					break;
				}

			}
			// If no step fell below 1e-5 within 25 iterations, null is returned instead of an
			// unconverged latitude.
			if (!found) {
				return null;
			}
			if (Math.abs(phiRad) > Math.PI / 2) {
				return null;
			}
		} else {
			phiRad = 0;
		}

		double lambdaRad;

		// A pixel on the center column is on the central meridian, so the division is skipped.
		if (x == 0) {
			lambdaRad = 0;
		} else {
			if (phiRad == 0) {
				lambdaRad = x * oneOverRS_ / A0;
			} else {
				double phiRad2 = phiRad * phiRad;
				double phiRad4 = phiRad2 * phiRad2;
				double phiRad6 = phiRad4 * phiRad2;
				double phiRad8 = phiRad6 * phiRad2;
				double phiRad10 = phiRad8 * phiRad2;
				lambdaRad = x * oneOverRS_ / (A0 + A2 * phiRad2 + A4 * phiRad4 + A10 * phiRad10 + A12 * phiRad10 * phiRad2);
				if (Math.abs(lambdaRad) > Math.PI)
					return null;
			}

		}

		double phi = toDegrees(phiRad);
		double lambda = toDegrees(lambdaRad);
		// The computed longitude is an offset from lambdaC_, which is added back here.
		return new PointLL(lambdaC_+lambda, phi);
	}

	@Override
	protected synchronized void calculateInverseArray() {
		// phiRad is carried across rows as a warm start. Rows are solved outward from the center,
		// so the previous row's solution plus 1e-5 lies close to the next root.
		double phiRad = 0;
		for (int iy = 0; iy < yMax_; iy++) {
			double y = iy + 0.5;

			double yOverRS = y * oneOverRS_;
			// start from the previous row's latitude
			phiRad += 1e-5;
			// Solve for phi iteratively, with a max. iteration count, just in case.

			boolean found = false;

			for (int iter = 0; iter < 25; iter++) {
				double phiRad2 = phiRad * phiRad;
				double phiRad6 = phiRad2 * phiRad2 * phiRad2;
				double phiRad8 = phiRad6 * phiRad2;
				double phiRad10 = phiRad8 * phiRad2;

				double a3phiRad2 = A3 * phiRad2;
				double a7phirad6 = A7 * phiRad6;
				double a9phirad8 = A9 * phiRad8;
				double a11phirad10 = A11 * phiRad10;
				double func = phiRad * (A1 + a3phiRad2 + a7phirad6 + a9phirad8 + a11phirad10) - yOverRS;
				double dfunc = A1 + 3 * a3phiRad2 + 7 * a7phirad6 + 9 * a9phirad8 + 11 * a11phirad10;
				double dphiRad = -func / dfunc;

				phiRad += dphiRad;
				if (Math.abs(dphiRad) < 1.0e-5) {
					found = true;
					break;
				}
			}

			// A row that fails to converge ends the whole fill, so rows further from the center
			// are left unset.
			if (!found) {
				return;
			}

			double phi = toDegrees(phiRad);

			double phiRad2 = phiRad * phiRad;
			double phiRad4 = phiRad2 * phiRad2;
			double phiRad6 = phiRad4 * phiRad2;
			double phiRad8 = phiRad6 * phiRad2;
			double phiRad10 = phiRad8 * phiRad2;
			// longitude step per pixel at the current latitude
			double xFactor = oneOverRS_ / (A0 + A2 * phiRad2 + A4 * phiRad4 + A10 * phiRad10 + A12 * phiRad10 * phiRad2);

			// Only ix and iy at or above 0 are computed here, and each result is handed to
			// setQSymmetricPoints.
			for (int ix = 0; ix < xMax_; ix++) {
				double x = ix + 0.5;
				double lambdaRad = x * xFactor;
				// lambdaRad rises with ix, so the first pixel past π ends this row.
				if (lambdaRad > Math.PI)
					break;
				double lambda = toDegrees(lambdaRad);
				setQSymmetricPoints(ix, iy, lambda, phi);
			}

		}
	}

}
