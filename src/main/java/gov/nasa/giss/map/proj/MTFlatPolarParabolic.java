/*
 * Maps longitude and latitude to pixel positions and back for the McBryde-Thomas flat-polar
 * parabolic layout, either whole or split into gores by the base class. The forward transform
 * derives an auxiliary angle theta from latitude and takes y from theta. It then scales x by a
 * meridian factor that is 1 on the equator and shrinks toward the pole. The inverse undoes those
 * steps for one pixel, and calculateInverseArray repeats them row by row over pixel centres.
 * Coordinates are worked in radius units and then scaled by rS_, so finishScaling must run after
 * the superclass constructor has set oneOverRS_.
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

public class MTFlatPolarParabolic extends InterruptedPseudocylindric
{

    public static final String PROJECTION_NAME = "McBryde-Thomas Flat-Polar Parabolic";

    private static final double TERM1 = 3 * sqrt(6);
    private static final double SQRT_6OVER7 = sqrt((double)6/(double)7);
    private static final double SQRT_7OVER6 = 1 / SQRT_6OVER7;
    private static final double TERM3 = 9 / sqrt(7);
    private static final double ONE_OVER_TERM3 = 1 / TERM3;

    /**
     * Half-width on the equator in radius units: x at lambda = pi, where theta = 0 and the
     * meridian factor 2cos(0) - 1 is 1.
     */
    private static final double WIDTH_FACTOR = SQRT_6OVER7*Math.PI;
    /**
     * Pole height: at lat 90 the sine is 1, so theta = asin(7/TERM1), and y follows the forward
     * formula.
     */
    private static final double HEIGHT_FACTOR = TERM3*sin(asin(7 / TERM1)/3);

    /**
     * Converts a pixel x offset to radians on the equator; it is the reciprocal of SQRT_6OVER7 *
     * rS_.
     */
    private double xFactor0_;


    public MTFlatPolarParabolic(int width, int height)
    {
        this(width, height, 0, 0);
    }

    public MTFlatPolarParabolic(Dimension size, Dimension margin)
    {
        this(size.width, size.height, margin.width, margin.height);
    }

    public MTFlatPolarParabolic(int width, int height, int xmargin, int ymargin)
    {

        super(PROJECTION_NAME, PROPERTIES, width, height,
                xmargin, ymargin, WIDTH_FACTOR, HEIGHT_FACTOR);

        finishScaling();
    }

    protected void finishScaling()
    {
        xFactor0_ = oneOverRS_*SQRT_7OVER6;
    }


    public Point2D.Double transformLL2XYIgnoreMargins(double lon, double lat)
    {
        double x, y;

        if (lat > 90 || lat < -90) return null;

        // Inverted in transformXY2LL by phi = asin(sin(theta) * TERM1/7).
        double theta = asin(7 * sin(toRadians(lat)) / TERM1);
        y = TERM3*sin(theta/3); // multiply by rS later
        if (!isShowingInterrupted())
        {
            x = SQRT_6OVER7*lonToLambdaRad(lon)*(2*cos(theta*2/3) - 1); // multiply by rS later
        }
        else // interrupted
        {
            double[] gore = getGore(lon, lat);
            double clon = gore[1];
            // Offset from the gore centre. For example, if lon 170 lies above gore[2] for a gore
            // centred at -160, dlon becomes 330 - 360 = -30.
            double dlon = normalizeLon180(lon) - clon;
            // check for wraparound!
            if (normalizeLon180(lon) > gore[2])
            {
                dlon -= 360;
            }
            double dx = toRadians(dlon)*SQRT_6OVER7*(2*cos(theta*2/3) - 1);
            // The gore centre is placed at its equator x, which matches the uninterrupted scale
            // because 2cos(0) - 1 = 1.
            double cx = lonToLambdaRad(clon)*SQRT_6OVER7;
            x = cx + dx;
        }

        x = outCenterX_ + x * rS_;
        y = outCenterY_ - y * rS_;

        return new Point2D.Double(x, y);
    }


    public PointLL transformXY2LL(double xx, double yy)
    {
        double x = xx - outCenterX_;
        // Screen y grows downward, so it is flipped to make north positive.
        double y = outCenterY_ - yy;

        if (abs(x) > xMax_ || abs(y) > yMax_) return null;

        double theta = 3 * asin(y * oneOverRS_ * ONE_OVER_TERM3);
        double sinTheta = sin(theta);
        double phi = asin(sinTheta * TERM1/7);
        // asin never leaves +-pi/2, so rows beyond the poles are rejected by their height.
        if (abs(y) > ymRS_) return null;
        // Inverse of this row's x scale; the denominator is the same meridian factor the forward
        // transform multiplies by.
        double xfact = oneOverRS_*SQRT_7OVER6/(2 * cos(theta*2/3) - 1);
        double lon = getLongitudeForX(x, xfact, xFactor0_, phi > 0);

        if (Double.isNaN(lon) ) return null;

        phi = toDegrees(phi);
        return new PointLL(lon, phi);

    }



    protected synchronized void calculateInverseArray()
    {
        // Scans pixel centres (iy + 0.5) upward. Rows below the pole height are skipped, and the
        // first row above it ends the scan because every later row is higher. theta, phi and xfact
        // depend only on the row, so they are computed once per row.
        for (int iy=-yMax_; iy < yMax_; iy++)
        {
            double y = iy + 0.5;
            double yrs = y * oneOverRS_;
            double theta = 3 * asin(yrs * ONE_OVER_TERM3);
            double sinTheta = sin(theta);
            double phi = asin(sinTheta * TERM1/7);
            if (y < -ymRS_) continue;
            if (y > ymRS_) break;
            phi = toDegrees(phi);
            double xfact = oneOverRS_*SQRT_7OVER6/(2 * cos(theta*2/3) - 1);
            for (int ix=-xMax_; ix < xMax_; ix++)
            {
                double x = ix + 0.5;
                double lon = getLongitudeForX(x, xfact, xFactor0_, phi > 0);
                // Pixels outside the map outline give NaN and are left unset.
                if (Double.isNaN(lon) ) continue;

                setPoint(ix, iy, lon, phi);
            }
        }

    }
}
