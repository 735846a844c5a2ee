/*
 * Converts between longitude/latitude and pixels for the McBryde-Thomas flat-polar sinusoidal
 * layout, whole or split into gores. The forward transform solves theta/2 + sin(theta) =
 * ONE_OVER_TERM2 * sin(lat) by Newton iteration. It then makes y linear in theta and scales x by
 * (0.5 + cos(theta))/1.5. Because y is linear in theta, the inverse reads theta straight from y
 * and latitude from theta. calculateInverseArray fills the pixel table from that inverse;
 * finishScaling depends on oneOverRS_ from the superclass constructor.
 */
package gov.nasa.giss.map.proj;

import gov.nasa.giss.math.PointLL;

import java.awt.Dimension;
import java.awt.geom.Point2D;

import static java.lang.Math.abs;
import static java.lang.Math.asin;
import static java.lang.Math.cos;
import static java.lang.Math.sin;

public class MTFlatPolarSinusoidal extends InterruptedPseudocylindric
{

    public static final String PROJECTION_NAME = "McBryde-Thomas Flat-Polar Sinusoidal";

    private static final double TERM1 = Math.sqrt(1.1902654422649654);
    private static final double ONE_OVER_TERM1 = 1 / TERM1;
    /**
     * TERM2 and ONE_OVER_TERM2 are reciprocals; their product is 1 within rounding.
     */
    private static final double TERM2 = 0.5600991535115574;
    private static final double ONE_OVER_TERM2 = 1.7853981633974483;

    private static final double WIDTH_FACTOR = Math.PI * ONE_OVER_TERM1;
    /**
     * At lat 90, theta = pi/2 solves the equation, since pi/4 + 1 equals ONE_OVER_TERM2. y = theta
     * * ONE_OVER_TERM1 therefore gives this pole height.
     */
    private static final double HEIGHT_FACTOR = Math.PI / 2 * ONE_OVER_TERM1;

    /**
     * Reciprocal of the equator x scale ONE_OVER_TERM1 * rS_.
     */
    private double xFactor0_;


    public MTFlatPolarSinusoidal(int width, int height)
    {
        this(width, height, 0, 0);
    }

    public MTFlatPolarSinusoidal(Dimension size, Dimension margin)
    {
        this(size.width, size.height, margin.width, margin.height);
    }

    public MTFlatPolarSinusoidal(int width, int height, int xmargin, int ymargin)
    {

        super(PROJECTION_NAME, PROPERTIES, width, height,
                xmargin, ymargin, WIDTH_FACTOR, HEIGHT_FACTOR);

        finishScaling();
    }

    protected void finishScaling()
    {
        xFactor0_ = oneOverRS_*TERM1;
    }


    public Point2D.Double transformLL2XYIgnoreMargins(double lon, double lat)
    {
        double x, y;

        if (lat > 90 || lat < -90) return null;

        // calculate theta
        double xi = toRadians(lat);
        double p = ONE_OVER_TERM2 * sin(xi);
        // Newton iteration starts at the latitude and uses the derivative 0.5 + cos(theta). It
        // ends when a step drops below 1e-05 rad, or after 25 steps.
        double theta = xi;
        for(int it = 0; it < 25; it++)
        {
            double dtheta = (0.5*theta + sin(theta) - p) /
                    (0.5 + cos(theta));
            theta -= dtheta;
            if (abs(dtheta) < 1e-05) break;
        }

        y = theta*ONE_OVER_TERM1; // multiply by rS later
        if (!isShowingInterrupted())
        {
            // The factor (0.5 + cos(theta))/1.5 is 1 at the equator and 1/3 at the pole, which
            // gives the flat pole line.
            x = lonToLambdaRad(lon) * ONE_OVER_TERM1 * ( 0.5 + cos(theta))/1.5; // multiply by rS later
        }
        else // interrupted
        {
            double[] gore = getGore(lon, lat);
            double clon = gore[1];
            double dlon = normalizeLon180(lon) - clon;
            // check for wraparound!
            if (normalizeLon180(lon) > gore[2])
            {
                dlon -= 360;
            }
            double dx = toRadians(dlon)*ONE_OVER_TERM1 * ( 0.5 + cos(theta))/1.5; // multiply by rS later
            // The centre is scaled as on the equator (factor 1), matching the uninterrupted map's
            // spacing.
            double cx =  lonToLambdaRad(clon)*ONE_OVER_TERM1; // multiply by rS later
            x = cx + dx;
        }

        x = outCenterX_ + x * rS_;
        y = outCenterY_ - y * rS_;

        return new Point2D.Double(x, y);
    }


    public PointLL transformXY2LL(double xx, double yy)
    {
        double x = xx - outCenterX_;
        double y = outCenterY_ - yy;

        if (abs(x) > xMax_ || abs(y) > yMax_) return null;

        // Inverse of y = theta * ONE_OVER_TERM1.
        double theta = y*oneOverRS_*TERM1;
        double xi = asin((0.5*theta + sin(theta)) * TERM2);
        // asin never leaves +-pi/2, so rows beyond the poles are rejected by their height.
        if (abs(y) > ymRS_) return null;
        // Reciprocal of the forward x scale for this row, in radians per pixel.
        double xfact = 1.5*oneOverRS_*TERM1/(0.5 + cos(theta));
        double lon = getLongitudeForX(x, xfact, xFactor0_, xi > 0);

        if (Double.isNaN(lon) ) return null;

        xi = toDegrees(xi);
        return new PointLL(lon, xi);

    }



    protected synchronized void calculateInverseArray()
    {
        // Pixel centres are scanned upward. Rows under the pole height are skipped, and the first
        // row over it stops the loop. Per-row values are computed once and reused for every
        // column.
        for (int iy=-yMax_; iy < yMax_; iy++)
        {
            double y = iy + 0.5;

            double y_rs = y*oneOverRS_;
            double theta = y_rs*TERM1;
            double xi = asin((0.5*theta + sin(theta)) * TERM2);
            if (y < -ymRS_) continue;
            if (y > ymRS_) break;
            xi = toDegrees(xi);
            double xfact = 1.5*oneOverRS_*TERM1/(0.5 + cos(theta));
            for (int ix=-xMax_; ix < xMax_; ix++)
            {
                double x = ix + 0.5;
                double lon = getLongitudeForX(x, xfact, xFactor0_, xi > 0);
                if (Double.isNaN(lon) ) continue;
                setPoint(ix, iy, lon, xi);
            }
        }

    }
}
