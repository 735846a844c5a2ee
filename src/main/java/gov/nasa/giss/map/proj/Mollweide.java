package gov.nasa.giss.map.proj;

import gov.nasa.giss.math.PointLL;

import java.awt.Dimension;
import java.awt.geom.Point2D;

/**
 * Mollweide projection. In prepareScaling, the size factors are set from the
 * current x and y shape constants (standard or Bromley's).
 * 
 */
public class Mollweide extends InterruptedPseudocylindric {
	public static final String PROJECTION_NAME = "Mollweide";

	/**
	 * With the standard constants CSUBX * PI equals WIDTH_FACTOR (2.828...) and CSUBY equals
	 * HEIGHT_FACTOR, so prepareScaling reproduces the default size factors; Bromley's pair gives
	 * PI by 1.273... instead.
	 */
	private static final double CSUBX = 0.9003163161571062;
	private static final double CSUBY = 1.4142135623730951;
	private static final double CSUBX_B = 1;
	private static final double CSUBY_B = 1.2732395447351628;
	private static final double ONE_OVER_PI = 1 / Math.PI;

	private static final double WIDTH_FACTOR = 2.8284271247461903;
	private static final double HEIGHT_FACTOR = Math.sqrt(2.0);

	private double cSubX_ = CSUBX, cSubY_ = CSUBY;
	private double xFactor0_;

	private BooleanParameter bParam_; // true if drawing is to be done using
										// Bromley's divisors for x and y

	public Mollweide(int width, int height) {
		this(width, height, 0, 0);
	}

	public Mollweide(Dimension size, Dimension margin) {
		this(size.width, size.height, margin.width, margin.height);
	}

	public Mollweide(int width, int height, int xmargin, int ymargin) {
		super(PROJECTION_NAME, PROPERTIES, width, height, xmargin, ymargin,
				WIDTH_FACTOR, HEIGHT_FACTOR);
		bParam_ = new BooleanParameter("Apply Bromley's scaling", "Apply Bromley's scaling", false);
		addParameter(bParam_);
		autoscale();
	}

	@Override
	public void parameterChanged(ProjParameterEvent e) {
		super.parameterChanged(e);
		ExtraParameter p = e == null ? null : (ExtraParameter) e.getSource();
		// A null event or a null source re-applies the Bromley setting from the checkbox.
		if ((p == null) || (p == bParam_)) {
			setBromleyScaling(bParam_.isSelected());
		}
	}

	/**
	 * Apply Bromley's shape factors for the Mollweide projection.
	 * 
	 * @param b
	 */
	public void setBromleyScaling(boolean b) {
		if (b) {
			cSubX_ = CSUBX_B;
			cSubY_ = CSUBY_B;
		} else {
			cSubX_ = CSUBX;
			cSubY_ = CSUBY;
		}
		// New constants change the ellipse size, so scaling is redone at once.
		autoscale();
	}

	@Override
	protected void prepareScaling() {
		setSizeFactors(cSubX_ * Math.PI, cSubY_);
	}

	@Override
	protected void finishScaling() {
		xFactor0_ = (oneOverRS_ / cSubX_); // precompute x scaling parameter at
											// phi = 0
	}

	@Override
	public Point2D.Double transformLL2XYIgnoreMargins(double lon, double lat) {
		if ((lat > 90.0) || (lat < -90.0))
			return null;
		double x, y;
		// Poles are placed directly because the Newton derivative 2 + 2 cos(2 theta) is zero at
		// theta = ±90 degrees, and the step would divide by zero.
		if (lat == 90.0) {
			return new Point2D.Double(outCenterX_, outCenterY_ - cSubY_ * rS_);
		} else if (lat == -90.0) {
			return new Point2D.Double(outCenterX_, outCenterY_ + cSubY_ * rS_);
		} else {
			double phiRad = toRadians(lat);
			double sinPhi = Math.sin(phiRad);
			double piSinPhi = Math.PI * sinPhi;
			// Solve for theta iteratively. Formula 13.

			double thetaRad = phiRad; // initial conditions
			// set a max. iteration count, just in case.

			for (int iter = 0; iter < 25; iter++) {
				double twoThetaRad = 2.0 * thetaRad;
				// Newton step on 2 theta + sin(2 theta) = PI sin(phi), starting from theta = phi;
				// it stops when the step is below 1e-5 rad, otherwise the estimate after 25 steps
				// is used.
				double func = twoThetaRad + Math.sin(twoThetaRad) - piSinPhi;
				double dfunc = 2.0 + 2.0 * Math.cos(twoThetaRad);
				double dthetaRad = -func / dfunc;
				thetaRad += dthetaRad;
				if (Math.abs(dthetaRad) < 1.0e-5) {
					break;
				}
			}

			y = cSubY_ * Math.sin(thetaRad);

			if (!isShowingInterrupted()) {
				x = lonToLambdaRad(lon) * cSubX_ * Math.cos(thetaRad);
			} else {
				double[] gore = getGore(lon, lat);
				double clon = gore[1];
				// Offset from the gore's center longitude; a longitude past gore[2] is moved by
				// -360 so the offset is measured the other way round the globe.
				double dlon = normalizeLon180(lon) - clon;
				if (normalizeLon180(lon) > gore[2])
					dlon -= 360;
				double dx = toRadians(dlon) * cSubX_ * Math.cos(thetaRad);
				// The gore center uses the equatorial spacing (no cos theta), so each lobe is
				// centered on its own meridian's equator position.
				double cx = lonToLambdaRad(clon) * cSubX_;
				x = cx + dx;
			}
		}

		// Radius units to pixels; y is negated because screen rows grow downward.
		x = outCenterX_ + x * rS_;

		y = outCenterY_ - y * rS_;

		return new Point2D.Double(x, y);
	}

	@Override
	public gov.nasa.giss.math.PointLL transformXY2LL(double xx, double yy) {
		double x = xx - outCenterX_;
		double y = outCenterY_ - yy;
		if ((Math.abs(x) > xMax_) || (Math.abs(y) > yMax_))
			return null;

		double thetaRad = Math.asin(y * oneOverRS_ / cSubY_);
		double phiRad = Math.asin((2.0 * thetaRad + Math.sin(2.0 * thetaRad)) * ONE_OVER_PI);
		if (Math.abs(phiRad) > Math.PI / 2)
			return null; // beyond we can see
		double xFactor = oneOverRS_ / (cSubX_ * Math.cos(thetaRad));
		// xFactor0_ is this factor at the equator, where cos(theta) is 1.
		double lon = getLongitudeForX(x, xFactor, xFactor0_, phiRad > 0);

		if (Double.isNaN(lon))
			return null;

		double phi = toDegrees(phiRad);

		return new PointLL(lon, phi);
	}

	/**
	 * Fills the inverse array row by row, following ch. 13 of Snyder 1987.
	 * 
	 */
	@Override
	protected synchronized void calculateInverseArray() {
		// Rows are sampled at pixel centers (iy + 0.5), from -yMax_ to yMax_ - 1.
		for (int iy = -yMax_; iy < yMax_; iy++) {
			double y = iy + 0.5;

			// y = cSubY * rS * sin(theta) so sin(theta) = yOverRS / cSubY
			// but we need to handle roundoff in this computation -- if
			// yFactor > 1, then
			// we are beyond the Poles
			//
			double yOverRS = y * oneOverRS_;
			// Round-off can push yFactor past 1, where asin would give NaN.
			double yFactor = yOverRS / cSubY_;

			if (yFactor > 1) // very top or very bottom, beyond
				break;

			double thetaRad = Math.asin(yFactor);
			double twoThetaRad = 2.0 * thetaRad;
			double sinPhi = (twoThetaRad + Math.sin(twoThetaRad)) * ONE_OVER_PI;
			double phiRad = Math.asin(sinPhi);
			double phi = toDegrees(phiRad);

			// At an exact pole the row collapses to one point at ix = 0.
			if (phi == 90.0) {
				setPoint(0, iy, 0, 90);
			} else if (phi == -90.0) {
				setPoint(0, iy, 0, -90);
			} else {

				// longitude step per pixel at the current latitude
				double xFactor = oneOverRS_ / (cSubX_ * Math.cos(thetaRad));

				for (int ix = -xMax_; ix < xMax_; ix++) {
					double x = ix + 0.5;
					double lon = getLongitudeForX(x, xFactor, xFactor0_, (phi > 0));
					if (!Double.isNaN(lon))
						setPoint(ix, iy, lon, phi);
				}
			}

		}

	}

}
