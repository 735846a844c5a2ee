/*
 * Converts between longitude/latitude and pixels for the Mayr projection. The forward transform
 * makes x = lambda * sqrt(cos(phi)) and y an odd polynomial in phi up to phi^11. The inverse
 * solves that polynomial for phi by Newton's method and then divides x by sqrt(cos(phi)). x is odd
 * in lambda and y is odd in phi, so calculateInverseArray computes only non-negative rows and
 * columns and passes each one to setQSymmetricPoints. Unlike the McBryde-Thomas classes, there is
 * no gore mode and no finishScaling step.
 */
package gov.nasa.giss.map.proj;

import gov.nasa.giss.math.PointLL;

import java.awt.Dimension;
import java.awt.geom.Point2D;

import static java.lang.Math.abs;
import static java.lang.Math.cos;
import static java.lang.Math.sqrt;

/** Mayr pseudocylindric projection.
 *
 */
public class Mayr extends PseudocylindricProjection
{
    public static final String PROJECTION_NAME = "Mayr";

    private static final double WIDTH_FACTOR = Math.PI;
    // y at the pole: the polynomial below at phi = pi/2
    private static final double HEIGHT_FACTOR = 1.2184229543071903;

    // polynomial coefficients for y as a function of phi
    private static final double A1 = -1D/12D; // -0.08333333333
    private static final double A2 = -1D/480D; // -0.00208333333
    private static final double A3 = -1D/40320D; // -0.0000248015873
    private static final double A4 = -9.627838403880071e-05;
    private static final double A5 = -2.2815424833654e-05;

    public Mayr(int width, int height)
    {
        this(width, height, 0, 0);
    }

    public Mayr(Dimension size, Dimension margin)
    {
        this(size.width, size.height, margin.width, margin.height);
    }

    public Mayr(int width, int height, int xmargin, int ymargin)
    {

        super(PROJECTION_NAME, PSEUDOCYLINDRIC, width, height,
                xmargin, ymargin, WIDTH_FACTOR, HEIGHT_FACTOR);
    }


    public Point2D.Double transformLL2XYIgnoreMargins(double lon, double lat)
    {
        double x, y;

        if (lat > 90 || lat < -90) return null;

        double phi = toRadians(lat);
        double phi2 = phi*phi;
        double phi4 = phi2*phi2;
        double phi6 = phi2*phi4;
        double phi8 = phi4*phi4;
        double phi10 = phi6*phi4;

        // Meridian width factor: 1 at the equator, about 0.707 at lat 60, and 0 at the poles,
        // where meridians meet in a point.
        double y_to_x = sqrt(cos(phi));
        double lambda = lonToLambdaRad(lon);
        x = lambda*y_to_x;

        // Near the equator y is close to phi, since every correction term carries phi squared or
        // higher.
        y = phi * (1 +
                A1*phi2 +
                A2*phi4 +
                A3*phi6 +
                A4*phi8 +
                A5*phi10
        );


        // Multiply x and y by the appropriate radius to suit the current
        // dymnamically calculated scale of the projection.
        x = outCenterX_ + x * rS_;
        y = outCenterY_ - y * rS_;

        return new Point2D.Double(x, y);
    }


    public PointLL transformXY2LL(double xx, double yy)
    {
        double x = xx - outCenterX_;
        double y = outCenterY_ - yy;

        if (abs(x) > xMax_ || abs(y) > yMax_) return null;

        // Rows above or below the pole height have no latitude.
        if (abs(y) > ymRS_) return null;

        // Solve for phi at this y using Newton's method
        double y_rs = y*oneOverRS_;
        // Linear first guess, exact at y = 0 and at the pole height.
        double phi = Math.PI / 2*y/ymRS_; // first guess
        double resid;
        for(int ii = 0; ii < 25; ii++)
        {
            double x2 = phi * phi;
            double x4 = x2*x2;
            double x6 = x2*x4;
            double x8 = x4*x4;
            double x10 = x6*x4;

            resid = phi*(1 +
                    A1*x2 +
                    A2*x4 +
                    A3*x6 +
                    A4*x8 +
                    A5*x10
            ) - y_rs;

            // Derivative of the polynomial in phi, used for the Newton step.
            double dresid = (1 +
                    3*A1*x2 +
                    5*A2*x4 +
                    7*A3*x6 +
                    9*A4*x8 +
                    11*A5*x10
            );

            // Newton step; the loop ends when a step is under 1e-05 rad, or after 25 iterations.
            double deltaX = -resid/dresid;
            phi += deltaX;

            if (abs(deltaX) < 1e-05)
            {
                break;
            }
        }


        // Toward the pole cos(phi) shrinks, so a fixed pixel x maps to a larger lambda. Points
        // past the outline exceed pi and are rejected below.
        double lambda = x*oneOverRS_ / sqrt(cos(phi));

        if (abs(lambda) > Math.PI)
        {
            return null;
        }

        phi = toDegrees(phi);
        lambda = toDegrees(lambda);

        // lambda is measured from the central meridian lambdaC_.
        return new PointLL(lambdaC_ + lambda, phi);

    }

    protected synchronized void calculateInverseArray()
    {

        double lambda, phi;
        // phi carries over between rows, so each row's Newton solve starts from the previous row's
        // root; the first row starts at 0.
        phi = 0;
        // Only the upper half is scanned; the symmetric quadrants come from setQSymmetricPoints.
        for (int iy=0; iy < yMax_; iy++)
        {
            double y = iy + 0.5;
            // stop once y is greater than ymRS
            if (y > ymRS_) break;
            double y_rs = y * oneOverRS_;

            // Solve for phi at this y using Newton's method,
            // starting from the previous row's solution
            for(int it = 0; it < 25; it++)
            {
                double x2 = phi * phi;
                double x4 = x2*x2;
                double x6 = x2*x4;
                double x8 = x4*x4;
                double x10 = x6*x4;

                double resid = phi*(1 +
                        A1*x2 +
                        A2*x4 +
                        A3*x6 +
                        A4*x8 +
                        A5*x10
                ) - y_rs;

                double dresid = (1 +
                        3*A1*x2 +
                        5*A2*x4 +
                        7*A3*x6 +
                        9*A4*x8 +
                        11*A5*x10
                );

                double deltaX = -resid/dresid;
                phi  += deltaX;

                if (abs(deltaX) < 1e-05)
                {
                    break;
                }
            }
            // A root past the pole means the row lies above the map.
            if (phi > Math.PI / 2) break;
            double phiDeg = toDegrees(phi);

            // Converts pixel x to lambda for this row: lambda = x / (rS_ * sqrt(cos(phi))).
            double y_to_x = oneOverRS_ / sqrt(cos(phi));
            for (int ix=0; ix < xMax_; ix++)
            {
                double x = ix + 0.5;

                lambda = x * y_to_x;
                // lambda grows with x along a row, so the first pixel beyond pi ends that row.
                if (lambda > Math.PI) break;
                lambda = toDegrees(lambda);

                setQSymmetricPoints(ix, iy, lambda, phiDeg);
            }
        }

    }

}
