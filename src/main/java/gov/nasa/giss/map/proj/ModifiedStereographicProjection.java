/*
 * Maps longitude and latitude to pixels in three steps: oblique stereographic coordinates about a
 * fixed center, then a complex polynomial, then a shift, all scaled by rS_ around the output
 * center. The inverse undoes the shift and scale, solves the polynomial by Newton's method and
 * then inverts the stereographic step. calculateInverseArray runs that inverse over every pixel.
 * The polynomial helper returns both the value and the derivative, so the forward and inverse
 * paths share one evaluation. The center longitude is pinned to lambda0, and setCenter ignores any
 * other longitude.
 */
package gov.nasa.giss.map.proj;

import gov.nasa.giss.math.PointLL;

import java.awt.geom.Point2D;

/**
	A modified stereographic projection (Snyder 1987, ch. 20), on the sphere: 
	the oblique stereographic coordinates w = x' + iy' about (lambda0, phi1) 
	are mapped through the complex polynomial sum of (A[j] + iB[j]) w^j, 
	j = 1..m, and shifted by (xshift, yshift). The center is fixed.
*/
public abstract class ModifiedStereographicProjection extends AbstractProjection
{
	private double lambda0_;
	private double sinPhi1_;
	private double cosPhi1_;
	private double xshift_;
	private double yshift_;
	/** coefficients; index 0 is not used */
	private double[] capA_;
	private double[] capB_;
	
	
	public ModifiedStereographicProjection(String name, int properties, int width, int height,
			int xmargin, int ymargin, double widthFactor, double heightFactor, 
			double lambda0, double phi1, double xshift, double yshift, double[] capA, double[] capB)
	{
		super(name, properties, width, height, xmargin, ymargin, widthFactor, heightFactor);
		lambda0_ = lambda0;
		sinPhi1_ = Math.sin(toRadians(phi1));
		cosPhi1_ = Math.cos(toRadians(phi1));
		xshift_ = xshift;
		yshift_ = yshift;
		capA_ = capA;
		capB_ = capB;
		// lambda0_ is assigned above, so the overridden setCenter already sees it here.
		setCenter(lambda0_, 0.0);
	}
	
	
	@Override
	public boolean isRecenterableLon()
	{
		return false;
	}
	
	
	/** The center longitude always stays at lambda0. */
	@Override
	public void setCenter(double lon, double lat)
	{
		super.setCenter(lambda0_, lat);
	}
	
	
	@Override
	public Point2D.Double transformLL2XYIgnoreMargins(double lon, double lat)
	{
		if (lat < -90.0 || lat > 90.0)
		{
			return null;
		}
		double dlambda = toRadians(lon - lambda0_);
		double phi = toRadians(lat);
		double sinPhi = Math.sin(phi);
		double cosPhi = Math.cos(phi);
		double cosDLambda = Math.cos(dlambda);
		// cosZ is the cosine of the angular distance from (lambda0, phi1); at the center it is 1,
		// giving k = 1, w = (0, 0), z = 0 and the pixel (outCenterX_ + xshift*rS_, outCenterY_ -
		// yshift*rS_).
		double cosZ = sinPhi1_ * sinPhi + cosPhi1_ * cosPhi * cosDLambda;
		// the antipode of the center has no image
		if (cosZ <= -1.0 + 1e-10)
		{
			return null;
		}
		double k = 2.0 / (1.0 + cosZ);
		double[] w = { k * cosPhi * Math.sin(dlambda), k * (cosPhi1_ * sinPhi - sinPhi1_ * cosPhi * cosDLambda) };
		double[] z = polynomial(w)[0];
		// Pixel y grows downward, so the y term is subtracted.
		return new Point2D.Double(outCenterX_ + (z[0] + xshift_) * rS_, outCenterY_ - (z[1] + yshift_) * rS_);
	}
	
	
	@Override
	public PointLL transformXY2LL(double xx, double yy)
	{
		double x = xx - outCenterX_;
		double y = outCenterY_ - yy;
		if (Math.abs(x) > xMax_ || Math.abs(y) > yMax_)
		{
			return null;
		}
		x = x * oneOverRS_ - xshift_;
		y = y * oneOverRS_ - yshift_;
		
		// Newton's method on the complex polynomial, starting from w = z
		double[] w = { x, y };
		boolean found = false;
		for (int iter = 0; iter < 30 && !found; iter++)
		{
			double[][] pd = polynomial(w);
			double fr = pd[0][0] - x;
			double fi = pd[0][1] - y;
			double dr = pd[1][0];
			double di = pd[1][1];
			double d2 = dr * dr + di * di;
			// The step is the complex quotient f/p', (fr + i fi)/(dr + i di), written out by
			// multiplying by the conjugate and dividing by d2.
			double stepR = (fr * dr + fi * di) / d2;
			double stepI = (fi * dr - fr * di) / d2;
			w[0] -= stepR;
			w[1] -= stepI;
			// Convergence needs the sum of the absolute step parts below 1e-10; if 30 iterations
			// pass without that, the pixel gets no inverse.
			found = Math.abs(stepR) + Math.abs(stepI) < 1e-10;
		}
		if (!found)
		{
			return null;
		}
		
		// inverse of the oblique stereographic projection
		double rho = Math.hypot(w[0], w[1]);
		double lon = lambda0_;
		double lat = toDegrees(Math.asin(sinPhi1_));
		// rho of 0 is the center itself, where the division by rho would fail, so lat stays phi1
		// and lon stays lambda0.
		if (rho > 0.0)
		{
			// On the unit sphere the stereographic radius is 2 tan(c/2), so c = 2 atan(rho/2)
			// recovers the angular distance from the center.
			double c = 2.0 * Math.atan(0.5 * rho);
			double sinC = Math.sin(c);
			double cosC = Math.cos(c);
			lat = toDegrees(Math.asin(cosC * sinPhi1_ + w[1] * sinC * cosPhi1_ / rho));
			lon = lambda0_ + toDegrees(Math.atan2(w[0] * sinC, rho * cosPhi1_ * cosC - w[1] * sinPhi1_ * sinC));
		}
		if (!isWithinBounds(lon, lat))
		{
			return null;
		}
		return new PointLL(lon, lat);
	}
	
	
	@Override
	protected synchronized void calculateInverseArray()
	{
		for (int row = outCenterY_ - yMax_; row < outCenterY_ + yMax_; row++)
		{
			for (int col = outCenterX_ - xMax_; col < outCenterX_ + xMax_; col++)
			{
				// Each pixel is sampled at its middle; pixels with no inverse leave their cells
				// unset.
				PointLL ll = transformXY2LL(col + 0.5, row + 0.5);
				if (ll != null)
				{
					setInverseCell(row, col, ll.getLon(), ll.getLat());
				}
			}
		}
	}
	
	
	/**
		@return	{p(w), p'(w)} as {re, im} pairs, where p is the sum of 
				(A[j] + iB[j]) w^j
	*/
	private double[][] polynomial(double[] w)
	{
		// Horner's scheme for q(w) = p(w)/w and its derivative
		int m = capA_.length - 1;
		// m is the highest power, so capA_ and capB_ must have the same length, at least 2.
		double qr = capA_[m], qi = capB_[m];
		double dqr = 0.0, dqi = 0.0;
		for (int j = m - 1; j >= 1; j--)
		{
			// q' is updated before q because q' = q' w + q uses the q of the previous step.
			// Example: with m = 1 the loop does not run, so p = (A1 + iB1) w and p' = A1 + iB1.
			double t = dqr * w[0] - dqi * w[1] + qr;
			dqi = dqr * w[1] + dqi * w[0] + qi;
			dqr = t;
			t = qr * w[0] - qi * w[1] + capA_[j];
			qi = qr * w[1] + qi * w[0] + capB_[j];
			qr = t;
		}
		// p = w q and p' = q + w q'
		double[] p = { qr * w[0] - qi * w[1], qr * w[1] + qi * w[0] };
		double[] dp = { qr + dqr * w[0] - dqi * w[1], qi + dqr * w[1] + dqi * w[0] };
		return new double[][] { p, dp };
	}
}
