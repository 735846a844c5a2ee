/*
 * Converts longitude/latitude to pixels and back using polynomial approximations for both axes. y
 * is an odd polynomial in latitude and x is longitude times an even one.
 * transformLL2XYIgnoreMargins evaluates them directly. transformXY2LL and calculateInverseArray
 * both invert y by Newton iteration and then divide x by the width polynomial.
 * calculateInverseArray covers one quadrant row by row and passes each pixel to
 * setQSymmetricPoints. All three use the scale and extent fields that the superclass derives from
 * WIDTH_FACTOR and HEIGHT_FACTOR.
 */
package gov.nasa.giss.map.proj;

import gov.nasa.giss.math.PointLL;

import java.awt.Dimension;
import java.awt.geom.Point2D;

/**
 * Variant of the Robinson projection using polynomial approximations (C/D) for both axes.
 */
public class RobinsonCD extends PseudocylindricProjection {
	public static final String PROJECTION_NAME = "Robinson (C/D)";
	private final static double A0 = 0.8507, A1 = 0.9642, A2 = -0.1450, A3 = -0.0013, A4 = -0.0104, A5 = -0.0129;
	/**
	 * Equals A0*π, the equatorial x at lambda ±π: 0.8507*3.14159 ≈ 2.67255.
	 */
	static private final double WIDTH_FACTOR = 2.672552870408837;
	/**
	 * Equals the polar y: (π/2)*(0.9642 - 0.0013*2.4674 - 0.0129*6.0881) ≈ 1.5708*0.88246 ≈
	 * 1.38616.
	 */
	static private final double HEIGHT_FACTOR = 1.3861591129060238;

	public RobinsonCD(int width, int height) {
		this(width,height,0,0);
	}

	public RobinsonCD(Dimension size, Dimension margin) {
		this(size.width,size.height,margin.width,margin.height);
	}
		
	public RobinsonCD(int width, int height, int xmargin, int ymargin) {
		super(PROJECTION_NAME, PSEUDOCYLINDRIC, width, height, xmargin, ymargin, WIDTH_FACTOR, HEIGHT_FACTOR);
	}
	
	
	@Override
	public Point2D.Double transformLL2XYIgnoreMargins(double lon, double lat) {
		if ((lat > 90.0) || (lat < -90.0)) {
			return null;
		}
		
		double x,y;
		double lambda = lonToLambdaRad(lon);  // -Math.PI <= lambda <= Math.PI
		double phi = toRadians(lat); // -Math.PI/2 <= phi <= Math.PI/2
		if (phi == 0.0) {
			x = A0 * lambda;
			y = 0.0;
		} else {
			double phisq = phi*phi;
			double phiqd = phisq*phisq;
			
			// y is odd in phi and the width factor depends only on phi², so negative latitudes
			// need no sign handling. At the pole the width factor is 0.8507 - 0.3578 - 0.0633 ≈
			// 0.430.
			y = phi*(A1+A3*phisq+A5*phiqd);
      if (lambda == 0.0) {
      	x = 0.0;
      } else {
      	x = lambda*(A0 + A2*phisq + A4*phiqd);
      }
		}
		x = outCenterX_ + x*rS_;
		y = outCenterY_ - y*rS_;
		return new Point2D.Double(x,y);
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
		
		if (Math.abs(y) > ymRS_) {
			return null;
		}
		double phi,lambda;
		double yoa = y*oneOverRS_;
		if (y == 0.0) {
			phi = 0.0;
		} else {
			// The start guess keeps y's sign. Because y(phi) is odd, Newton works on signed y
			// directly. phiDenominator is the derivative A1 + 3*A3*phi² + 5*A5*phi⁴, built from
			// the same terms as the numerator.
			phi = (0.5*Math.PI)*y/ymRS_;
	    boolean converged = false;
	    double delta=0.0;
	    // Newton iteration on phi*(A1 + A3*phi^2 + A5*phi^4) = y/R
	    for (int iter=0; iter<25; iter++) {
	    	double phisq = phi*phi;
	    	double a3phisq = A3*phisq, a5phisqd = A5*phisq*phisq;
	    	double phiNumerator   = phi*(A1+a3phisq+a5phisqd) - yoa;
	    	double phiDenominator = A1+3*a3phisq+5*a5phisqd;
	    	delta = -phiNumerator/phiDenominator;
	    	phi += delta;
	    	if (Math.abs(delta) < 0.00001) {
	    		converged = true;
	    		break;
	    	}
	    }
	    // If no step falls under 1e-5 radians within 25 iterations, the result is null.
	    if (!converged) {
	      return null;
	    }
	    if (Math.abs(phi) > Math.PI/2) {
	    	return null;
	    }
		}
    if (x == 0.0) {
    	lambda = 0.0;
    } else {
    	if (phi == 0.0) {
    		// On the equator the width polynomial reduces to A0.
    		lambda = x*oneOverRS_/A0;
    	} else {
  			double phisq = phi*phi;
  			double phiqd = phisq*phisq;
    	  lambda = x*oneOverRS_/(A0 + A2*phisq + A4*phiqd);
    	  // Past ±π, x lies beyond the map's edge at this latitude.
    	  if (Math.abs(lambda) > Math.PI) {
    	  	return null;
    	  }
    	}
    }

		double ylon = toDegrees(lambda); // convert to degrees
		double ylat = toDegrees(phi);    // convert to degrees
		// lambdaC_ turns the offset from the central meridian into an absolute longitude.
		return new PointLL(lambdaC_+ylon,ylat);
	}

	/**
	 * Fills the inverse lookup array for one quadrant; the other quadrants
	 * follow by symmetry.
	 */
	@Override
	synchronized protected void calculateInverseArray() {
		double phi = 0.0;
		int iterations = 0;
		for (int iy=0; iy < yMax_; iy++) {
			double y = iy + 0.5;
			// rows beyond the pole are off the map
			if (y > ymRS_) break;
			double yoa = y*oneOverRS_;
			// The previous row's phi, nudged slightly, is the start guess. A failed solve returns
			// and leaves the rows above it unfilled.
			phi += 0.00001;  
			double delta=0.0;
	    boolean converged = false;
	    for (iterations=0; iterations<25; iterations++) {
	    	double phisq = phi*phi;
    		double a3phisq = A3*phisq, a5phisqd = A5*phisq*phisq;
    		double phiNumerator   = phi*(A1+a3phisq+a5phisqd) - yoa;
	    	double phiDenominator = A1+3*a3phisq+5*a5phisqd;
	    	delta = -phiNumerator/phiDenominator;
	    	phi += delta;
	    	if (Math.abs(delta) < 0.00001) {
	    		converged = true;
	    		break;
	    	}
	    }
	    if (!converged) {
	    	return;
	    }
	    
	    double ylat = toDegrees(phi);    // convert to degrees

			double phisq = phi*phi;
			double phiqd = phisq*phisq;
			
			// Per-row conversion from pixel x to lambda. Columns stop once lambda passes π.
			double xFactor = oneOverRS_/(A0 + A2*phisq + A4*phiqd);
			
			for (int ix=0; ix < xMax_; ix++) {
				double x = ix + 0.5;
	      double lambda = x*xFactor;
	      if (lambda > Math.PI) {
	      	break;
	      }
	      double ylon = toDegrees(lambda); // convert to degrees
		
				setQSymmetricPoints(ix,iy,ylon,ylat);
			} // ix
		} // iy
	}
}
