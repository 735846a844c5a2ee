package gov.nasa.giss.map.proj;

import gov.nasa.giss.math.PointLL;

import java.awt.Dimension;
import java.awt.geom.Point2D;

/**
 * American Polyconic projection of the whole globe, centered on the equator at {@code lambdaC_}.
 */
public class AmericanPolyconicGlobal extends PointPoleProjection {

    // IMPLEMENTATION NOTES
    //
    // For most projections, we are given phi(latitude), lambda(longitude), and from those
    // we must calculate x and y. In here, we are given x and y and we must find "inverse" functions that
    // will give phi and lambda, then convert those to longitude and latitude by adding lambdaC.
    //
    // The notation is confusing because of the 2 spaces; longitude/latitude and lambda/phi.
    // I prefer longitude and latitude so I use that wherever possible in order to make it
    // obvious which is which. So:
    //      lon - longitude in degrees
    //      lat - latitude in degrees
    //      lambdaRad - longitude in radians
    //      phiRad - latitude in radians
    //
    // Throughout the code, I use x and y to pass map grid coordinates (that is, coords with the
    // central lon/lat at the origin. To pass projected grid coordinates, the
    // variables xx/yy are used.
    // ----------------------------------------------------------------------
    /** Projection name */
    public static final String PROJECTION_NAME = "American Polyconic (Global)";
    /** Properties for AmericanPolyconicGlobal */
    public static final int PROPERTIES = 16;
    private static final double WIDTH_FACTOR = Math.PI;
    private static final double HEIGHT_FACTOR = 2.407633359663;

    /**
     * Create an American Polyconic Projection with the specified output dimensions. Margins are not used.
     *
     * @param width Width of output image (margins not used)
     * @param height Height of output image (margins not used)
     */
    public AmericanPolyconicGlobal(int width, int height) {
        this(width, height, 0, 0);
    }

    /**
     * Create an American Polyconic Projection with the specified output dimensions.
     *
     * @param size {@code Dimension} of output image
     * @param margin {@code Dimension} of output margins (left-right and top-bottom)
     */
    public AmericanPolyconicGlobal(Dimension size, Dimension margin) {
        this(size.width, size.height, margin.width, margin.height);
    }

    /**
     * Create an American Polyconic Projection with the specified output dimensions.
     *
     * @param width Total width of output image (margins included)
     * @param height Total height of output image (margins included)
     * @param xmargin Left-right margins of output image in pixels
     * @param ymargin Top-bottom margins of output image in pixels
     */
    public AmericanPolyconicGlobal(int width, int height, int xmargin, int ymargin) {
        super(PROJECTION_NAME, PROPERTIES,
                width, height, xmargin, ymargin,
                WIDTH_FACTOR, HEIGHT_FACTOR);
    }

    // transformLL2XY() ========================================================
    @Override
    public Point2D.Double transformLL2XYIgnoreMargins(double lon, double lat) {
        if (lat > 90.0 || lat < -90.0) {
            return null;
        }

        // MAIN FORWARD PROJECTION EQUATION
        double lambdaRad = lonToLambdaRad(lon);
        double phiRad = toRadians(lat);

        double x = 0.0;
        double y = 0.0;
        if (lambdaRad == 0.0) {
            y = phiRad;
        } else if (lat == 0.0) {
            x = lambdaRad;
        } else {
            double sinPhi = Math.sin(phiRad);
            double tanPhi = Math.tan(phiRad);
            double cotPhi = 1.0 / tanPhi;
            double thetaRad = lambdaRad * sinPhi;

            x = cotPhi * Math.sin(thetaRad);
            y = phiRad + cotPhi * (1.0 - Math.cos(thetaRad));
        }
        // Convert to pixels
        x = outCenterX_ + x * rS_;
        y = outCenterY_ - y * rS_;			// use screen coords (y flipped)

        return new Point2D.Double(x, y);
    }

    // transformXY2LL(double, double) ==========================================
    @Override
    public PointLL transformXY2LL(double xx, double yy) {
        double x = xx - outCenterX_;		// x, y relative to origin at lambdaC_ and equator
        double y = outCenterY_ - yy;		// and y upwards (screen coords)

        if (Math.abs(x) > xMax_ || Math.abs(y) > yMax_) {
            return null;				// off image
        }
        // There is no phiC shift, because the equator is always at the image center.
        double yP = y;
        double absX = Math.abs(x);
        double absY = Math.abs(yP);
        double xOverRS = absX * oneOverRS_;
        double yOverRS = absY * oneOverRS_;

        // Find lon,lat from x,y
        if (yP == 0.0) {
            if (Math.abs(xOverRS) > Math.PI) {
                return null;
            }
            return new PointLL(lambdaC_ + toDegrees(x * oneOverRS_), 0.0);
        }
        if (x == 0.0) {
            if (Math.abs(yOverRS) > Math.PI / 2.0) {
                return null;
            }
            return new PointLL(lambdaC_, toDegrees(yP * oneOverRS_));
        }

        // Starting latitude for Newton's method: y/rS below the pole's height. Above it, in the
        // outer lobes, the guess falls from 90° toward 41°, reaching pi/2 exactly at yOverRS =
        // pi/2.
        double phiRad0 = (absY < rS_ * (Math.PI / 2.0)
                ? yOverRS
                : Math.PI / 2.0 - toRadians(41.0 * (yOverRS - Math.PI / 2.0) / 0.8368370328681034));
        // Iterate to get phiRad, lambdaRad in 1st quadrant
        double[] llRad = iterateXY2LL(absX, absY, phiRad0);
        // Null when Newton's method does not converge or the result is out of range.
        if (llRad == null) {
            return null;
        }
        // ... get lambdaRad, phiRad in correct quadrant and convert to degrees
        double lambda = toDegrees(llRad[0]);
        double phi = toDegrees(llRad[1]);
        if (x < 0.0) {
            lambda = -lambda;
        }
        if (yP < 0.0) {
            phi = -phi;
        }
        return new PointLL(lambdaC_ + lambda, phi);
    }

    // calculateInverseArray() =================================================
    @Override
    protected synchronized void calculateInverseArray() {
        double poleY = Math.PI / 2.0 * rS_;

        // Calculate lon, lat for each pixel in one quadrant, store lon, lat in arrays
        for (int iy = 0; iy < yMax_; iy++) {
            // Sampling at pixel centers keeps x and y nonzero, so the axis special cases are never
            // needed.
            double y = iy + .5;
            double yOverRS = y * oneOverRS_;
            double phiRad = (y < poleY
                    ? yOverRS
                    : Math.PI / 2.0 - toRadians(41.0 * (yOverRS - Math.PI / 2.0) / 0.8368370328681034));
            for (int ix = 0; ix < xMax_; ix++) {
                double x = ix + .5;
                double[] llRad = iterateXY2LL(x, y, phiRad);
                // Pixels with no solution are left unset.
                if (llRad == null) {
                    continue;
                }
                double lambdaRad = llRad[0];
                // The solved latitude becomes the starting guess for the next pixel in the row.
                phiRad = llRad[1];
                setQSymmetricPoints(ix, iy, toDegrees(lambdaRad), toDegrees(phiRad));
            } // end of x loop
        } // end of y loop
    } // end of calculateInverseArray( )

    // iterateXY2LL() ==========================================================
    /**
     * For a given x,y (y relative to equator, x from lambdaC), iterate to find lambdaRad and phiRad in the first
     * quadrant.
     *
     * @param x x distance from lambdaC meridian in pixels
     * @param y y distance from equator in pixels
     * @param phiRad0 Initial latitude for iteration (in radians)
     * @return An array of doubles {@code {lambdaRad, phiRad}}, or {@code null} if the iteration fails or the result
     * is out of range.
     */
    private double[] iterateXY2LL(double x, double y, double phiRad0) {
        double yOverRS = y * oneOverRS_;
        double xOverRS = x * oneOverRS_;
        double yy = yOverRS;
        double rho2 = xOverRS * xOverRS + yOverRS * yOverRS;
        double twoYY = 2.0 * yy;

        // Iterate to get latitude using Newton's method
        //      phiNew = phi - func(phi)/derivative(phi)
        // where
        //      func = 2*y*(phi*tan(phi)+1) - 2*phi - (phi*phi+rho2)*tan(phi) = 0
        boolean found = false;
        // A start on the pole, where tan(phi) is infinite, would stop there at once.
        double phiRad = Math.min(phiRad0, Math.PI / 2.0 - 1e-3);
        // At most 25 Newton steps with a 1e-5 rad tolerance. A zero derivative yields a NaN step
        // that never converges, so null is returned.
        for (int iter = 0; iter < 25; iter++) {
            double twoPhiRad = 2.0 * phiRad;
            double phiRad2 = phiRad * phiRad;
            double tanPhi = Math.tan(phiRad);
            double phiTanPhi = phiRad * tanPhi;
            double sec2Phi = 1.0 + tanPhi * tanPhi;
            double func = twoYY * (phiTanPhi + 1.0) - twoPhiRad - (phiRad2 + rho2) * tanPhi;
            double der = twoYY * (tanPhi + phiRad * sec2Phi) - 2.0 - twoPhiRad * tanPhi - (phiRad2 + rho2) * sec2Phi;
            double dphiRad = -func / der;
            phiRad += dphiRad;
            if (Math.abs(dphiRad) < 1e-05) {
                found = true;
                break;
            }
        }
        if (!found) {
            return null;
        }
        // Check phi range
        if (Math.abs(phiRad) > Math.PI / 2.0) {
            return null;				// out of range
        }
        double tanPhi = Math.tan(phiRad);
        // Obtained by rearranging y = phi + cot(phi)(1 - cos(theta)); acos then gives theta in [0,
        // pi].
        double cosTheta = 1.0 - (yOverRS - phiRad) * tanPhi;
        double thetaRad = Math.acos(cosTheta);

        // thetaRad = lambdaRad * sin(phiRad)
        // lambdaRad = thetaRad / sin(phiRad)
        double sinPhi = Math.sin(phiRad);
        // Inverts theta = lambda * sin(phi). A small sin(phi) gives a large lambda, which the
        // check below rejects.
        double lambdaRad = thetaRad / sinPhi;

        // Check lambdaRad range
        if (Math.abs(lambdaRad) > Math.PI) {
            return null;				// out of range
        }

        return new double[]{lambdaRad, phiRad};
    } // end of iterateXY2LL(double, double, double)
}
