/*
 * Converts longitude/latitude to pixel positions on a Robinson map and back.
 * transformLL2XYIgnoreMargins evaluates polynomials in latitude, scales them by rS_ and places
 * them about outCenterX_/outCenterY_. transformXY2LL reverses this: it solves the latitude
 * polynomial by Newton iteration, then divides x by that latitude's width polynomial.
 * calculateInverseArray does the same solve once per pixel row of one quadrant and passes each
 * pixel to setQSymmetricPoints. All three read the scale and extent fields that the superclass
 * builds from WIDTH_FACTOR and HEIGHT_FACTOR.
 */
package gov.nasa.giss.map.proj;

import gov.nasa.giss.math.PointLL;

import java.awt.Dimension;
import java.awt.geom.Point2D;

/**
 * Implementation of the Robinson projection.
 */
public class Robinson extends PseudocylindricProjection {
	public static final String PROJECTION_NAME = "Robinson";
	private final static double A0 = 0.8488, A2 = -0.1168, A4 = -0.04775, A6 = 0.01206;
	private final static double B1 = 0.96407, B2 = -0.00857, BX=6.41;
	/**
	 * Equals A0*π, the x reached at lambda ±π on the equator: 0.8488*3.14159 ≈ 2.66658.
	 */
	static private final double WIDTH_FACTOR = 2.6665838443670165;
	/**
	 * Equals the polar y: 0.96407*(π/2) - 0.00857*(π/2)^6.41 ≈ 1.51437 - 0.15491 ≈ 1.35946.
	 */
	static private final double HEIGHT_FACTOR = 1.35943699216842;
	
	public Robinson(int width, int height) {
		this(width,height,0,0);
	}

	public Robinson(Dimension size, Dimension margin) {
		this(size.width,size.height,margin.width,margin.height);
	}
		
	public Robinson(int width, int height, int xmargin, int ymargin) {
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
			double phisx = phiqd*phisq;
			double phib1;
			// Math.pow of a negative base with the non-integer exponent BX gives NaN, so the
			// polynomial is evaluated on |phi| and the sign is put back on y below.
			if (lat > 0.0) {
				phib1 = B1*phi + B2*Math.pow(phi,BX);
			} else {
				phib1 = B1*(-phi) + B2*Math.pow((-phi),BX);
			}
			
			y = phib1;
			if (lat < 0.0) {
				y = -y;
			}
			if (lambda == 0.0) {
				x = 0.0;
			} else {
				// Width shrinks with latitude. At the pole the factor is 0.8488 - 0.2882 - 0.2907
				// + 0.1812 ≈ 0.451, about 53% of the equatorial A0.
				x = lambda*(A0 + A2*phisq + A4*phiqd + A6*phisx);
			}
		}
		x = outCenterX_ + x*rS_;
		// Screen y grows downward, so northward distance is subtracted from the center.
		y = outCenterY_ - y*rS_;
		return new Point2D.Double(x,y);
	}
	
	@Override
	public PointLL transformXY2LL(double xx, double yy) {
		// Pixel coordinates are recentred and y is flipped so north is positive. Anything past
		// xMax_, yMax_ or the polar height ymRS_ is off the map.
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
		// solve for |phi|; the sign is restored after the iteration
		double phib1 = Math.abs(y)*oneOverRS_;
		if (y == 0.0) {
			phi = 0.0;
		} else {
			// The start guess is linear between equator and pole. Each Newton step divides by the
			// derivative B1 + B2*BX*phi^(BX-1). If no step falls under 1e-5 radians within 25
			// tries, the result is null.
			phi = (0.5*Math.PI)*Math.abs(y)/ymRS_;
	    boolean converged = false;
	    double delta=0.0;
	    // Newton iteration on B1*phi + B2*phi^BX = y/R
	    for (int iter=0; iter<25; iter++) {
	    	double phiNumerator   = B1*phi + B2*Math.pow(phi,BX) - phib1;
	    	double phiDenominator = B1 + B2*BX*Math.pow(phi,BX-1);
	    	delta = -phiNumerator/phiDenominator;
	    	phi += delta;
	    	if (Math.abs(delta) < 0.00001) {
	    		converged = true;
	    		break;
	    	}
	    }
	    if (!converged) {
	      return null;
	    }
	    if (y < 0) {
	    	phi = -phi;
	    }
	    if (Math.abs(phi) > Math.PI/2) {
	    	return null;
	    }
		}
    if (x == 0.0) {
    	lambda = 0.0;
    } else {
    	if (phi == 0.0) {
    		lambda = x*oneOverRS_/A0;
    	} else {
  			double phisq = phi*phi;
  			double phiqd = phisq*phisq;
  			double phisx = phiqd*phisq;
    	  lambda = x*oneOverRS_/(A0 + A2*phisq + A4*phiqd + A6*phisx);
    	  // A lambda past ±π means x lies outside the map's curved edge at this latitude.
    	  if (Math.abs(lambda) > Math.PI) {
    	  	return null;
    	  }
    	}
    }

		double ylon = toDegrees(lambda); // convert to degrees
		double ylat = toDegrees(phi);    // convert to degrees
		// lambda is measured from the central meridian, so lambdaC_ turns it back into an absolute
		// longitude.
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
			double phib1 = y*oneOverRS_;
			// phi carries over from the previous row as the Newton start, nudged slightly. If a
			// solve fails, the method returns and later rows are not filled.
			phi += 0.00001;  
			double delta;
	    boolean converged = false;
	    for (iterations=0; iterations<25; iterations++) {
	    	double phiNumerator   = B1*phi + B2*Math.pow(phi,BX) - phib1;
	    	double phiDenominator = B1 + B2*BX*Math.pow(phi,BX-1);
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
			double phisx = phiqd*phisq;
			
			// Per-row constant that turns pixel x into lambda. Columns run outward until lambda
			// passes π, the map edge for this row.
			double xFactor = oneOverRS_/(A0 + A2*phisq + A4*phiqd + A6*phisx);
			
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
