package gov.nasa.giss.map.proj;

import gov.nasa.giss.math.PointLL;

import java.awt.Dimension;
import java.awt.geom.Point2D;

/** 
 * Canters Polyconic 1989-f7 world map projection. The forward transform is
 * a polynomial in longitude and latitude; the inverse is found with
 * Newton's method.
 */
public class CantersPolyconic1989f7 extends ConcavePoleProjection 
  {
  /**
   * Canters Polyconic 1989-f7 uses the same polynomial form as f8 and f9. Its y polynomial also
   * has phi^3 and phi^5 terms (C10P, C21P).
   */
  public static final String PROJECTION_NAME = "Canters Polyconic 1989-f7";
  
  public static final int PROPERTIES = 16;  
  
  /** Canter's F7 polynomial coefficient. */
  private static final double C2 = 0.8202;        
  
  /** Canter's F7 polynomial coefficient. */
  private static final double C9 = -0.1295;      
  
  /** Canter's F7 polynomial coefficient. */
  private static final double C18 = -0.0091;    
  
  /** Canter's F7 polynomial coefficient. */
  private static final double C20 = 0.0358;    
  
  /** Canter's F7 polynomial coefficient. */
  private static final double C3P = 1.0101;   
  
  /** Canter's F7 polynomial coefficient. */
  private static final double C8P = 0.0398;    
  
  /** Canter's F7 polynomial coefficient. */
  private static final double C10P = -0.0165;  
  
  /** Canter's F7 polynomial coefficient. */
  private static final double C17P = 0.0001;   
  
  /** Canter's F7 polynomial coefficient. */
  private static final double C19P = -0.0118;  
  
  /** Canter's F7 polynomial coefficient. */
  private static final double C21P = -0.0071;  
  
  /** 
   * Half-width of the map at the equator for rS = 1. 
   */
  private static final double WIDTH_FACTOR = equation17(Math.PI, 0.0);
  
  /** 
   * Height of the pole point at 180 degrees longitude for rS = 1.
   */
  private static final double HEIGHT_FACTOR = 
    equation18(Math.PI, 0.5 * Math.PI);
  
  /**
   * Creates a Canters Polyconic 1989-f7 projection.
   * @param width the width of the map in pixels.
   * @param height the height of the map in pixels
   */
  public CantersPolyconic1989f7(int width, int height)
    {
    this(width, height, 0, 0);
    }
  
  /**
   * Creates a Canters Polyconic 1989-f7 projection.
   * @param size the map dimensions w*h in pixels.
   * @param margin the hor/vert horizontal and vertical margins in pixels. This
   * defines the internal map projection area to be from 
   * (margin.width, margin.height) to (size.width - margin.width, 
   * size.height - margin.height).
   */
  public CantersPolyconic1989f7(Dimension size, Dimension margin)
    {
    this(size.width, size.height, margin.width, margin.height);
    }
  
  /**
   * Creates a Canters Polyconic 1989-f7 projection.
   * @param width the total width of the map in pixels
   * @param height the total height of the map in pixels
   * @param xmargin the width of a horizontal margin to include (on the left and 
   * right sides) in pixels
   * @param ymargin the height of a vertical margin to include (on the top and 
   * bottom edges) in pixels   
   */
  public CantersPolyconic1989f7(int width, int height, 
    int xmargin, int ymargin)
    {
    super(PROJECTION_NAME, PROPERTIES, width, height, 
      xmargin, ymargin, WIDTH_FACTOR, HEIGHT_FACTOR);
    }
  
  ///////////////////
  // PUBLIC METHODS
  ///////////////////
  
  /**
   * Transforms a position on the earth ellipsoid to a position in the map
   * projection. 
   * @param lon longitude of position to convert in degrees
   * @param lat latitude of position to convert in degrees
   * @return x,y projection coordinates of given location as Point2D.Double 
   * or null if the given location is off the projection.
   */  
  @Override
  public Point2D.Double transformLL2XYIgnoreMargins(double lon, double lat)
    {
    if (lat > 90 || lat < -90)
      return null;
       
    double lambdaRad = lonToLambdaRad(lon);
    double phiRad = toRadians(lat);
    
    // x is odd in lambda and even in phi, and y is odd in phi and even in lambda. So mirrored
    // inputs give mirrored points, which the inverse relies on.
    double x = equation17(lambdaRad, phiRad);
    double y = equation18(lambdaRad, phiRad);
    x = outCenterX_ + x * rS_;
    // Screen y grows downward, so northward map y is subtracted from the center.
    y = outCenterY_ - y * rS_;
    
        
    return new Point2D.Double(x, y);    
    }
  
  /**
   * Converts from map coordinates to lon/lat.
   * @param xx the x-coordinate in the map projection in pixel coordinates.
   * @param yy the y-coordinate in the map projection in pixel coordinates.
   * @return the corresponding lon/lat to the x-y point as a PointLL oject 
   * in degrees or null if given point isn't on the map. Note this method
   * only returns positions for points within a single wrap of the world.
   */
  @Override
  public PointLL transformXY2LL(double xx, double yy)
    {
    
    // Change x, y to be origin at center positive x to the right, 
    // positive y upward    
    double x = xx - outCenterX_;
    double y = outCenterY_ - yy;
     
    // This is only a bounding box. Points inside it but off the map outline are rejected later,
    // when the iteration fails or lands beyond the globe.
    if (Math.abs(x) > xMax_ || Math.abs(y) > yMax_)
      return null;
    
    // work in the quadrant where x, y are positive
    double absX = Math.abs(x);
    double absY = Math.abs(y);
    
    // initial guesses for lambda, phi; near the pole start just below it
    double lambdaRad0 = 0.75 * Math.PI;
    // The estimate y / (rS * C3P) keeps only the linear term of equation18 at lambda = 0. The
    // cutoff is where that estimate reaches 90 degrees: pi/2 * 1.0101 ≈ 1.587, about 158.7 pixels
    // when rS_ is 100. Above it the estimate would lie past the pole.
    double phiRad0 = (absY < 0.5 * Math.PI * C3P * rS_) ? 
      absY * oneOverRS_ / C3P : 0.5 * Math.PI - 1.0e-5;
    
    // Use iteration to solve for lambda, phi.
    double[] llRad = 
      iterateXY2LL(absX, absY, lambdaRad0, phiRad0);
    if (llRad == null)
      return null;
    
    double lambda = toDegrees(llRad[0]);
    double phi = toDegrees(llRad[1]);
    
    // flip sign based on original sign in x, y
    if (x < 0)
      lambda = -lambda;
    // The flips are valid because of the odd/even symmetry of equation17 and equation18, so each
    // quadrant mirrors the positive one.
    if (y < 0)
      phi = -phi;
    
    // The central meridian is added after the flip. The result is not wrapped here, so it lies
    // within lambdaC_ ± 180.
    return new PointLL(lambdaC_ + lambda, phi);
    }
  
  //////////////////
  // PROTECTED METHODS
  //////////////////
  
  /**
   * Calculates an inverse array for transforming projection coordinates
   * to lat/lon. Only the quadrant with x, y >= 0 is iterated; the other
   * quadrants are set by symmetry.
   */
  @Override
  protected synchronized void calculateInverseArray()
    {
    // below this y the latitude is estimated from the linear term alone
    double yy = 0.5 * Math.PI * C3P * rS_;
    
    for (int iy = 0; iy < yMax_; iy++)
      {
      // Pixels are sampled at their centers, so row 0 is solved at y = 0.5.
      double y = iy + 0.5;
      double phiRad;
      double lambdaRad;
      if (y < yy)
        {
        // At small y, algorithm for phiRad iterative solutions sometimes fail 
        // due to (df1dPhi * df2dLambda - df2dPhi * df1dLambda)
        // being numerically zero.At low y, phiRad is very small and
        // this can used for an initial value of phiRad.
        phiRad = y * oneOverRS_ / C3P;
        lambdaRad = 0;
        }
      else
        {
        // start just below the pole
        phiRad = 0.5 * Math.PI - 1.0e-5;
        // start by assuming pixel is near 90 degrees longitude
        lambdaRad = 0.5 * Math.PI;
        }
      
      for (int ix = 0; ix < xMax_; ix++)
        {       
        double x = ix + 0.5;
        
        // On failure lambdaRad is left unchanged, so the next pixel retries from the last good
        // guess.
        double[] llRad = iterateXY2LL(x, y, lambdaRad, phiRad);
        if (llRad == null)
          {
          // lambdaRad exceeds pi only after a pixel solved within 1e-5 of 180 degrees, that is at
          // the map edge. Other failures are skipped rather than ending the row, and unsolved
          // pixels get no setQSymmetricPoints call.
          if (lambdaRad > Math.PI)          
            {
            // Assume that the remaining pixels at larger x will also fail. 
            break;
            }
          }
        else
          {
          // Use this lon value as the starting guess for the next pixel.
          lambdaRad = llRad[0] + 1.0e-5;
          double lon = toDegrees(llRad[0]);
          double lat = toDegrees(llRad[1]);
          // Sets this pixel and its mirror images in the other three quadrants.
          setQSymmetricPoints(ix, iy, lon, lat);
          }            
        }
      }
    }
  
  ///////////////////
  // PRIVATE METHODS
  ///////////////////
    
  /**
   * Iterates to find corresponding lon, lat from x, y using Newton's
   * method. The top-right quadrant requirements have been imposed
   * so all values of x, y are >= 0. 
   * @param x projection x-coordinate in pixels
   * @param y projection y-coordinate in pixels
   * @param lambdaRad0 initial guess for lambda in radians	
   * @param phiRad0 intital guess for phi in radians
   * @return the corresponding double {lambdaRad, phiRad} in radians 
   * or null if the point can't be found
   */
  private double[] iterateXY2LL(double x, double y,
    double lambdaRad0, double phiRad0)
    { 
    // Scale x, y to a map with rS = 1.
    double yOverRS = y * oneOverRS_;
    double xOverRS = x * oneOverRS_;
 
    double lambdaRad = lambdaRad0;
    double phiRad = phiRad0;
    
    boolean found = false;
    // At most 25 Newton steps; a point that has not settled by then returns null.
    for (int iter = 0; iter < 25; iter++)
      {                      
      double lambdaRad2 = lambdaRad * lambdaRad;
      double phiRad2 = phiRad * phiRad;
      double phiRad4 = phiRad2 * phiRad2;
      
      double f1 = equation17(lambdaRad, phiRad) - xOverRS;
      double f2 = equation18(lambdaRad, phiRad) - yOverRS;
      
      // These are the exact partial derivatives of equation17 and equation18. Any change to those
      // polynomials or their coefficients must be made here too, or the steps point the wrong way
      // and fewer points converge.
      double df1dPhi = lambdaRad * phiRad * (
        2.0 * C9 + 2.0 * C18 * lambdaRad2
        + 4.0 * C20 * phiRad2);
      double df1dLambda = C2 + phiRad2 * 
        (C9 + 3.0 * C18 * lambdaRad2 
        + C20 * phiRad2);
      double df2dPhi = (C3P + 3.0 * C10P * phiRad2 + 5.0 * C21P * phiRad4
        + lambdaRad2 * (C8P + C17P * lambdaRad2
        + 3.0 * C19P * phiRad2));
      double df2dLambda = phiRad * lambdaRad * (
        (2.0 * C8P + 4.0 * C17P * lambdaRad2 
        + 2.0 * C19P * phiRad2)); 
      // denom is minus the Jacobian determinant, and the two steps below are Cramer's rule with
      // that sign folded in. A zero denom gives infinite or NaN steps, which never pass the
      // convergence test, so the call returns null.
      double denom = df1dPhi * df2dLambda - df2dPhi * df1dLambda;
      double dphi = (f1 * df2dLambda - f2 * df1dLambda) / denom;
      double dlambda = (f2 * df1dPhi - f1 * df2dPhi) / denom;
      
      phiRad = phiRad - dphi;
      lambdaRad = lambdaRad - dlambda;
      
      // Converged once both steps are below 1e-5 rad, about 0.0006 degrees. The step just taken is
      // kept in the result.
      if (Math.abs(dphi) < 1.0e-5 && Math.abs(dlambda) < 1.0e-5)
        {
        found = true;
        break;
        }
      }
      
    if (!found)
      return null;

    // Newton can settle on a root of the polynomials beyond the globe. Rejecting it makes points
    // outside the map outline return null.
    if (Math.abs(phiRad) > Math.PI / 2.0)
      return null;
    
    // Only one wrap of the world is accepted.
    if (Math.abs(lambdaRad) > Math.PI) 
      return null;
    
    return new double[] {lambdaRad, phiRad};     
    }
    
  /**
   * Calculates the XOverRS in forward projection formula not including 
   * rS and the out-of-window offsets.
   * @param lambdaRad	lambda in radians
   * @param phiRad	 phi in radians
   * @return the XOverRS value
   */
  private static double equation17(double lambdaRad, double phiRad)
    {
    double lambdaRad2 = lambdaRad * lambdaRad;
    double phiRad2 = phiRad * phiRad;

    // Expanded, this is C2*l + C9*l*p^2 + C18*l^3*p^2 + C20*l*p^4. At phi = 0 it reduces to C2 *
    // lambda, so WIDTH_FACTOR = 0.8202 * pi ≈ 2.577.
    return lambdaRad * (C2 + phiRad2 * (
      (C9) + C18 * lambdaRad2 + C20  * phiRad2));
    
    }

  /**
   * Calculates the YOverRS in forward projection formula not including rS
   * and the out-of-window offsets.
   * @param lambdaRad	 lambda in radians
   * @param phiRad	 phi in radians
   * @return the YOverRS value
   */
  private static double equation18(double lambdaRad, double phiRad)
    {
    double lambdaRad2 = lambdaRad * lambdaRad;
    double phiRad2 = phiRad * phiRad;
    double phiRad4 = phiRad2  * phiRad2;
      
    // At lambda = pi and phi = pi/2 this gives HEIGHT_FACTOR ≈ 1.636. That is above the
    // central-meridian pole height of about 1.455, because the lambda^2 term is positive there, so
    // the pole line curves upward toward the edges.
    return phiRad * (C3P + C10P * phiRad2 + C21P * phiRad4 
      + lambdaRad2 * ((C8P) + C17P * lambdaRad2 + C19P * phiRad2));
    }
  
  }
