/*
 * Converts between longitude/latitude and pixels for the McBryde-Thomas flat-polar quartic layout,
 * whole or split into gores. The forward transform solves sin(theta/2) + sin(theta) =
 * HALF_TWO_PLUS_SQRT2 * sin(lat) for theta by Newton iteration. It then takes y from theta and
 * scales x by a meridian factor of theta. The inverse needs no iteration: it recovers theta from y
 * and latitude from theta directly. calculateInverseArray applies that inverse to each pixel
 * centre, and finishScaling must run after the superclass constructor sets oneOverRS_.
 */
package gov.nasa.giss.map.proj;

import gov.nasa.giss.math.PointLL;

import java.awt.Dimension;
import java.awt.geom.Point2D;

import static java.lang.Math.abs;
import static java.lang.Math.asin;
import static java.lang.Math.cos;
import static java.lang.Math.sin;
import static java.lang.Math.sqrt;

public class MTFlatPolarQuartic extends InterruptedPseudocylindric
{

    public static final String PROJECTION_NAME = "McBryde-Thomas Flat-Polar Quartic";

    private static final double TWO_PLUS_SQRT2 = 3.414213562373095;
    private static final double HALF_TWO_PLUS_SQRT2 = 0.5*TWO_PLUS_SQRT2;
    private static final double TERM1 = 2 * sqrt(0.8786796564403575);
    private static final double TERM2 = sqrt(10.242640687119286);
    private static final double ONE_OVER_TERM1 = 1 / TERM1;
    private static final double ONE_OVER_TERM2 = 1 / TERM2;

    /**
     * Equals pi * 3/TERM2, the equator x at lambda = pi, because the meridian factor 1 +
     * 2cos(0)/cos(0) is 3 there.
     */
    private static final double WIDTH_FACTOR = Math.PI / 2 * TERM1;
    /**
     * At lat 90, theta = pi/2 solves the equation, since sin(pi/4) + 1 equals HALF_TWO_PLUS_SQRT2.
     * That gives y = TERM1 * sin(pi/4) = TERM1/sqrt(2).
     */
    private static final double HEIGHT_FACTOR = TERM1/sqrt(2);

    /**
     * Reciprocal of the equator x scale (3/TERM2) * rS_; it turns pixel x into radians on the
     * equator.
     */
    private double xFactor0_;


    public MTFlatPolarQuartic(int width, int height)
    {
        this(width, height, 0, 0);
    }

    public MTFlatPolarQuartic(Dimension size, Dimension margin)
    {
        this(size.width, size.height, margin.width, margin.height);
    }

    public MTFlatPolarQuartic(int width, int height, int xmargin, int ymargin)
    {

        super(PROJECTION_NAME, PROPERTIES, width, height,
                xmargin, ymargin, WIDTH_FACTOR, HEIGHT_FACTOR);

        finishScaling();
    }

    protected void finishScaling()
    {
        xFactor0_ = oneOverRS_*TERM2/3;
    }


    public Point2D.Double transformLL2XYIgnoreMargins(double lon, double lat)
    {
        double x, y;

        if (lat > 90 || lat < -90) return null;

        // calculate theta
        double xi = toRadians(lat);
        double p = HALF_TWO_PLUS_SQRT2 * sin(xi);
        // Newton iteration starts from the latitude itself and uses the derivative 0.5cos(theta/2)
        // + cos(theta). It stops once a step is under 1e-05 rad, or after 25 steps.
        double theta = xi;
        for(int it = 0; it < 25; it++)
        {
            double dtheta = (sin(0.5*theta) + sin(theta) - p) /
                    (0.5*cos(0.5*theta) + cos(theta));
            theta -= dtheta;
            if (abs(dtheta) < 1e-05) break;
        }

        y = TERM1*sin(0.5*theta); // multiply by rS later
        if (!isShowingInterrupted())
        {
            // The meridian factor is 3 at the equator and 1 at the pole (cos(pi/2) = 0), so the
            // pole line is one third of the equator's length.
            x = lonToLambdaRad(lon)*(1 + 2*cos(theta)/cos(0.5*theta))*ONE_OVER_TERM2; // multiply by rS later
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
            double dx =  toRadians(dlon)*(1 + 2*cos(theta)/cos(0.5*theta))*ONE_OVER_TERM2; // multiply by rS later
            // 3 is the meridian factor at theta = 0, so each gore centre sits where the
            // uninterrupted map places it on the equator.
            double cx = lonToLambdaRad(clon)*3*ONE_OVER_TERM2; // multiply by rS later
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

        // Inverts y = TERM1 * sin(theta/2). xi then comes straight from the equation the forward
        // loop solves.
        double theta = 2 * asin(y * oneOverRS_ * ONE_OVER_TERM1);
        double xi = asin(2*(sin(theta) + sin(0.5*theta)) / TWO_PLUS_SQRT2);
        // asin never leaves +-pi/2, so rows beyond the poles are rejected by their height.
        if (abs(y) > ymRS_) return null;
        // Reciprocal of the forward meridian factor times TERM2 per rS_, for this row.
        double xfact = oneOverRS_*TERM2/(1 + 2*cos(theta)/cos(0.5*theta));
        double lon = getLongitudeForX(x, xfact, xFactor0_, xi > 0);

        if (Double.isNaN(lon) ) return null;

        xi = toDegrees(xi);
        return new PointLL(lon, xi);

    }



    protected synchronized void calculateInverseArray()
    {
        // Rows are scanned upward by pixel centre. Rows below the pole are skipped, and the first
        // row above it ends the scan. The row's xi and xfact are reused across all its pixels.
        for (int iy=-yMax_; iy < yMax_; iy++)
        {
            double y = iy + 0.5;

            double y_rs = y*oneOverRS_;
            double theta = 2 * asin(y_rs * ONE_OVER_TERM1);
            double xi = asin(2*(sin(theta) + sin(0.5*theta)) / TWO_PLUS_SQRT2);
            if (y < -ymRS_) continue;
            if (y > ymRS_) break;
            xi = toDegrees(xi);
            double xfact = oneOverRS_*TERM2/(1 + 2*cos(theta)/cos(0.5*theta));
            for (int ix=-xMax_; ix < xMax_; ix++)
            {
                double x = ix + 0.5;
                double lon = getLongitudeForX(x, xfact, xFactor0_, xi > 0);
                // Longitudes outside the outline come back NaN, and those cells stay unset.
                if (Double.isNaN(lon) ) continue;

                setPoint(ix, iy, lon, xi);
            }
        }

    }
}
