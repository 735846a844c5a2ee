/*
 * Maps longitude and latitude to pixels by first passing each point through a LonLatRotator built
 * from the center longitude, the center latitude and a third rotation angle, then applying the
 * Mollweide equations to the rotated coordinates: an auxiliary angle theta is solved by Newton
 * iteration, and the pixel is x = lambda·cSubX_·cos(theta), y = cSubY_·sin(theta), scaled by rS_
 * about the output center. The inverse and the inverse-array fill undo these steps and then undo
 * the rotation. The third-rotation and Bromley parameters update the rotator or the shape
 * constants, and each of those setters ends with autoscale().
 */
package gov.nasa.giss.map.proj;

import gov.nasa.giss.graphics.GraphicUtilities;
import gov.nasa.giss.map.LonLatRotator;
import gov.nasa.giss.math.PointLL;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;

public class MollweideOblique extends AbstractProjection {

	public final static String PROJECTION_NAME = "Mollweide Oblique";
	public final static int PROPERTIES = 131088;

	private static final double CSUBX = 0.9003163161571062;
	private static final double CSUBY = 1.4142135623730951;
	private static final double CSUBX_B = 1;
	private static final double CSUBY_B = 1.2732395447351628;
	private static final double ONE_OVER_PI = 1 / Math.PI;

	private static final double WIDTH_FACTOR = 2.8284271247461903;
	private static final double HEIGHT_FACTOR = Math.sqrt(2.0);

	private double cSubX_ = CSUBX, cSubY_ = CSUBY;
	private double xFactor0_;

	// parameters for MollweideOblique
	private DoubleParameter rParam_; // the third user rotation angle
	private BooleanParameter bParam_; // true if drawing is to be done using
										// Bromley's divisors for x and y

	private LonLatRotator rotMatrices_;

	// rotation to be applied after auto-rotation
	private double thirdRotation_ = 0;

	public MollweideOblique(int width, int height) {
		this(width, height, 0, 0);
	}

	public MollweideOblique(Dimension size, Dimension margin) {
		this(size.width, size.height, margin.width, margin.height);
	}

	public MollweideOblique(int width, int height, int xmargin, int ymargin) {
		super(PROJECTION_NAME, PROPERTIES, width, height, xmargin, ymargin, WIDTH_FACTOR, HEIGHT_FACTOR);
		// The rotator starts from the current center and a zero third rotation; rParam_ is
		// initialised from that same thirdRotation_ value.
		rotMatrices_ = new LonLatRotator(lambdaC_, phiC_, thirdRotation_);
		rParam_ = new DoubleParameter("Third rotation", "Third rotation", "\u00B0 ", thirdRotation_, -180, 180, true,
				true);
		bParam_ = new BooleanParameter("Apply Bromley's scaling", "Apply Bromley's scaling", false);
		addParameter(rParam_);
		addParameter(bParam_);
		autoscale();
	}

	/*
	 * Custom center changes.
	 */
	@Override
	public void setCenter(double lon, double lat) {
		super.setCenter(lon, lat);
		// rotMatrices_ is still null until the constructor assigns it, so any call that arrives
		// before then skips the rotator update.
		if (rotMatrices_ != null)
			rotMatrices_.setAngles(lon, phiC_, thirdRotation_);
	}

	@Override
	public void parameterChanged(ProjParameterEvent e) {
		super.parameterChanged(e);
		ExtraParameter p = (e == null ? null : (ExtraParameter) e.getSource());
		// A null event or source means refresh everything, so both the rotation and the Bromley
		// choice are reapplied from their parameters.
		if (p == null) {
			setXRotation(rParam_.getValue());
			setBromleyScaling(bParam_.isSelected());
		} else if (p == rParam_)
			setXRotation(rParam_.getValue());
		else if (p == bParam_)
			setBromleyScaling(bParam_.isSelected());
	}

	/**
	 * Rebuilds the rotator from the current center plus the new angle, so later forward and
	 * inverse calls use the new orientation.
	 */
	public void setXRotation(double angle) {
		thirdRotation_ = angle;
		rotMatrices_.setAngles(lambdaC_, phiC_, thirdRotation_);
		autoscale();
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
		autoscale();
	}

	@Override
	protected void prepareScaling() {
		// The width factor cSubX_·π is the x reached at lambda = ±π on the equator (cos theta =
		// 1), and the height factor cSubY_ is the y at theta = ±π/2.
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

		// Everything after this line works on the rotated pair lonP, latP, never on the input lon
		// and lat.
		double[] llP = rotMatrices_.rotate(lon, lat);
		double lonP = llP[0];
		double latP = llP[1];

		double x, y;
		// The rotated poles are answered directly because at theta = ±π/2 the Newton derivative 2
		// + 2·cos(2·theta) becomes 0.
		if (latP == 90.0) {
			return new Point2D.Double(outCenterX_, outCenterY_ - cSubY_ * rS_);
		} else if (latP == -90.0) {
			return new Point2D.Double(outCenterX_, outCenterY_ + cSubY_ * rS_);
		} else {
			double phiPRad = toRadians(latP);
			double sinPhiP = Math.sin(phiPRad);
			double piSinPhiP = Math.PI * sinPhiP;
			// Solve for theta iteratively. Formula 13.

			double thetaRad = phiPRad; // initial conditions

			// Newton's method on f(theta) = 2·theta + sin(2·theta) − π·sin(phi), starting at theta
			// = phi, stopping once a step is below 1e-5 radian or after 25 steps. For example, phi
			// = 0 gives f = 0 and a step of 0, so the loop exits on its first pass.
			for (int iter = 0; iter < 25; iter++) { // set a max. iteration
													// count, just in case.
				double twoThetaRad = 2.0 * thetaRad;
				double func = twoThetaRad + Math.sin(twoThetaRad) - piSinPhiP;
				double dfunc = 2.0 + 2.0 * Math.cos(twoThetaRad);
				double dthetaRad = -func / dfunc;
				thetaRad += dthetaRad;
				if (Math.abs(dthetaRad) < 1.0e-5) {
					break;
				}
			}

			x = toRadians(lonP) * cSubX_ * Math.cos(thetaRad);
			y = cSubY_ * Math.sin(thetaRad);
		}

		x = outCenterX_ + x * rS_;
		// Screen y grows downward, so the projected y is subtracted from the center row.
		y = outCenterY_ - y * rS_;

		return new Point2D.Double(x, y);
	}

	@Override
	public gov.nasa.giss.math.PointLL transformXY2LL(double xx, double yy) {
		double x = xx - outCenterX_;
		double y = outCenterY_ - yy;
		if (Math.abs(x) > xMax_ || Math.abs(y) > yMax_)
			return null;
		// When |y| is larger than cSubY_·rS_, the asin argument exceeds 1 and yields NaN, which
		// carries through into phiPRad.
		double thetaRad = Math.asin(y * oneOverRS_ / cSubY_);
		double twoThetaRad = 2.0 * thetaRad;
		double phiPRad = Math.asin((twoThetaRad + Math.sin(twoThetaRad)) * ONE_OVER_PI);
		if (!(Math.abs(phiPRad) <= Math.PI / 2))
			return null; // beyond we can see (NaN above and below the ellipse)
		// The longitude is recovered by dividing x by the row's half-width per radian; a value
		// beyond ±π lies left or right of the ellipse.
		double lambdaPRad = x * oneOverRS_ / (cSubX_ * Math.cos(thetaRad));
		if (Math.abs(lambdaPRad) > Math.PI)
			return null;
		double lambdaP = toDegrees(lambdaPRad);
		double phiP = toDegrees(phiPRad);
		// The point found in rotated coordinates is mapped back to geographic longitude and
		// latitude.
		double[] ll = rotMatrices_.inverse(lambdaP, phiP);
		return new PointLL(ll[0], ll[1]);
	}

	@Override
	protected synchronized void calculateInverseArray() {
		double xFactor, yOverRS, yFactor, thetaRad, twoThetaRad, sinPhiP, phiPRad, lambdaP, phiP, x, y, lambdaPRad;
		// Only the quadrant with ix and iy at or above 0 is solved. Each pixel yields four
		// rotated-frame points (±lambdaP, ±phiP), and each is inverted through the rotator
		// separately.
		for (int iy = 0; iy < yMax_; iy++) {
			// Pixel centers are sampled at half-integers, so row iy = 0 is the row just above the
			// center, at y = 0.5.
			y = iy + 0.5;
			yOverRS = y * oneOverRS_;

			yFactor = yOverRS / cSubY_;
			if (yFactor > 1) // very top or very bottom, beyond
				break;
			thetaRad = Math.asin(yOverRS / cSubY_);
			twoThetaRad = 2.0 * thetaRad;
			sinPhiP = (twoThetaRad + Math.sin(twoThetaRad)) * ONE_OVER_PI;
			phiPRad = Math.asin(sinPhiP);
			phiP = toDegrees(phiPRad);
			// Near the rotated pole the row collapses to one pixel, so only the center column is
			// set, and the break ends the fill.
			if (phiP > 89.99999) {
				// special case at the pole: a single point per row
				double[] llTR = rotMatrices_.inverse(0, phiP);
				double[] llBR = rotMatrices_.inverse(0, -phiP);
				setPoint(0, iy, llTR[0], llTR[1]);
				setPoint(0, -iy - 1, llBR[0], llBR[1]);
				break;
			}
			// xFactor is the radians of lambdaP per pixel along this row.
			xFactor = oneOverRS_ / (cSubX_ * Math.cos(thetaRad)); // longitude step per pixel
			for (int ix = 0; ix < xMax_; ix++) {
				x = ix + 0.5;
				lambdaPRad = x * xFactor;
				// lambdaP grows with ix, so the first pixel beyond ±π marks the edge of the
				// ellipse for this row and for the rest of it.
				if (Math.abs(lambdaPRad) > Math.PI)
					break;
				lambdaP = toDegrees(lambdaPRad);
				phiP = toDegrees(phiPRad);
				double[] llTR = rotMatrices_.inverse(lambdaP, phiP);
				double[] llBR = rotMatrices_.inverse(lambdaP, -phiP);
				double[] llBL = rotMatrices_.inverse(-lambdaP, -phiP);
				double[] llTL = rotMatrices_.inverse(-lambdaP, phiP);
				setPoint(ix, iy, llTR[0], llTR[1]);
				setPoint(ix, -iy - 1, llBR[0], llBR[1]);
				setPoint(-ix - 1, -iy - 1, llBL[0], llBL[1]);
				setPoint(-ix - 1, iy, llTL[0], llTL[1]);
			}
		}
	}

	private void setPoint(int ix, int iy, double lon, double lat) {
		// Center-relative indices become array positions. With outCenterY_ = 100, iy = 0 gives row
		// 99 and iy = −1 gives row 100, so the mirrored row −iy−1 sits just below the center.
		// Out-of-range pixels are dropped.
		int row = outCenterY_ - iy - 1;
		int col = outCenterX_ + ix;
		if (row < 0 || row >= outHeight_ || col < 0 || col >= outWidth_)
			return;
		int index = row * outWidth_ + col;
		invArrayLon_[index] = normalizeLon360(lon);
		invArrayLat_[index] = lat;
		int srcY = getSrcPixelY(lat);
		// invArray_ is written only when both source pixel indices are at least 0; otherwise that
		// entry is left as it was.
		if (srcY > -1) {
			int srcX = getSrcPixelX(lon);
			if (srcX > -1)
				invArray_[index] = (srcY * srcWidth_ + srcX);
		}
	}

	@Override
	protected void drawMeridian(Graphics2D g2d, double lon, String label) {
		// The central meridian is drawn as a single straight segment when the third rotation is a
		// multiple of 90. A normalized angle of 0 or 180 takes the first branch; 90 or 270 takes
		// the second branch.
		if (lon == lambdaC_ && thirdRotation_ % 90 == 0) {
			Point2D.Double p1, p2;
			double modulus360 = normalizeLon360(thirdRotation_) % 360;
			if (modulus360 == 0 || modulus360 == 180) {
				if (phiC_ == 0) {
					// The ±0.00001 offsets keep the endpoints just short of ±90 and of the exact
					// rotated points being targeted.
					p1 = transformLL2XYIgnoreMargins(lon, -89.99999);
					p2 = transformLL2XYIgnoreMargins(lon, 89.99999);
				} else if (phiC_ > 0) {
					p1 = transformLL2XYIgnoreMargins(lon, -90 + phiC_ + 0.00001);
					p2 = transformLL2XYIgnoreMargins(lon + 180, 90 - phiC_ + 0.00001);
				} else {
					p1 = transformLL2XYIgnoreMargins(lon, 90 + phiC_ + 0.00001);
					p2 = transformLL2XYIgnoreMargins(lon + 180, -90 - phiC_ + 0.00001);
				}
			} else {
				p1 = transformLL2XYIgnoreMargins(lon + 180, 0 - phiC_ + 0.00001);
				p2 = transformLL2XYIgnoreMargins(lon + 180, 0 - phiC_ - 0.00001);
			}
			// The segment is drawn only if both endpoints projected; transformLL2XYIgnoreMargins
			// returns null for latitudes outside ±90.
			if (p1 != null & p2 != null) {
				GraphicUtilities.drawLine(g2d, (float) p1.x, (float) p1.y, (float) p2.x, (float) p2.y);
			}
		} else {
			super.drawMeridian(g2d, lon, label);
		}

	}

	@Override
	protected void drawBorderLines(Graphics2D g2d) {
		// The map outline is the ellipse with semi-axes xmRS_ and ymRS_ about the output center.
		ProjectionUtils.drawEllipse(g2d, outCenterX_, outCenterY_, xmRS_, ymRS_);
	}

}
