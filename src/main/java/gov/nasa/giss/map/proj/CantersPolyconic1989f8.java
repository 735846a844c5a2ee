package gov.nasa.giss.map.proj;

import gov.nasa.giss.math.PointLL;

import java.awt.Dimension;
import java.awt.geom.Point2D;

/**
 * Canters Polyconic 1989-f8 world map projection. It has the f7 form, but equation18 has no phi^3
 * or phi^5 terms. The inverse is found with Newton's method.
 */
public class CantersPolyconic1989f8 extends ConcavePoleProjection
  {
    public static final String PROJECTION_NAME = "Canters Polyconic 1989-f8";

    public static final int PROPERTIES = 16;

    private static final double C2 = 0.8478;

    private static final double C9 = -0.1702;

    private static final double C18 = -0.0062;

    private static final double C20 = 0.0036;

    private static final double C3P = 0.9964;

    private static final double C8P = 0.0313;

    private static final double C17P = 0.0009;

    private static final double C19P = -0.0100;

    private static final double WIDTH_FACTOR = equation17(Math.PI, 0.0);

    /**
     * WIDTH_FACTOR = 0.8478 * pi ≈ 2.663. At lambda = pi and phi = pi/2, equation18 gives a
     * HEIGHT_FACTOR of about 1.806.
     */
    private static final double HEIGHT_FACTOR = equation18(Math.PI, 0.5 * Math.PI);

    public CantersPolyconic1989f8(int width, int height)
      {
        this(width, height, 0, 0);
      }

    public CantersPolyconic1989f8(Dimension size, Dimension margin)
      {
        this(size.width, size.height, margin.width, margin.height);
      }

    public CantersPolyconic1989f8(int width, int height, int xmargin, int ymargin)
      {
        super(PROJECTION_NAME, PROPERTIES, width, height, xmargin, ymargin,
            WIDTH_FACTOR, HEIGHT_FACTOR);
      }

    @Override
    public Point2D.Double transformLL2XYIgnoreMargins(double lon, double lat)
      {
        if (lat > 90 || lat < -90)
          return null;

        double lambdaRad = lonToLambdaRad(lon);
        double phiRad = toRadians(lat);

        double x = equation17(lambdaRad, phiRad);
        double y = equation18(lambdaRad, phiRad);
        x = outCenterX_ + x * rS_;
        y = outCenterY_ - y * rS_;

        return new Point2D.Double(x, y);
      }

    @Override
    public PointLL transformXY2LL(double xx, double yy)
      {
        // Change x, y to be origin at center positive x to the right,
        // positive y upward
        double x = xx - outCenterX_;
        double y = outCenterY_ - yy;

        if (Math.abs(x) > xMax_ || Math.abs(y) > yMax_)
          return null;

        // work in the quadrant where x, y are positive
        double absX = Math.abs(x);
        double absY = Math.abs(y);

        // initial guesses for lambda, phi
        double lambdaRad0 = 0.8 * Math.PI;
        // Below the cutoff pi/2 * 0.9964 ≈ 1.565 map units, latitude comes from the linear term
        // alone. Above it the guess starts at 89 degrees, where iterateXY2LL allows more steps.
        double phiRad0 = (absY < 0.5 * Math.PI * C3P * rS_) ? absY * oneOverRS_ / C3P : toRadians(89.0);

        // Use iteration to solve for lambda, phi.
        double[] llRad = iterateXY2LL(absX, absY, lambdaRad0, phiRad0);
        if (llRad == null)
          return null;

        double lambda = toDegrees(llRad[0]);
        double phi = toDegrees(llRad[1]);

        // flip sign based on original sign in x, y
        if (x < 0)
          lambda = -lambda;
        if (y < 0)
          phi = -phi;

        // lambdaC_ is added after the sign flip. The longitude is not wrapped, so it lies within
        // lambdaC_ ± 180.
        return new PointLL(lambdaC_ + lambda, phi);
      }

    @Override
    protected synchronized void calculateInverseArray()
      {
        // below this y the latitude is estimated from the linear term alone
        double yy = 0.5 * Math.PI * C3P * rS_;

        for (int iy = 0; iy < yMax_; iy++)
          {
            double y = iy + 0.5;
            double phiRad;
            double lambdaRad;
            if (y < yy)
              {
                // At small y, algorithm for phiRad iterative solutions
                // sometimes fail
                // due to (df1dPhi * df2dLambda - df2dPhi * df1dLambda)
                // being numerically zero.At low y, phiRad is very small and
                // this can used for an initial value of phiRad.
                phiRad = y * oneOverRS_ / C3P;
                lambdaRad = 0;
              }
            else
              {
                // start near the pole
                phiRad = toRadians(89.0);
                // start by assuming pixel is near 160 degrees longitude
                lambdaRad = toRadians(160);
              }

            for (int ix = 0; ix < xMax_; ix++)
              {
                double x = ix + 0.5;

                double[] llRad = iterateXY2LL(x, y, lambdaRad, phiRad);
                if (llRad == null)
                  {
                    // This is reached only once a solved pixel put the guess within 1e-5 of 180
                    // degrees. Other failures keep the last good guess and move on to the next
                    // pixel.
                    if (Math.abs(lambdaRad) > Math.PI)
                      {
                        // Assume that the remaining pixels at larger x will
                        // also fail.
                        break;
                      }
                  }
                else
                  {
                    // Use this lon value as the starting guess for the next
                    // pixel.
                    lambdaRad = llRad[0] + 1.0e-5;
                    double lon = toDegrees(llRad[0]);
                    double lat = toDegrees(llRad[1]);
                    // Sets this pixel and its mirror images in the other three quadrants.
                    setQSymmetricPoints(ix, iy, lon, lat);
                  }
              }
          }
      }

    private double[] iterateXY2LL(double x, double y, double lambdaRad0,
        double phiRad0)
      {
        // Scale x, y to a map with rS = 1.
        double yOverRS = y * oneOverRS_;
        double xOverRS = x * oneOverRS_;

        boolean found = false;
        double lambdaRad = lambdaRad0;
        double phiRad = phiRad0;
        // allow more iterations when starting near the pole
        double itermax = (phiRad0 > toRadians(88.0)) ? 250 : 25;

        for (int iter = 0; iter < itermax; iter++)
          {
            double lambdaRad2 = lambdaRad * lambdaRad;
            double phiRad2 = phiRad * phiRad;

            double f1 = equation17(lambdaRad, phiRad) - xOverRS;
            double f2 = equation18(lambdaRad, phiRad) - yOverRS;

            double df1dPhi = lambdaRad * phiRad
                * (2.0 * C9 + 2.0 * C18 * lambdaRad2 + 4.0 * C20
                    * phiRad2);
            double df1dLambda = C2 + phiRad2
                * (C9 + 3.0 * C18 * lambdaRad2 + C20 * phiRad2);
            // This derivative follows this file's equation18, which lacks the C10P and C21P terms.
            // The derivatives must stay in step with both equations.
            double df2dPhi = C3P + lambdaRad2
                * ((C8P) + C17P * lambdaRad2 + 3.0 * C19P * phiRad2);
            double df2dLambda = phiRad * lambdaRad
                * ((2.0 * C8P) + 4.0 * C17P * lambdaRad2 + 2.0 * C19P
                    * phiRad2);

            // A zero denom gives infinite or NaN steps, which never pass the convergence test, so
            // the call returns null.
            double denom = df1dPhi * df2dLambda - df2dPhi * df1dLambda;
            double dphi = (f1 * df2dLambda - f2 * df1dLambda) / denom;
            double dlambda = (f2 * df1dPhi - f1 * df2dPhi) / denom;

            phiRad = phiRad - dphi;
            lambdaRad = lambdaRad - dlambda;

            if (Math.abs(dphi) < 1.0e-5 && Math.abs(dlambda) < 1.0e-5)
              {
                found = true;
                break;
              }

          }
        if (!found)
          return null;

        // reject latitudes beyond the poles
        if (Math.abs(phiRad) > Math.PI / 2.0)
          return null;

        // Only one wrap of the world is accepted.
        if (Math.abs(lambdaRad) > Math.PI)
          return null;

        return new double[] { lambdaRad, phiRad };
      }

    private static double equation17(double lambdaRad, double phiRad)
      {
        double lambdaRad2 = lambdaRad * lambdaRad;
        double phiRad2 = phiRad * phiRad;

        return lambdaRad * (C2 + phiRad2 * ((C9) + C18 * lambdaRad2 + C20 * phiRad2));
      }

    private static double equation18(double lambdaRad, double phiRad)
      {
        double lambdaRad2 = lambdaRad * lambdaRad;
        double phiRad2 = phiRad * phiRad;

        return phiRad * (C3P + lambdaRad2
            * ((C8P) + C17P * lambdaRad2 + C19P * phiRad2));
      }

  }
