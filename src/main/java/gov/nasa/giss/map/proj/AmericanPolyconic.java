package gov.nasa.giss.map.proj;

import gov.nasa.giss.math.PointLL;

import java.awt.BasicStroke;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Stroke;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;

/**
 * American Polyconic projection with an adjustable map height, centered on {@code lambdaC_} and {@code phiC_}.
 */
public class AmericanPolyconic extends BiSymmetricProjection {

    // IMPLEMENTATION NOTES
    //
    // For most projections, we are given phi(latitude), lambda(longitude), and from those
    // we must calculate x and y. In here, we are given x and y and must find "inverse" functions that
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
    // central lon/lat (aka lambdaC_/phiC_) at the origin. To pass projected grid coordinates, the
    // variables xx/yy are used.
    // ----------------------------------------------------------------------
    /** Projection name */
    public static final String PROJECTION_NAME = "American Polyconic";
    /** Properties for AmericanPolyconic */
    public static final int PROPERTIES = 131088;
    /**
     * Reference latitude of the outer lobes, used for initial iteration guesses and border checks.
     */
    private static final double LOBE_LAT = 40.9091798673;
    /** Factor for scaling width(x) */
    private static final double WIDTH_FACTOR = Math.PI;
    /** Factor for scaling height(y) */
    private static final double HEIGHT_FACTOR = 2.407633359663;
    /** Default height (of map): 45.0 */
    private static final double DEFAULT_HEIGHT = 45.0;

    /** Height (of map) for scaling, in degrees */
    private double height_ = DEFAULT_HEIGHT;

    /**
     * Create an American Polyconic Projection with the specified output dimensions. Margins are not used.
     *
     * @param width Width of output image (margins not used)
     * @param height Height of output image (margins not used)
     */
    public AmericanPolyconic(int width, int height) {
        this(width, height, 0, 0);
    }

    /**
     * Create an American Polyconic Projection with the specified output dimensions.
     *
     * @param size {@code Dimension} of output image
     * @param margin {@code Dimension} of output margins (left-right and top-bottom)
     */
    public AmericanPolyconic(Dimension size, Dimension margin) {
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
    public AmericanPolyconic(int width, int height, int xmargin, int ymargin) {
        super(PROJECTION_NAME, PROPERTIES,
                width, height, xmargin, ymargin,
                WIDTH_FACTOR, HEIGHT_FACTOR);

        // tunable parameter(s) for this projection
        addParameter(new DoubleParameter( // Height
                "Distance between top center and bottom center of map", "Height", "°",
                DEFAULT_HEIGHT, 0.002, 180.0, true, true));
    }

    // parameterChanged(ProjParameterEvent) ====================================
    @Override
    public void parameterChanged(ProjParameterEvent e) {
        // A null event, or one with no source, falls back to parameter 0, the Height parameter
        // added in the constructor. Any other parameter is rejected because this projection
        // registers only that one.
        ExtraParameter p = e == null ? null : (ExtraParameter) e.getSource();
        if (p == null) {
            p = getParameter(0);
        } else if (p != getParameter(0)) {
            throw new IllegalArgumentException("Unknown parameter");
        }

        // The cast holds because parameter 0 is always the DoubleParameter created in the
        // constructor.
        setHeight(((DoubleParameter) p).getValue());
    }

    // setHeight(double) =======================================================
    /**
     * Set height (of map) for automatic scaling.
     *
     * @param height Height of map
     */
    public void setHeight(double height) {
        height_ = height;
        // height_ must be stored first because autoscale recomputes the scaling from it.
        autoscale();
    }

    // prepareScaling() ======================================================
    @Override
    protected void prepareScaling() {
        // Half the map height in radians becomes the vertical size factor; the default 45° gives
        // 0.3927.
        double halfHRad = 0.5 * toRadians(height_);
        Insets ins = getInsets();
        double uw = outWidth_ - 2.0 * ins.left;	// usable width in pixels
        double uh = outHeight_ - 2.0 * ins.top;	// usable height in pixels
        // The width factor follows the usable aspect ratio so the map fills the image, capped at
        // PI, the full ±180° half-width. For example, 800x400 usable pixels with halfHRad 0.3927
        // give 0.785. The right and bottom margins are taken equal to the left and top ones.
        double widthFactor = Math.min(WIDTH_FACTOR, halfHRad * uw / uh);

        setSizeFactors(widthFactor, halfHRad);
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
        // The central meridian and the equator are handled separately because cot(phi) is infinite
        // at phi = 0. On the central meridian y is the latitude itself, and on the equator x is
        // the longitude itself.
        if (lambdaRad == 0.0) {
            y = phiRad;
        } else if (lat == 0.0) {
            x = lambdaRad;
        } else {
            double sinPhi = Math.sin(phiRad);
            double tanPhi = Math.tan(phiRad);
            double cotPhi = 1.0 / tanPhi;
            // theta = lambda * sin(phi); for example, lambda = pi/2 and phi = pi/6 give theta =
            // pi/4.
            double thetaRad = lambdaRad * sinPhi;

            x = cotPhi * Math.sin(thetaRad);
            y = phiRad + cotPhi * (1.0 - Math.cos(thetaRad));
        }

        // Shift y so that phiC_ is at the center
        y -= phiCRad_;
        // Convert to pixels
        x = outCenterX_ + x * rS_;
        y = outCenterY_ - y * rS_;			// use screen coords (y flipped)

        return new Point2D.Double(x, y);
    }

    // transformXY2LL(double, double) ==========================================
    @Override
    public PointLL transformXY2LL(double xx, double yy) {
        double x = xx - outCenterX_;		// x, y relative to origin at lambdaC_, phiC_
        double y = outCenterY_ - yy;		// and y upwards (screen coords)

        // xMax_ and yMax_ bound the distance from the image center in pixels; anything beyond them
        // has no inverse.
        if (Math.abs(x) > xMax_ || Math.abs(y) > yMax_) {
            return null;				// off image
        }
        // Adjust y from phiC_ to equator
        double yP = y + phiCRad_ * rS_;		// y relative to equator at origin
        // The solve runs in the first quadrant on absolute values, and the signs are put back
        // after iterating.
        double absX = Math.abs(x);
        double absYP = Math.abs(yP);
        double xOverRS = absX * oneOverRS_;
        double yPOverRS = absYP * oneOverRS_;

        // Find lon,lat from x,y
        if (yP == 0.0) {
            // Along the equator x is linear in longitude, so anything past pi radians lies outside
            // the map.
            if (Math.abs(xOverRS) > Math.PI) {
                return null;
            }
            return new PointLL(lambdaC_ + toDegrees(x * oneOverRS_), 0.0);
        }
        if (x == 0.0) {
            if (Math.abs(yPOverRS) > Math.PI / 2.0) {
                return null;
            }
            return new PointLL(lambdaC_, toDegrees(yP * oneOverRS_));
        }

        // Starting latitude for Newton's method. Below the pole's height y/rS is itself a latitude
        // on the central meridian. Above it, in the outer lobes, the guess falls from 90° toward
        // LOBE_LAT and equals pi/2 exactly at yPOverRS = pi/2.
        double phiRad0 = (absYP < rS_ * (Math.PI / 2.0)
                ? yPOverRS
                : Math.PI / 2.0 - toRadians(LOBE_LAT * (yPOverRS - Math.PI / 2.0) / 0.8368370328681034));
        // Iterate to get phiRad, lambdaRad in 1st quadrant
        double[] llRad = iterateXY2LL(absX, absYP, phiRad0);
        // Null when Newton's method does not converge or the latitude or longitude is out of
        // range.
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
        double lon = lambdaC_ + lambda;
        double lat = phi;

        // Check forward image for possible out-of-range or backward mapping
        Point2D.Double xy = transformLL2XY(lon, lat);
        // The forward image must land within 5 pixels of the input in both axes. This rejects
        // solutions that converged to the wrong branch or fall outside the drawn map.
        if (xy != null && Math.abs(xy.x - xx) < 5.0 && Math.abs(xy.y - yy) < 5.0) {
            return new PointLL(lon, lat);
        }
        return null;
    }

    // calculateInverseArray() =================================================
    @Override
    protected synchronized void calculateInverseArray() {
        // Pixel height of the pole above the equator on the central meridian; it separates the two
        // kinds of starting guess.
        double poleY = Math.PI / 2.0 * rS_;

        // Calculate lon, lat for each pixel in the right half, store lon, lat in arrays
        for (int iy = -yMax_; iy < yMax_; iy++) {
            // Sampling at pixel centers keeps x nonzero, so the central-meridian special case is
            // never needed here.
            double y = iy + .5;
            double yP = y + phiCRad_ * rS_;		// y relative to equator at origin
            double absYP = Math.abs(yP);
            double yPOverRS = absYP * oneOverRS_;
            double phiRad = (absYP < poleY
                    ? yPOverRS
                    : Math.PI / 2.0 - toRadians(LOBE_LAT * (yPOverRS - Math.PI / 2.0) / 0.8368370328681034));
            for (int ix = 0; ix < xMax_; ix++) {
                double x = ix + .5;
                double[] llRad = iterateXY2LL(x, absYP, phiRad);
                // Pixels with no solution are left unset.
                if (llRad == null) {
                    continue;
                }
                double lambdaRad = llRad[0];
                // The first-quadrant latitude seeds the next pixel; only the stored one is signed.
                phiRad = llRad[1];
                setBiSymmetricPoints(ix, iy, toDegrees(lambdaRad), toDegrees(yP < 0.0 ? -phiRad : phiRad));
            } // end of x loop
        } // end of y loop
    } // end of calculateInverseArray( )

    // iterateXY2LL() ==========================================================
    /**
     * For a given x,y with no adjustment for phiC (i.e., y relative to equator, x from lambdaC_), iterate to find
     * lambdaRad and phiRad in the first quadrant.
     *
     * @param x x distance from lambdaC_ meridian in pixels
     * @param y y distance from equator in pixels
     * @param phiRad0 Initial latitude for iteration (in radians)
     * @return An array of doubles {@code {lambdaRad, phiRad}}, or {@code null} if the iteration fails or the result
     * is out of range.
     */
    private double[] iterateXY2LL(double x, double y, double phiRad0) {
        // Values are scaled by 1/rS, so the iteration works in radians.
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
        double phiRad = phiRad0;
        // At most 25 Newton steps; convergence means a step under 1e-5 rad. A zero derivative
        // makes the step NaN, which never passes the test, so the loop runs out and null is
        // returned.
        for (int iter = 0; iter < 25; iter++) {
            double twoPhiRad = 2.0 * phiRad;
            double phiRad2 = phiRad * phiRad;
            double tanPhi = Math.tan(phiRad);
            double phiTanPhi = phiRad * tanPhi;
            double sec2Phi = 1.0 + tanPhi * tanPhi;
            double func = twoYY * (phiTanPhi + 1.0) - twoPhiRad - (phiRad2 + rho2) * tanPhi;
            double dfunc = twoYY * (tanPhi + phiRad * sec2Phi) - 2.0 - twoPhiRad * tanPhi - (phiRad2 + rho2) * sec2Phi;
            double dphiRad = -func / dfunc;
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
        // Obtained by rearranging y = phi + cot(phi)(1 - cos(theta)) to solve for cos(theta).
        double cosTheta = 1.0 - (yOverRS - phiRad) * tanPhi;
        // acos yields theta in [0, pi], so the longitude comes out first-quadrant.
        double thetaRad = Math.acos(cosTheta);

        // thetaRad = lambdaRad * sin(phiRad)
        // lambdaRad = thetaRad / sin(phiRad)
        double sinPhi = Math.sin(phiRad);
        // Inverts theta = lambda * sin(phi). A small sin(phi) gives a large lambda, which the
        // range check below rejects; on the equator x is the longitude itself.
        double lambdaRad = (phiRad == 0.0) ? xOverRS : thetaRad / sinPhi;

        // Check lambdaRad range
        if (Math.abs(lambdaRad) > Math.PI) {
            return null;				// out of range
        }

        return new double[]{lambdaRad, phiRad};
    } // end of iterateXY2LL(double, double, double)

    // drawBorderLines =========================================================
    @Override
    protected void drawBorderLines(Graphics2D g2d) {
        Path2D.Double path = new Path2D.Double();

        Insets ins = getInsets();
        // The right and bottom edges come from the left and top insets, so margins are taken as
        // symmetric.
        double tt = ins.top;					// top edge
        double rr = outWidth_ - ins.left;		// right edge
        double bb = outHeight_ - ins.top;		// bottom edge
        double ll = ins.left;					// left edge

        // Find whether poles, lobes, etc. are visible
        boolean npole = transformLL2XY(lambdaC_, 90.0) != null;
        boolean spole = transformLL2XY(lambdaC_, -90.0) != null;
        // The outer meridian is sampled 1e-5° inside lambdaC_ + 180, at the lobe latitude, north
        // and south.
        boolean nlobe = transformLL2XY(lambdaC_ + 180.0 - 1e-05, LOBE_LAT) != null;
        boolean slobe = transformLL2XY(lambdaC_ + 180.0 - 1e-05, -LOBE_LAT) != null;
        // A corner with no inverse lies outside the map outline, so that edge must be clipped.
        boolean tr = transformXY2LL(rr, tt) == null;
        boolean br = transformXY2LL(rr, bb) == null;
        boolean equ = transformLL2XY(lambdaC_ + 180.0 - 1e-05, 0.0) != null;

        // Top border
        if (!nlobe) {
            // When the northern lobe is visible the outline meridian bounds the map, so no top
            // edge is drawn.
            if (npole || tr) {
                // Draw only the parts of the top edge that lie inside the map
                double llx = (npole ? findBorderX(tt, 60.0) : Double.NaN);
                double rrx = (tr ? findBorderX(tt, 20.0) : Double.NaN);
                if (!Double.isNaN(llx) && !Double.isNaN(rrx)) {
                    path.reset();
                    // findBorderX returns right-half x only; outWidth_ - x mirrors it to the left
                    // half.
                    path.moveTo(outWidth_ - rrx, tt);
                    path.lineTo(outWidth_ - llx, tt);
                    path.moveTo(llx, tt);
                    path.lineTo(rrx, tt);
                } else if (Double.isNaN(rrx)) {	// top start-to-llx edge and top llx-to-end edge
                    path.reset();
                    path.moveTo(ll, tt);
                    path.lineTo(outWidth_ - llx, tt);
                    path.moveTo(llx, tt);
                    path.lineTo(rr, tt);
                } else if (Double.isNaN(llx)) {	// top rrx-to-rrx edge
                    path.reset();
                    path.moveTo(outWidth_ - rrx, tt);
                    path.lineTo(rrx, tt);
                }
            } else {
                path.reset();
                path.moveTo(ll, tt);
                path.lineTo(rr, tt);
            }
        }
        g2d.draw(path);

        // Left and right borders
        if (!equ) {
            // When the outer meridian's equator point is visible no side edges are drawn.
            // Otherwise each side is clipped where the outer meridian meets the right column,
            // mirrored to the left.
            if (tr || br) {
                // Draw only the parts of the side edges that lie inside the map
                double tty = (tr ? findBorderY(rr, 20.0) : Double.NaN);
                double bby = (br ? findBorderY(rr, -20.0) : Double.NaN);
                if (!Double.isNaN(tty) && !Double.isNaN(bby)) {
                    path.reset();
                    path.moveTo(rr, tty);
                    path.lineTo(rr, bby);
                    path.moveTo(ll, tty);
                    path.lineTo(ll, bby);
                } else if (Double.isNaN(tty)) {
                    path.reset();
                    path.moveTo(rr, tt);
                    path.lineTo(rr, bby);
                    path.moveTo(ll, tt);
                    path.lineTo(ll, bby);
                } else {
                    path.reset();
                    path.moveTo(rr, tty);
                    path.lineTo(rr, bb);
                    path.moveTo(ll, tty);
                    path.lineTo(ll, bb);
                }
                g2d.draw(path);
            } else {
                path.reset();
                path.moveTo(rr, tt);
                path.lineTo(rr, bb);
                path.moveTo(ll, bb);
                path.lineTo(ll, tt);
                g2d.draw(path);
            }
        }

        // Bottom border
        if (!slobe) {
            if (spole || br) {
                // Draw only the parts of the bottom edge that lie inside the map
                double llx = (spole ? findBorderX(bb, -60.0) : Double.NaN);
                double rrx = (br ? findBorderX(bb, -20.0) : Double.NaN);
                if (!Double.isNaN(llx) && !Double.isNaN(rrx)) {
                    path.reset();
                    path.moveTo(outWidth_ - rrx, bb);
                    path.lineTo(outWidth_ - llx, bb);
                    path.moveTo(llx, bb);
                    path.lineTo(rrx, bb);
                } else if (Double.isNaN(rrx)) {	// bottom start-to-llx edge and bottom llx-to-end edge
                    path.reset();
                    path.moveTo(ll, bb);
                    path.lineTo(outWidth_ - llx, bb);
                    path.moveTo(llx, bb);
                    path.lineTo(rr, bb);
                } else if (Double.isNaN(llx)) {	// bottom rrx-to-rrx edge
                    path.reset();
                    path.moveTo(outWidth_ - rrx, bb);
                    path.lineTo(rrx, bb);
                }
                g2d.draw(path);
            } else {
                path.reset();
                path.moveTo(ll, bb);
                path.lineTo(rr, bb);
                g2d.draw(path);
            }
        }

        // Draw the outer meridians (lambdaC_ +/- 180) as the map outline
        if (npole || spole || tr || br) {
            // The outer meridians are drawn as the outline whenever any edge was clipped or a pole
            // is visible.
            Stroke ostroke = g2d.getStroke();
            if (ostroke instanceof BasicStroke) {
                // Only the cap and join change; the line width is kept. A stroke that is not a
                // BasicStroke is used unchanged, and the original is restored afterwards.
                BasicStroke bstroke = new BasicStroke(((BasicStroke) ostroke).getLineWidth(), BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND);
                g2d.setStroke(bstroke);
            }

            drawMeridian(g2d, lambdaC_ + 180.0 - 1e-05, null);	// offset keeps the meridian inside the map
            drawMeridian(g2d, lambdaC_ - 180.0 + 1e-05, null);
            g2d.setStroke(ostroke);
        }
    } // end of drawBorderLines(Graphics2D)

    // findBorderX(double, double) ===========================================
    /**
     * Find the x pixel at which the outermost meridian crosses the given row.
     *
     * @param yy y-pixel of row on map
     * @param phi0 Starting latitude for iteration, in degrees
     * @return x-pixel of the crossing, or NaN if the iteration fails
     */
    private double findBorderX(double yy, double phi0) {
        // Unlike the inverse, yP is not made absolute here, so bottom rows give negative values
        // and callers pass negative guesses.
        double y = outCenterY_ - yy;
        double yP = y + phiCRad_ * rS_;		// y relative to equator at origin
        double yPOverRS = yP * oneOverRS_;

        double phiRad = toRadians(phi0);
        boolean found = false;
        // Newton's method on y = phi + cot(phi)(1 - cos(pi sin phi)), the outer meridian lambda =
        // pi. The root depends on phi0; the loop is capped at 25 steps with a 1e-5 rad tolerance.
        for (int iter = 0; iter < 25; iter++) {
            double sinPhi = Math.sin(phiRad);
            double cosPhi = Math.cos(phiRad);
            double tanPhi = Math.tan(phiRad);
            double cotPhi = 1.0 / tanPhi;
            double cscPhi = 1.0 / sinPhi;
            double thetaRad = Math.PI * sinPhi;
            double cosTheta = Math.cos(thetaRad);
            double sinTheta = Math.sin(thetaRad);

            // Iterate to get phi
            //      y = phi + cotPhi*(1.0 - cosTheta);
            // using Newton Method
            //      func = phi + cotPhi*(1.0 - cosTheta) - y = 0;
            //      der = 1.0 - cscPhi*cscPhi*(1.0 - cosTheta) + cotPhi*sinTheta*PI*cosPhi;
            double func = phiRad + cotPhi * (1.0 - cosTheta) - yPOverRS;
            double der = 1.0 - cscPhi * cscPhi * (1.0 - cosTheta) + cotPhi * sinTheta * Math.PI * cosPhi;
            double dphiRad = -func / der;
            phiRad += dphiRad;
            if (Math.abs(dphiRad) < 1e-05) {
                found = true;
                break;
            }
        }
        if (!found) {
            return Double.NaN;            // bad phi
        }

        // Calculate x value from this phi
        double sinPhi = Math.sin(phiRad);
        double tanPhi = Math.tan(phiRad);
        double cotPhi = 1.0 / tanPhi;
        double thetaRad = Math.PI * sinPhi;
        double x = cotPhi * Math.sin(thetaRad);
        // Right-half pixel x of the crossing; callers mirror it for the left edge.
        return outCenterX_ + x * rS_;
    } // end of findBorderX(double, double)

    // findBorderY(double, double) ===========================================
    /**
     * Find the y pixel at which the outermost meridian crosses the given column.
     *
     * @param xx x-pixel of column on map
     * @param phi0 Starting latitude for iteration, in degrees
     * @return y-pixel of the crossing, or NaN if the iteration fails
     */
    private double findBorderY(double xx, double phi0) {
        double x = xx - outCenterX_;
        double xOverRS = x * oneOverRS_;

        double phiRad = toRadians(phi0);
        boolean found = false;
        // Newton's method on x = cot(phi) sin(pi sin phi) along the outer meridian. The result
        // depends on phi0, so callers pass +20° or -20° for the top or bottom crossing.
        for (int iter = 0; iter < 25; iter++) {
            double sinPhi = Math.sin(phiRad);
            double cosPhi = Math.cos(phiRad);
            double tanPhi = Math.tan(phiRad);
            double cotPhi = 1.0 / tanPhi;
            double cscPhi = 1.0 / sinPhi;
            double thetaRad = Math.PI * sinPhi;
            double cosTheta = Math.cos(thetaRad);
            double sinTheta = Math.sin(thetaRad);

            // Iterate to get phiRad
            //      x = cotPhi*sinTheta;
            // using Newton Method
            //      func = cotPhi*sinTheta - xOverRS = 0;
            //      der = -cscPhi*cscPhi*sinTheta + cotPhi*cosTheta*PI*cosPhi;
            double func = cotPhi * sinTheta - xOverRS;
            double der = -cscPhi * cscPhi * sinTheta + cotPhi * cosTheta * Math.PI * cosPhi;
            double dphiRad = -func / der;
            phiRad += dphiRad;
            if (Math.abs(dphiRad) < 1e-05) {
                found = true;
                break;
            }
        }
        if (!found) {
            return Double.NaN;            // bad phi
        }

        // Calculate y value from this phi (including adjustment for shifted center, see transformLL2XY)
        double sinPhi = Math.sin(phiRad);
        double tanPhi = Math.tan(phiRad);
        double cotPhi = 1.0 / tanPhi;
        double thetaRad = Math.PI * sinPhi;
        // phiCRad_ is subtracted here just as in the forward transform.
        double y = phiRad - phiCRad_ + cotPhi * (1.0 - Math.cos(thetaRad));
        return outCenterY_ - y * rS_;
    } // end of findBorderY(double, double)
}
