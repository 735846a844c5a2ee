/*
 * Converts between longitude/latitude and pixel positions for the Hill eucyclic map, which is
 * shaped by Snyder's ratio K. setKRatio turns K into a group of derived constants. A forward call
 * solves for an auxiliary angle θ by Newton iteration, then places the point at polar coordinates
 * (ρ, ω) about the point (0, rho0_). The inverse recovers θ in closed form from ρ, and then
 * recovers sinφ from the same expression that the forward iteration drives to zero. North
 * orientation mirrors latitude on input and y on output. finishScaling derives the arc centres c1_
 * and c2_ that the border and parallel drawing reuse.
 */
package gov.nasa.giss.map.proj;

import gov.nasa.giss.graphics.GraphicUtilities;
import gov.nasa.giss.math.PointLL;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.geom.Arc2D;
import java.awt.geom.Point2D;

public class HillEucyclic extends BiSymmetricProjection {
    public static final String PROJECTION_NAME = "Hill Eucyclic";
    public static final int PROPERTIES = 256;

    private static final double WIDTH_FACTOR = 4. * Math.PI
            / Math.sqrt(22.43597501544853);
    private static final double HEIGHT_FACTOR = Math.PI / 2.;

    private static final double DEFAULT_K = 1.;
    
    private DoubleParameter kRatioParam_;
    private BooleanParameter northOrientationParam_;

    /**
     * When this is false, φ is negated before projecting and y is negated after, which flips the
     * map vertically.
     */
    private boolean northOrientation_ = true;
    /**
     * k_ and the derived fields down to piPlusFourBetaOnePlusK_ are only meaningful together,
     * because setKRatio recomputes all of them at once.
     */
    private double k_;
    private double onePlusK_;
    private double sqrOnePlusK_;
    private double twoOnePlusK_;
    private double beta_;
    private double k2Beta_;
    private double a_;
    private double oneOverA2_;
    private double aRS_;
    private double rho0_;
    private double piPlusFourBetaOnePlusK_;
    /**
     * c2_ is the midpoint between the north and south bend points. c1_ is the shared centre of the
     * parallel arcs, and it is null when the parallels are straight.
     */
    private Point2D.Double c2_;
    private Point2D.Double c1_;

    /**
     * A single arc object is reused for every arc drawn, so drawing methods must set it fully each
     * time.
     */
    private Arc2D.Double arc_ = new Arc2D.Double(Arc2D.OPEN);

    public HillEucyclic(int width, int height) {
        this(width, height, 0, 0);
    }

    public HillEucyclic(Dimension size, Dimension margin) {
        this(size.width, size.height, margin.width, margin.height);
    }

    public HillEucyclic(int width, int height, int xmargin, int ymargin) {
        super(PROJECTION_NAME,
              PROPERTIES,
              width, height,
              xmargin, ymargin,
              WIDTH_FACTOR, HEIGHT_FACTOR);

        kRatioParam_ = new DoubleParameter("Snyder's radial ratio K",
                                           "K ratio",
                                           "(K\u22650)",
                                           DEFAULT_K,
                                           0., Double.POSITIVE_INFINITY,
                                           true, true);

        addParameter(kRatioParam_);
        
        northOrientationParam_ =
            new BooleanParameter("Show oriented to display all of northern hemisphere",
                                 "North orientation",
                                 true);
        addParameter(northOrientationParam_);
    }

    @Override
    public void parameterChanged(ProjParameterEvent e) {
        super.parameterChanged(e);
        // A null event resets to the defaults instead of reading the parameter controls.
        if (e == null || e.getSource() == null) {
            setKRatio(DEFAULT_K);
            setNorthOrientation(true);
        } else if (e.getSource() == kRatioParam_) {
            setKRatio(kRatioParam_.getValue());
        } else if (e.getSource() == northOrientationParam_) {
            setNorthOrientation(northOrientationParam_.isSelected());
            
       }
    }

    public void setKRatio(double k) {
        // Example for K = 1: β = asin(½) = 30°, a = 2√(π/(π + 4π/3)) = 2√(3/7) ≈ 1.309, and rho0_
        // = ½·1.309·(2 + √3) ≈ 2.443.
        k_ = k;
        onePlusK_ = 1. + k_;
        sqrOnePlusK_ = onePlusK_ * onePlusK_;
        twoOnePlusK_ = 2 * onePlusK_;
        beta_ = Math.asin(1. / onePlusK_);
        k2Beta_ = k_ * k_ * beta_;
        a_ = 2. * Math.sqrt(Math.PI / (Math.PI + 4. * beta_ * onePlusK_));
        oneOverA2_ = 1. / (a_ * a_);
        // rho0_ is the y offset of the polar centre for ρ and ω, so y = rho0_ − ρcosω.
        rho0_ = .5 * a_ * ( onePlusK_ + Math.sqrt(k_ * ( 2. + k_ )) );
        piPlusFourBetaOnePlusK_ = Math.PI + 4. * beta_ * onePlusK_;
        autoscale();
    }

    public void setNorthOrientation(boolean b) {
        northOrientation_ = b;
        autoscale();
    }

    @Override
    protected void prepareScaling() {
        double rho = a_ * ( k_ + 2. );
        // a(K+2) is ρ at the south pole. For K = 1 the height factor is |2.443 − 3.927| ≈ 1.484.
        setSizeFactors(WIDTH_FACTOR, Math.abs(Math.abs(rho0_) - rho ));
    }

    @Override
    protected void finishScaling() {
        aRS_ = a_ * rS_;

        // Center equidistant from northern and southern
        // bending points
        Point2D.Double nBend =
                transformLL2XYIgnoreMargins(lambdaC_ + 179.99, 90.);
        Point2D.Double sBend =
                transformLL2XYIgnoreMargins(lambdaC_ + 179.99, -90.);
        c2_ = new Point2D.Double(.5 * ( nBend.x + sBend.x ),
                                 .5 * ( nBend.y + sBend.y ));

        // If the ends lie within 0.1 px horizontally, the parallels are drawn as straight lines.
        if (Math.abs(nBend.x - sBend.x) < .1) {
            c1_ = null;
        } else {
            // The slope of the line through the two bend points is extended to the vertical centre
            // line. The crossing point c1_ is the common centre of the parallel arcs.
            double dydx = (nBend.y - c2_.y) / (nBend.x - c2_.x);
            
            double c1y = c2_.y + dydx * (outCenterX_ - c2_.x);
            c1_ = new Point2D.Double(outCenterX_, c1y);
        }
    }

    @Override
    protected void drawBorderLines(Graphics2D g2d) {
        drawParallel(g2d, 90., null);
        drawParallel(g2d, -90., null);

        double startAngle = toDegrees(beta_);

        // Draw the bending arcs of the N and S parallels
        if (northOrientation_) {
            // The bend arcs have radius a·rS_ around c2_ and sweep 180° from 270° + β, which is
            // 300° for K = 1. South orientation runs the mirrored angles the other way.
            arc_.setArcByCenter(c2_.x, c2_.y, aRS_, 270. + startAngle, 180., Arc2D.OPEN);
        } else {
            arc_.setArcByCenter(c2_.x, c2_.y, aRS_, 90. - startAngle, -180., Arc2D.OPEN);
        }
        g2d.draw(arc_);

        if (northOrientation_) {
            // The left bend arc is centred on the reflection of c2_ across the vertical centre
            // line.
            arc_.setArcByCenter(2 * outCenterX_ - c2_.x, c2_.y, aRS_, 90. - startAngle, 180., Arc2D.OPEN);
        } else {
            arc_.setArcByCenter(2 * outCenterX_ - c2_.x, c2_.y, aRS_, 270. + startAngle, -180., Arc2D.OPEN);
        }
        g2d.draw(arc_);

    }

    @Override
    protected void drawParallel(Graphics2D g2d, double lat, String label) {
        // The parallel's right end point anchors both the straight-line case and the arc case, and
        // the label is not drawn.
        Point2D.Double pt = transformLL2XYIgnoreMargins(lambdaC_ + 179.99, lat);
        if (c1_ == null) {
            double xleft = outCenterX_ - (pt.x - outCenterX_);
            GraphicUtilities.drawLine(g2d, (float)( pt.x ), (float)( pt.y ), (float)( xleft ),
                    (float)( pt.y ));
        } else {
            double dx = (pt.x - c1_.x);
            double dy = (pt.y - c1_.y);
            double rRho = Math.hypot(dx, dy);
            // Example: dy/r = ½ gives angle = 30°, so the arc starts at −30°, at the end point.
            // North orientation sweeps −120° to the mirrored point, and south orientation sweeps
            // +240° the other way round.
            double angle = toDegrees(Math.asin(dy / rRho));

            double extent;
            if (northOrientation_) {
                extent = 2. * angle - 180.;
                arc_.setArcByCenter(c1_.x, c1_.y, rRho, -angle, extent, Arc2D.OPEN);
            } else {
                extent = 2. * angle + 180.;
                arc_.setArcByCenter(c1_.x, c1_.y, rRho, -angle, extent, Arc2D.OPEN);
            }

            g2d.draw(arc_);
        }
    }

    @Override
    public Point2D.Double transformLL2XYIgnoreMargins(double lon, double lat) {
        if (lat > 90. || lat < -90.)
            return null;

        double lambdaRad = lonToLambdaRad(lon);
        double phiRad = toRadians(lat);

        if (Math.abs(lambdaRad) > Math.PI)
            return null;

        if (!northOrientation_) {
            phiRad = - phiRad;
        }

        double rho;
        double beta1;

        // The poles are handled without iteration. At θ = 0 the ρ formula gives aK, and at θ =
        // 180° it gives a(K+2).
        if (phiRad == Math.PI / 2.) {
            rho = a_ * k_;
            beta1 = 0.;
        } else if (phiRad != -Math.PI / 2.){
            double sinPhi = Math.sin(phiRad);
            // This is the target that func is driven to. transformXY2LL inverts it as sinφ = 1 −
            // 2·fleft/(π + 4β(1+K)).
            double lastTerm = .5 * (1. - sinPhi ) * piPlusFourBetaOnePlusK_;

            // Newton iteration on theta
            double thetaRad = Math.PI / 2. - phiRad;
            // Newton's method runs for at most 25 steps, starting from θ = 90° − φ and using dfunc
            // as the slope.
            for (int iter = 0; iter < 25; iter++) {

                double cosTheta = Math.cos(thetaRad);
                double sinTheta = Math.sin(thetaRad);

                beta1 = Math.atan2(sinTheta, onePlusK_ - cosTheta);
                double betaPlusBeta1 = beta_ + beta1;
                double func = thetaRad - k2Beta_ - onePlusK_ * sinTheta +
                              (1. + sqrOnePlusK_ - twoOnePlusK_ * cosTheta) * betaPlusBeta1 - lastTerm;
                double dfunc = twoOnePlusK_ * sinTheta * betaPlusBeta1;

                double dthetaRad = -func / dfunc;
                thetaRad += dthetaRad;
                if (Math.abs(thetaRad) < 1.e-5)
                    break;
            }

            // Final evaluations
            double cosTheta = Math.cos(thetaRad);
            double sinTheta = Math.sin(thetaRad);
            // ρ follows from θ by the law of cosines, with sides 1 and 1+K enclosing θ, scaled by
            // a.
            rho = a_ * Math.sqrt(1. + sqrOnePlusK_ - twoOnePlusK_ * cosTheta);
            beta1 = Math.atan2(sinTheta, onePlusK_ - cosTheta);
        } else {
            rho = a_ * (k_ + 2.);
            beta1 = 0.;
        }

           // Longitude is spread over a fan whose half-angle depends on latitude, so λ = ±180°
           // lands at ω = ±(β + β1).
           double omegaRad = lambdaRad * (beta1 + beta_) / Math.PI;

        double x = rho * Math.sin(omegaRad);
        double y = rho0_ - rho * Math.cos(omegaRad);

        if (!northOrientation_) {
            y = -y;
        }

        x = outCenterX_ + x * rS_;
        y = outCenterY_ - y * rS_;

        return new Point2D.Double(x, y);
    }

    @Override
    public PointLL transformXY2LL(double xx, double yy) {
        double x = xx - outCenterX_;
        double y = outCenterY_ - yy;
        if (Math.abs(x) > xMax_ || Math.abs(y) > yMax_)
            return null;

        if (!northOrientation_) {
            y = -y;
        }

        // Coordinates are divided by the scale into projection units, then measured from the polar
        // centre (0, rho0_).
        double xOverRs = x * oneOverRS_;
        double yOverRs = y * oneOverRS_;
        double yOverRsMinusRho0 = yOverRs - rho0_;

        double rho2 = xOverRs * xOverRs + yOverRsMinusRho0 * yOverRsMinusRho0;
        double rho = Math.sqrt(rho2);

        // acos, as in calculateInverseArray, so points above the arcs' center get |ω| > 90°
        double omegaRad = Math.copySign(Math.acos(- yOverRsMinusRho0 / rho), xOverRs);

        double rho2OverA2 = rho2 * oneOverA2_;
        // The law of cosines used forward is solved here for cosθ. A ρ outside the strip makes
        // |cosθ| > 1, and the NaN that follows is caught below.
        double cosTheta = (1. + sqrOnePlusK_ - rho2OverA2) / (twoOnePlusK_);
        double thetaRad = Math.acos(cosTheta);

        double sinTheta = Math.sin(thetaRad);
        double beta1 = Math.atan2(sinTheta, (onePlusK_ - cosTheta));
        double betaPlusBeta1 = beta_ + beta1;

        // This inverts ω = λ(β+β1)/π for the θ just recovered.
        double lambdaRad = omegaRad * Math.PI / betaPlusBeta1;

        // Must be out of bounds after rounding errors
        if (Double.isNaN(lambdaRad) || Math.abs(lambdaRad) > Math.PI)
            return null;

        double fleft = thetaRad - k2Beta_ - onePlusK_ * sinTheta +
                        (1. + sqrOnePlusK_ - twoOnePlusK_ * cosTheta) * betaPlusBeta1;

        // Because fleft equals the forward target ½(1 − sinφ)(π + 4β(1+K)), solving that for sinφ
        // gives this line.
        double sinPhi = 1. - 2. * fleft / piPlusFourBetaOnePlusK_;
        double phiRad = Math.asin(sinPhi);
        double phi = toDegrees(phiRad);
        double lambda = toDegrees(lambdaRad);

        if (!northOrientation_) {
            phi = - phi;
        }

        // The longitude is returned relative to lambdaC_ and is not normalised.
        return new PointLL(lambdaC_ + lambda, phi);
    }

    @Override
    protected synchronized void calculateInverseArray() {
        double x, y;
        double xOverRs, yOverRs;
        double yOverRsMinusRho0;
        double rho, rho2;
        double sqrYOverRsMinusRho0;
        double rho2OverA2;
        double cosTheta, thetaRad;
        double sinTheta;
        double beta1, betaPlusBeta1;
        double lambdaRad;
        double omegaRad;
        double fleft;
        double sinPhi;
        double phiRad;

        // Each row spans the full height, but only pixel centres right of the middle are
        // evaluated. Each result goes to setBiSymmetricPoints with its offsets ix and iy.
        for (int iy = - yMax_; iy < yMax_; iy++) {
            y = iy + .5;
            if (!northOrientation_) {
                y = - y;
            }
            yOverRs = y * oneOverRS_;
            yOverRsMinusRho0 = yOverRs - rho0_;

            sqrYOverRsMinusRho0 = yOverRsMinusRho0 * yOverRsMinusRho0;
            for (int ix = 0; ix < xMax_; ix++) {
                x = ix + .5;
                xOverRs = x * oneOverRS_;
                rho2 = xOverRs * xOverRs + sqrYOverRsMinusRho0;
                rho = Math.sqrt(rho2);
                // x is positive throughout this loop, so acos alone gives the right sign of ω
                // without copySign.
                omegaRad = Math.acos(- yOverRsMinusRho0 / rho);

                rho2OverA2 = rho2 * oneOverA2_;
                cosTheta = (1. + sqrOnePlusK_ - rho2OverA2) / (twoOnePlusK_);
                thetaRad = Math.acos(cosTheta);
                sinTheta = Math.sin(thetaRad);
                beta1 = Math.atan2(sinTheta, (onePlusK_ - cosTheta));
                betaPlusBeta1 = beta_ + beta1;
                lambdaRad = omegaRad * Math.PI / betaPlusBeta1;

                // Must be out of bounds after rounding errors
                if (Double.isNaN(lambdaRad) || lambdaRad > Math.PI)
                    continue;

                fleft = thetaRad - k2Beta_ - onePlusK_ * sinTheta +
                        (1. + sqrOnePlusK_ - twoOnePlusK_ * cosTheta) * betaPlusBeta1;
                sinPhi = 1. - 2. * fleft / piPlusFourBetaOnePlusK_;
                phiRad = Math.asin(sinPhi);

                if (Math.abs(phiRad) > Math.PI / 2.)
                    continue;

                if (northOrientation_) {
                    // South orientation negates the latitude once more, matching the y flip
                    // applied at the start of the row.
                    setBiSymmetricPoints(ix, iy, toDegrees(lambdaRad), toDegrees(phiRad));
                } else {
                    setBiSymmetricPoints(ix, iy, toDegrees(lambdaRad), -toDegrees(phiRad));
                }
            }
        }
    }

}
