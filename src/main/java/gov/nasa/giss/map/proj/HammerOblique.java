/*
 * Converts between longitude/latitude and pixel positions on an elliptical Hammer map whose centre
 * and orientation can be moved. Each forward call first rotates the point with a LonLatRotator
 * into a frame built from lambdaC_, phiC_ and the user-set third rotation. It then applies the
 * Hammer formulas, scaled by cSubX_ and cSubY_. The inverse methods undo the same steps in reverse
 * order. The two parameters, third rotation and Briesemeister's scaling, feed setXRotation and
 * setBriesemeisterScaling. Each of these re-runs autoscale, so prepareScaling resizes the ellipse
 * and finishScaling refreshes the reciprocals that the inverse code reads.
 */
package gov.nasa.giss.map.proj;

import gov.nasa.giss.graphics.GraphicUtilities;
import gov.nasa.giss.map.LonLatRotator;
import gov.nasa.giss.math.PointLL;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;

public class HammerOblique extends AbstractProjection {
    public static final String PROJECTION_NAME = "Hammer Oblique";
    public static final int PROPERTIES = 131088;

    /**
     * The default pair gives a 2:1 ellipse, and the Briesemeister pair (√7, 4/√7) gives 7:4,
     * because √7 ÷ (4/√7) = 7/4.
     */
    private static final double CSUBX   = 2.;
    private static final double CSUBY   = 1.;
    private static final double CSUBX_B = Math.sqrt(7.);
    private static final double CSUBY_B = 4. / Math.sqrt(7.);
    /**
     * These equal CSUBX·√2 and CSUBY·√2, the ellipse semi-axes in radius units for the default
     * scaling. They match what prepareScaling sets until Briesemeister scaling is switched on.
     */
    private static final double WIDTH_FACTOR = 2. * Math.sqrt(2.);
    private static final double HEIGHT_FACTOR = Math.sqrt(2.);

    private LonLatRotator rotMatrices_;

    private double cSubX_ = CSUBX;
    private double cSubY_ = CSUBY;
    /**
     * Cached reciprocals let the inverse multiply instead of divide. setBriesemeisterScaling must
     * keep them in step with cSubX_ and cSubY_.
     */
    private double oneOverCX_ = 1. / CSUBX;
    private double oneOverCY_ = 1. / CSUBY;
    /**
     * These three stay zero until finishScaling runs during the first autoscale.
     */
    private double oneOver2RS_;
    private double oneOverRSCX_;
    private double oneOverRSCY_;
    private DoubleParameter rParam_;
    private BooleanParameter bParam_;
    private double thirdRotation_ = 0.;

    public HammerOblique(int width, int height) {
        this(width, height, 0, 0);
    }

    public HammerOblique(Dimension size, Dimension margin) {
        this(size.width, size.height, margin.width, margin.height);
    }

    public HammerOblique(int width, int height, int xmargin, int ymargin) {
        super(PROJECTION_NAME,
              PROPERTIES,
              width, height,
              xmargin, ymargin,
              WIDTH_FACTOR, HEIGHT_FACTOR);

        // The rotator starts with no third rotation, and setCenter and setXRotation later feed it
        // all three angles.
        rotMatrices_ = new LonLatRotator(lambdaC_, phiC_);

        rParam_ = new DoubleParameter("Third rotation", "Third rotation",
                                      "\u00b0 ",
                                      thirdRotation_,
                                      -180., 180., true, true);

        bParam_ = new BooleanParameter("Apply Briesemeister's scaling",
                                       "Apply Briesemeister's scaling",
                                       false);

        addParameter(rParam_);
        addParameter(bParam_);

        autoscale();
    }

    @Override
    public void setCenter(double lon, double lat) {
        // Subclass fields are still null while the superclass constructor runs, so the null check
        // skips any call made before rotMatrices_ is assigned.
        super.setCenter(lon, lat);
        if (rotMatrices_ != null)
            rotMatrices_.setAngles(lon, phiC_, thirdRotation_);
    }

    @Override
    public void parameterChanged(ProjParameterEvent e) {
        super.parameterChanged(e);

        // A null event or a null source re-applies both parameters. Otherwise only the parameter
        // that changed is pushed through.
        ExtraParameter p = (e == null) ? null : (ExtraParameter) e.getSource();
        if (p == null) {
            setXRotation(rParam_.getValue());
            setBriesemeisterScaling(bParam_.isSelected());
        } else if (p == rParam_) {
            setXRotation(rParam_.getValue());
        } else if (p == bParam_) {
            setBriesemeisterScaling(bParam_.isSelected());
        }
    }

    public void setXRotation(double angle) {
        thirdRotation_ = angle;
        // The rotator is rebuilt with the current centre so that all three angles stay consistent.
        // autoscale then reruns the sizing hooks.
        rotMatrices_.setAngles(lambdaC_, phiC_, thirdRotation_);
        autoscale();
    }

    public void setBriesemeisterScaling(boolean b) {
        if (b) {
            cSubX_ = CSUBX_B;
            cSubY_ = CSUBY_B;
        } else {
            cSubX_ = CSUBX;
            cSubY_ = CSUBY;
        }
        // The reciprocals must be updated before autoscale, because finishScaling multiplies them
        // into the cached inverse factors.
        oneOverCX_ = 1. / cSubX_;
        oneOverCY_ = 1. / cSubY_;
        autoscale();
    }

    @Override
    protected void finishScaling() {
        oneOver2RS_   = .5 * oneOverRS_;
        oneOverRSCX_  = oneOverRS_ * oneOverCX_;
        oneOverRSCY_  = oneOverRS_ * oneOverCY_;
    }

    @Override
    protected void prepareScaling() {
        // The default scaling gives factors 2√2 and √2. Briesemeister scaling gives √14 ≈ 3.742
        // and 4√2/√7 ≈ 2.138.
        setSizeFactors(cSubX_ * HEIGHT_FACTOR, cSubY_ * HEIGHT_FACTOR);
    }

    @Override
    public Point2D.Double transformLL2XYIgnoreMargins(double lon, double lat) {
        if (lat > 90. || lat < -90.)
            return null;

        // All Hammer formulas below work in the rotated frame, where the chosen centre sits at
        // longitude 0, latitude 0.
        double[] llP = rotMatrices_.rotate(lon, lat);

        // Hammer uses half the rotated longitude, so λ' = 180° becomes 90° here.
        double lambdaPRad = .5 * toRadians(llP[0]);
        double phiPRad = toRadians(llP[1]);

        double cosPhiP = Math.cos(phiPRad);
        double sinPhiP = Math.sin(phiPRad);
        double cosBeta = cosPhiP * Math.cos(lambdaPRad);

        // This equals √(½(1+cosβ)), which reaches 0 only at the point opposite the centre, on the
        // rotated equator at λ' = ±180°. There the output centre is returned instead of dividing
        // by almost zero.
        double sqrtCosBeta = Math.sqrt(.5 * (1. + cosBeta));
        if (sqrtCosBeta < 1.e-5)
            return new Point2D.Double(outCenterX_, outCenterY_);

        double oneOverSqrtCosBeta = 1. / sqrtCosBeta;
        // Example: λ' = 90°, φ' = 0 gives cosβ = cos45° ≈ 0.707 and a root of √0.854 ≈ 0.924, so x
        // = 2·0.707/0.924 ≈ 1.531 and y = 0.
        double x = cSubX_ * cosPhiP * Math.sin(lambdaPRad) * oneOverSqrtCosBeta;
        double y = cSubY_ * sinPhiP * oneOverSqrtCosBeta;
        x = outCenterX_ + x * rS_;
        // Screen y grows downward, so the north offset is subtracted.
        y = outCenterY_ - y * rS_;

        return new Point2D.Double(x, y);
    }

    @Override
    public PointLL transformXY2LL(double xx, double yy) {
        double x = xx - outCenterX_;
        double y = outCenterY_ - yy;
        // Points outside the bounding box of the ellipse are rejected before any trigonometry.
        if (Math.abs(x) > xMax_ || Math.abs(y) > yMax_)
            return null;

        if (x == 0. && y == 0.) {
            return new PointLL(lambdaC_, phiC_);
        }

        // The point is normalised by the ellipse axes and the radius, which gives sin(β/2). Past
        // the ellipse this exceeds 1 and the asin yields NaN.
        double sinHalfBeta = oneOver2RS_ * Math.hypot(x * oneOverCX_, y * oneOverCY_);
        double halfBetaRad = Math.asin(sinHalfBeta);
        double cosHalfBeta = Math.cos(halfBetaRad);
        double cosBeta = Math.cos(2. * halfBetaRad);
        double phiPRad = Math.asin(y * cosHalfBeta * oneOverRSCY_);
        // NaN beyond the ellipse
        if (!(Math.abs(phiPRad) <= Math.PI / 2.))
            return null;

        // At the rotated pole every longitude meets, so 0 is chosen.
        double lambdaPRad =
                (phiPRad == Math.PI / 2.) ? 0. : 2. * Math.atan2(x * cosHalfBeta * oneOverRSCX_, cosBeta);
        if (Math.abs(lambdaPRad) > Math.PI)
            return null;

        double lambdaP = toDegrees(lambdaPRad);
        double phiP = toDegrees(phiPRad);
        double[] ll = rotMatrices_.inverse(lambdaP, phiP);

        return new PointLL(ll[0], ll[1]);
    }

    @Override
    protected synchronized void calculateInverseArray() {
        // Only one quadrant of pixel centres is computed, with offsets at +0.5 from the centre.
        // Hammer is symmetric in the rotated frame, so each result gives four pixels.
        for (int iy = 0; iy < yMax_; iy++) {
            double y = iy + .5;
            double yOverCY = y * oneOverCY_;
            for (int ix = 0; ix < xMax_; ix++) {
                double x = ix + .5;
                double sinHalfBeta = oneOver2RS_ * Math.hypot(x * oneOverCX_, yOverCY);
                double halfBetaRad = Math.asin(sinHalfBeta);
                double cosHalfBeta = Math.cos(halfBetaRad);
                double cosBeta = Math.cos(2. * halfBetaRad);
                double phiPRad = Math.asin(y * cosHalfBeta * oneOverRSCY_);
                // Since x only grows along a row, the rest of the row is skipped once a pixel
                // falls past the rim.
                if (phiPRad > Math.PI / 2.)
                    break;

                double lambdaPRad = (phiPRad == Math.PI / 2.) ? 0. :
                        2. * Math.atan2(x * cosHalfBeta * oneOverRSCX_, cosBeta);
                if (lambdaPRad > Math.PI)
                    break;

                double lambdaP = toDegrees(lambdaPRad);
                double phiP = toDegrees(phiPRad);
                // The mirror images (±λ', ±φ') are each un-rotated separately, because the third
                // rotation and the centre break the symmetry in true longitude and latitude.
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

    private void setPoint(int ix, int iy, double lon, double phi) {
        // Offset iy = 0 maps to the row just above the centre, and iy = −1 maps to the centre row.
        // For example, with outCenterY_ = 100 these are rows 99 and 100.
        int row = outCenterY_ - iy - 1;
        int col = outCenterX_ + ix;
        if (row < 0 || row >= outHeight_ || col < 0 || col >= outWidth_)
            return;

        int index = row * outWidth_ + col;
        invArrayLon_[index] = normalizeLon360(lon);
        invArrayLat_[index] = phi;

        // A source pixel index is stored only when both source coordinates are valid, that is not
        // −1.
        int srcY = getSrcPixelY(phi);
        if (srcY > -1) {
            int srcX = getSrcPixelX(lon);
            if (srcX > -1)
                invArray_[index] = srcY * srcWidth_ + srcX;
        }
    }

    @Override
    protected void drawMeridian(Graphics2D g2d, double lon, String label) {
        Point2D.Double p1;
        Point2D.Double p2;

        // The central meridian needs hand-picked end points when the third rotation is a multiple
        // of 90°, because there its direction through the rotated pole is ambiguous.
        if (lon == lambdaC_ && (thirdRotation_ % 90. == 0.)) {
            // Drawing lambdaC meridian requires some extra work,
            // because the orientation of the meridian is uncertain
            // when P=N(S)P
            double modulus360 = normalizeLon360(thirdRotation_) % 360.;
            if (modulus360 == 0. || modulus360 == 180.) {
                // The rotation does not spin the global center
                // C or equivalent point
                if (phiC_ == 0.) {
                    // equator centered, meridian is vertical
                    p1 = transformLL2XYIgnoreMargins(lon, -89.99999);
                    p2 = transformLL2XYIgnoreMargins(lon, 89.99999);
                } else if (phiC_ > 0.) {
                    // North pole oriented
                    p1 = transformLL2XYIgnoreMargins(lon, -90. + phiC_ + 1.e-5);
                    p2 = transformLL2XYIgnoreMargins(lon + 180., 90. - phiC_ + 1.e-5);
                } else {
                    // South pole oriented
                    p1 = transformLL2XYIgnoreMargins(lon, 90. + phiC_ + 1.e-5);
                    p2 = transformLL2XYIgnoreMargins(lon + 180., -90. - phiC_ + 1.e-5);
                }
            } else {
                // For quarter-turn rotations, two points a hair apart either side of latitude
                // −phiC_ on the opposite meridian fix the line.
                p1 = transformLL2XYIgnoreMargins(lon + 180., 0. - phiC_ + 1.e-5);
                p2 = transformLL2XYIgnoreMargins(lon + 180., 0. - phiC_ - 1.e-5);
            }
            if (p1 != null & p2 != null)
                GraphicUtilities.drawLine(g2d, (float) ( p1.x ), (float) ( p1.y ), (float) ( p2.x ), (float) ( p2.y ));
        } else {
            super.drawMeridian(g2d, lon, label);

        }
    }

    @Override
    protected void drawBorderLines(Graphics2D g2d) {
        // The border is the full ellipse with semi-axes xmRS_ and ymRS_.
        ProjectionUtils.drawEllipse(g2d, outCenterX_, outCenterY_, xmRS_, ymRS_);
    }
}
