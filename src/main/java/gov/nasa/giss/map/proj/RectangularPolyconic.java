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
  Rectangular polyconic projection, with an adjustable latitude of the
  standard parallel and an adjustable angular height of the map.
*/
public class RectangularPolyconic
    extends BiSymmetricProjection
{
    public static final String PROJECTION_NAME = "Rectangular Polyconic";
    public static final int PROPERTIES = 131088;
    
   // Default latitude of standard parallel and height
    private static final double DEFAULT_PHI1    = 0.0;         // latitude of standard parallel
    private static final double DEFAULT_HEIGHT  = 45.0;        // default total height in degrees

    private static final double WIDTH_FACTOR    = Math.PI;
    /**
     * This is half of DEFAULT_HEIGHT in radians, 0.3927, the same value prepareScaling gives for a
     * 45 degree height.
     */
    private static final double HEIGHT_FACTOR   = toRadians(22.5);
    
    // Projection parameters
    private double phiTS_       = DEFAULT_PHI1;          // latitude of standard parallel
    private double sinPhiTS_;
    private double height_      = DEFAULT_HEIGHT;
    private double maxYLat_    = 40.0;                             // latitude of extremity of curve displayed

    /**
     * Constructor.
     * @param width output panel width
     * @param height output panel height
     */
    public RectangularPolyconic(int width, int height)
    {
        this(width, height, 0, 0);
    }
    
    public RectangularPolyconic(Dimension size, Dimension margin)
    {
        this(size.width, size.height, margin.width, margin.height);
    }
    
    public RectangularPolyconic(int width, int height, int xmargin, int ymargin)
    {
        super(PROJECTION_NAME, PROPERTIES, 
            width, height, xmargin, ymargin, 
            WIDTH_FACTOR, 
            HEIGHT_FACTOR);
            
        // Add parameters
        addParameter(new DoubleParameter(
            "Latitude of standard parallel", "Standard Lat.", "\u00b0N",
             DEFAULT_PHI1, -85, 85, true, true));
        // Height is limited to 0.002..180 degrees; prepareScaling halves it, so the vertical
        // half-extent stays within 0..pi/2 radians.
        addParameter(new DoubleParameter(
            "Distance between top center and bottom center of map",
            "Height", "\u00b0", DEFAULT_HEIGHT, .002, 180.0, true, true));
    }

//-----------------------------------------------------------------------------  
// VISIBLE METHODS
//-----------------------------------------------------------------------------  
    /**
     * Change parameter.
     */
    @Override
    public void parameterChanged(ProjParameterEvent e) 
    {
        // Is this to handle the initial condition?
        ExtraParameter p = (e == null) ? null : (ExtraParameter)e.getSource();
        // A null event or source means the initial setup: both values are applied, the standard
        // parallel first, and each setter calls autoscale().
        if (p == null)
        {
            // Set all parameters from array of parameters
            setStandardParallel(((DoubleParameter)getParameter(0)).getValue());
            setHeight(((DoubleParameter)getParameter(1)).getValue());
        }
        else 
        {
            // Sources are matched by identity against the stored parameter objects, so an event
            // from any other parameter changes nothing.
            if (p == getParameter(0))   // Standard parallel
                setStandardParallel(((DoubleParameter)getParameter(0)).getValue());
            else if (p == getParameter(1))  // Height
                setHeight(((DoubleParameter)getParameter(1)).getValue());
        }
    }
    
    /**
     * Set latitude of standard parallel.
     * @param lat latitude in degrees
     */
    public void setStandardParallel(double lat)
    {
        // This accepts the full ±90 range, though the parameter limits the value to ±85.
        if (Math.abs(lat) > 90)
            throw new IllegalArgumentException("Specified latitude out of valid range");
        // A standard parallel of exactly 0 is moved to 0.0001 degrees, so sinPhiTS_ is never zero
        // after this call and the division in (1), which findBorderX and findBorderY also use,
        // stays finite.
        phiTS_ = (lat == 0) ? 0.0001 : lat;
        sinPhiTS_ = Math.sin(toRadians(phiTS_));
        // maxYLat_ must be set before autoscale() runs, since drawBorderLines uses it to test
        // whether the outer meridian's top and bottom lobes project.
        maxYLat_ = findMaxYLatitude(phiTS_);
        // A turning latitude beyond the pole has no point on the map, so a fixed 5 degrees is used
        // instead; the lobe tests still get a valid latitude.
        if (maxYLat_ > 90.0)
            maxYLat_ = 5.0;
        autoscale();
    }
    
    /**
     * Set height of map.
     * @param height map height in degrees
     */
    public void setHeight(double height)
    {
        height_ = height;
        autoscale();
    }
       
    /**
     * Set the size factors so that the map fills the available space,
     * using the map height and the proportions of the usable area.
     */
    @Override
    protected void prepareScaling()
    {
        // Half of the total angular height of vertical axis
        double halfHRad = 0.5*toRadians(height_);

        Insets margin = getInsets();
        
        // Margins are assumed symmetric: the left inset is removed twice from the width and the
        // top inset twice from the height.
        double uw = outWidth_ - 2*margin.left;
        double uh = outHeight_ - 2*margin.top;
        // The horizontal factor follows the usable pixel aspect ratio, so one radian covers the
        // same number of pixels both ways. For example, a 45 degree height gives halfHRad =
        // 0.3927; an 800x400 area with no margins gives wscale = 0.7854.
        double wscale = halfHRad*uw/uh;
        setSizeFactors(wscale, halfHRad);
    }
    
//-----------------------------------------------------------------------------  
// TRANSFORMS
//-----------------------------------------------------------------------------  
    /**
     * Rectangular polyconic projection:
     <pre>
     phiTS = latitude of standard parallel
 
     a = tan(0.5*lambda*sin(phiTS)) / sin(phiTS)
                                                                               (1)
     theta = 2*atan(a*sin(phi))
                                                                               (2) 
     x = cot(phi)*sin(theta) 
                                                                               (3)
     y' = phi + cot(phi)*(1-cos(theta))
                                                                               (4)
     </pre>
     Output coordinates are relative to the center latitude of the map.
     
     @param lon Longitude in degrees.
     @param lat Latitude in degrees.
     @return XY value in pixel coordinates, or null if latitude is out of range
    */
    @Override
    public Point2D.Double transformLL2XYIgnoreMargins(double lon, double lat) 
    {
        double x;
        double y; 

        // Latitudes outside -90..90 give null; all other inputs give a point.
        if (lat > 90.0 || lat < -90.0) return null;

        // Rad offset from central longitude
        double lambdaRad = lonToLambdaRad(lon);             
        double phiRad = toRadians(lat);

        // Avoid possible singularity with standard parallel at equator (phiTS=0)
        double a = (phiTS_ == 0) ?
              0.5*lambdaRad :
              Math.tan(0.5*lambdaRad*sinPhiTS_)/sinPhiTS_;                         // (1)

        // Avoid singularity at latitude = 0
        if (phiRad == 0.0)
        {
            // Limit of (3) as phi goes to 0: sin(theta) is about 2*a*phi and cot(phi) about 1/phi,
            // so x = 2a. Equation (4) goes to 0 in the same limit.
            x = 2*a;
            y = 0.0;
        }
        else
        {
            double sinPhi = Math.sin(phiRad);
            double tanPhi = Math.tan(phiRad);
            double cotPhi = 1/tanPhi;

            double thetaRad = 2*Math.atan(a*sinPhi);                                // (2)
            x = cotPhi * Math.sin(thetaRad);                                        // (3)
            y = phiRad + cotPhi * (1.0 - Math.cos(thetaRad));                       // (4)
        }

        // Correct for center latitude offset, and scale
        y -= phiCRad_;
       
        // Scale and offset grid units to output pixel units.
        x = outCenterX_ + x*rS_;
        y = outCenterY_ - y*rS_;        // positive numbers up, Java Y axis positive down
        return new Point2D.Double(x, y);
    }

    /**
     * Convert XY in screen coordinates to lat/lon coordinates.
     * @param xx X pixel coordinate
     * @param yy Y pixel coordinate
     * @return Lon/Lat in degrees
     */
    @Override
    public PointLL transformXY2LL(double xx, double yy)
    {
        // Make y positive up
        double x = xx - outCenterX_;
        double y = outCenterY_ - yy;   // yy positive down
        
        // Quick check to see if this point can be in the map.
        if (Math.abs(x) > xMax_ || Math.abs(y) > yMax_) return null;
        
        // Converts y to y', measured from the equator in pixels, which is what the base equations
        // use.
        y += phiCRad_*rS_;      // Undo centering
        // The inverse is solved in the first quadrant only; the signs of x and y are put back on
        // the result further down.
        double xp = Math.abs(x);
        double yp = Math.abs(y);
        
        // Normalize by R (radius) to use in base equations
        double yR = yp*oneOverRS_;
        
        double lambdaRad = 0.0;
        double phiRad = 0.0;
        
        // Special case - on the equator
        if (y == 0.0)
        {
            // x = 2a on the equator, so (1) gives lambda; beyond pi we are off the map
            lambdaRad = 2*Math.atan(0.5*x*oneOverRS_*sinPhiTS_)/sinPhiTS_;
            if (Math.abs(lambdaRad) > Math.PI) return null;
            return new PointLL(lambdaC_ + toDegrees(lambdaRad), 0.0);
        }

        // Special case - for x = 0, we are on the central longitude
        if (x == 0.0)
        {
            // y = |HALF_PI| means pole
            if (Math.abs(yR) > Math.PI / 2) return null;
            return new PointLL(lambdaC_, toDegrees(y*oneOverRS_));
        }
        
        // Use the normalized y as the starting latitude; beyond the pole use 30 degrees.
        double guess = (yp < Math.PI / 2 * rS_) ? yR : 0.5235987755982988;
        double[] xy = iterateXY2LL(xp, yp, guess);
        
        // No solution found
        if (xy == null) return null;
        lambdaRad = xy[0];
        phiRad = xy[1];
        
        double lambdaDeg = toDegrees(lambdaRad);
        double phiDeg = toDegrees(phiRad);
        
        // Put result lat/lon deg in correct quadrant using x and y as references
        if (x < 0.0) lambdaDeg = -lambdaDeg;
        if (y < 0.0) phiDeg = -phiDeg;

        double lon = lambdaC_ + lambdaDeg;
        double lat = phiDeg;
        
        // Make sure the point will forward-project back to the x/y coordinates
        // This will filter out the regions near the bottom and top which are
        // unreachable and will conflict with defined regions.
        Point2D.Double outXY = transformLL2XY(lon, lat);
        // A solution is kept only if it projects back to within 5 pixels of the input in both x
        // and y, which rejects Newton roots that belong to another part of the outline.
        if (outXY != null &&
                Math.abs(outXY.x - xx) < 5 &&
                Math.abs(outXY.y - yy) < 5)
            return new PointLL(lon, lat);
        return null;
    }
    
    /**
     * Calculate grid of inverse points.
     */
    @Override
    protected synchronized void calculateInverseArray() 
    {
        // Distance of the pole from the equator, in pixels
        final double y = Math.PI / 2 * rS_;
        
        // Scan in y from bottom to top; x only covers the right half.
        for (int iy = -yMax_; iy < yMax_; iy++)
        {
            // The cell's center point
            double y2 = iy + 0.5;

            // yp is the cell center's y' in pixels. Its sign picks the hemisphere; its absolute
            // value goes to the solver.
            double yp = y2 + phiCRad_*rS_;
            double yy = Math.abs(yp);
            
            double yR = yy*oneOverRS_;
            // Starting latitude; the previous solution in this row is reused afterwards.
            double phiRad = (yy < y) ? yR : 0.5235987755982988; 
            // Only the right half, x >= 0, is solved; each result goes through
            // setBiSymmetricPoints.
            for (int ix = 0; ix < xMax_; ix++)
            {
                double x2 = ix + 0.5;
                double xx = Math.abs(x2);
                
                double[] xy = iterateXY2LL(xx, yy, phiRad);
                // Cells with no solution are skipped. phiRad then keeps its last value as the next
                // cell's starting guess.
                if (xy == null) continue;
                double lambdaRad = xy[0];
                phiRad = xy[1];
                
                // Invert hemisphere as needed; phiRad stays first-quadrant for the next guess
                setBiSymmetricPoints(ix, iy, toDegrees(lambdaRad), toDegrees(yp < 0 ? -phiRad : phiRad));
            }
        }
    }
    
    /**
     * Solve for lambdaRad and phiRad from an inverse point, iterating on phiRad
     * with Newton's method to find the root of
     * <pre>
     *  func(phi) = 2*y*(phi*tan(phi) + 1) - 2*phi - (phi^2 + x^2 + y^2)*tan(phi)
     * </pre>
     * with x and y normalized by the radius.
     * @return array of lambdaRad and phiRad, or null if no solution is found
     */
    private double[] iterateXY2LL(double x, double y, double phiRad0)
    {
        // Inputs x and y are non-negative pixel distances from the central meridian and the
        // equator.
        final int maxIterations     = 25;
        // Convergence means a Newton step below 1e-5 rad, about 0.0006 degrees.
        final double maxAdjust = 1e-5;      // radians in phiRad phi

        final double yR = y*oneOverRS_;
        final double xR = x*oneOverRS_;
       
        // Iterate to solve for phiRad
        double yy = yR;         
        // The solved function comes from removing theta from (3) and (4): x^2 + (y-phi)^2 =
        // 2*cot(phi)*(y-phi). Multiplying by tan(phi) and expanding gives func with rho2 = x^2 +
        // y^2.
        double rho2 = xR*xR + yR*yR;

        final double twoYY = 2*yy;
        double phiRad = phiRad0;     

        // Iterate to find zero to the iterative equations for latitude
        boolean solution = false;
        double dphiRad;
        for (int iter = 0; iter < maxIterations; iter++)
        {
           double twoPhiRad = 2*phiRad;
           double phiRad2 = phiRad*phiRad;

           double tanPhiRad = Math.tan(phiRad);
           double phiTanPhiRad = phiRad*tanPhiRad;
           double sec2PhiRad = 1.0 + tanPhiRad*tanPhiRad;

           // The function whose zero we're trying to find (above)
           double func = twoYY*(phiTanPhiRad + 1.0) - twoPhiRad - 
                   (phiRad2 + rho2)*tanPhiRad;

           // Derivative of func wrt phiRad
           double dfunc = twoYY*(tanPhiRad + phiRad*sec2PhiRad)
                   - 2 - twoPhiRad*tanPhiRad
                   - (phiRad2 + rho2)*sec2PhiRad;
           dphiRad = -func/dfunc;
           
           // Newton's method
           phiRad = phiRad + dphiRad;

           // Are we close enough?
           if (Math.abs(dphiRad) < maxAdjust)
           {
               solution = true;
               break;
           }
        }
        
        // If 25 steps pass without a small enough step, the point is reported as having no
        // solution.
        if (!solution) return null;
 
        // Insure this is a valid tangent arg
        if (Math.abs(phiRad) > Math.PI / 2) return null;
        double tanPhiRad = Math.tan(phiRad);
        // This is (4) solved for cos(theta): 1 - cos(theta) = (y' - phi)*tan(phi).
        double cosTheta = 1 - (yR - phiRad)*tanPhiRad;
        double thetaRad = Math.acos(cosTheta);
        double sinPhiRad = Math.sin(phiRad);
        // At phi = 0, x = 2a, so a = x/2, matching the forward branch.
        double a = (phiRad == 0) ? 
            0.5*xR :
            Math.tan(0.5*thetaRad)/sinPhiRad;       // (2)
        // This inverts (1): lambda = 2*atan(a*sin(phiTS))/sin(phiTS), or 2a in the phiTS = 0
        // limit.
        double lambdaRad = (phiTS_ == 0) ?
            2*a :
            2*Math.atan(a*sinPhiTS_)/sinPhiTS_;     // (1)
        // Solutions beyond ±180 degrees from the central meridian lie outside the map.
        if (Math.abs(lambdaRad) > Math.PI) return null;
        return new double[] {lambdaRad, phiRad};
    }

//-----------------------------------------------------------------------------  
// DRAW BORDER
//-----------------------------------------------------------------------------  
    /** 
     * Draw the border edges of the map, using the border insets, cutting them
     * where the map outline lies inside the drawing area.
     * @param g2 Graphics context
     */
    @Override
    protected void drawBorderLines(Graphics2D g2)
    {
        // These are not periodic, but need care above or below the poles and 
        // for the case of central meridians lat ±180deg, where the margin is cut out.

        Path2D.Double path = new Path2D.Double();
        
        Insets margin = getInsets();
        double tt = margin.top;
        // Right and bottom use the left and top insets, so the border assumes symmetric margins.
        double rr = outWidth_ - margin.left;
        double bb = outHeight_ - margin.top;
        double ll = margin.left;
        
        // Each flag is true when transformLL2XY returns a point for that latitude and longitude.
        boolean npole = (transformLL2XY(lambdaC_, 90.0) != null);
        boolean spole = (transformLL2XY(lambdaC_, -90.0) != null);
        // Longitudes of ±(180 - 1e-5) from the center keep the test points just inside the outer
        // meridian.
        boolean nlobe = (transformLL2XY(lambdaC_ + 180.0 - 1e-5, maxYLat_) != null);
        boolean slobe = (transformLL2XY(lambdaC_ + 180.0 - 1e-5, -maxYLat_) != null);
        // tr and br are true when the top-right or bottom-right corner has no inverse point, so
        // the outline passes inside that corner.
        boolean tr    = (transformXY2LL(rr, tt) == null);
        boolean br    = (transformXY2LL(rr, bb) == null);
        boolean equ   = (transformLL2XY(lambdaC_ + 180.0 - 1e-5, 0.0) != null);

        // Top edge
        if (!nlobe)
        {
            if ((npole || tr))
            {
                // The starting latitudes, 60 near the pole and 5 near the corner, select which
                // crossing of the top edge Newton converges to.
                double llx = npole ? findBorderX(tt, 60.0) : Double.NaN;
                double rrx = tr ? findBorderX(tt, 5.0) : Double.NaN;
                if (!Double.isNaN(llx) && !Double.isNaN(rrx))
                {
                    path.reset(); 
                    // outWidth_ - x mirrors a crossing across the panel's vertical midline, so the
                    // edge is drawn as two symmetric pieces.
                    path.moveTo(outWidth_-rrx, tt);  
                    path.lineTo(outWidth_-llx, tt);
                    path.moveTo(llx, tt);
                    path.lineTo(rrx, tt);
                }
                else if (Double.isNaN(rrx))     // rrx not found
                {
                    path.reset(); 
                    // With only the pole crossing known, the edge runs from each side to the
                    // crossing, leaving a gap across the center.
                    path.moveTo(ll, tt);  
                    path.lineTo(outWidth_-llx, tt);
                    path.moveTo(llx, tt);
                    path.lineTo(rr, tt);
                }
                else    // llx not found
                {
                    path.reset(); 
                    // With only the corner crossing known, one segment spans between the mirrored
                    // crossings.
                    path.moveTo(outWidth_-rrx, tt);  
                    path.lineTo(rrx, tt);
                }
            }
            else
            {
                path.reset(); 
                path.moveTo(ll, tt); 
                path.lineTo(rr, tt);
            }
        }
        // When the top edge is skipped the path is still empty, so this draws nothing.
        g2.draw(path);
        
        // Right and left edges
        if (!equ)
        {
            if ((tr || br))
            {
                // Starting at ±20 degrees gives the crossings on the right edge above and below
                // the equator. The left edge reuses the same y values.
                double tty = tr ? findBorderY(rr, 20.0) : Double.NaN;
                double bby = br ? findBorderY(rr, -20.0) : Double.NaN;
                if (!Double.isNaN(tty) && !Double.isNaN(bby))
                {
                    path.reset(); 
                    path.moveTo(rr, tty);  
                    path.lineTo(rr, bby);

                    path.moveTo(ll, tty);  
                    path.lineTo(ll, bby);
                }
                else if (Double.isNaN(tty))
                {
                    path.reset(); 
                    path.moveTo(rr, tt);  
                    path.lineTo(rr, bby);

                    path.moveTo(ll, tt);  
                    path.lineTo(ll, bby);
                }
                else
                {
                    path.reset(); 
                    path.moveTo(rr, tty);  
                    path.lineTo(rr, bb);

                    path.moveTo(ll, tty);  
                    path.lineTo(ll, bb);
                }
            }
            else
            {
                path.reset(); 
                path.moveTo(rr, tt);  
                path.lineTo(rr, bb);
                path.moveTo(ll, bb); 
                path.lineTo(ll, tt);
            }
            g2.draw(path);
        }
        
        // Bottom edge
        if (!slobe)
        {
            if ((spole || br))
            {
                // Southern counterpart of the top edge, with the starting latitudes negated.
                double llx = spole ? findBorderX(bb, -60.0) : Double.NaN; 
                double rrx = br ? findBorderX(bb, -5.0) : Double.NaN;
                if (!Double.isNaN(llx) && !Double.isNaN(rrx))
                {
                    path.reset(); 
                    path.moveTo(outWidth_-rrx, bb);  
                    path.lineTo(outWidth_-llx, bb);
                    path.moveTo(llx, bb);
                    path.lineTo(rrx, bb);
                }
                else if (Double.isNaN(rrx))     // rrx not found
                {
                    path.reset(); 
                    path.moveTo(ll, bb);  
                    path.lineTo(outWidth_-llx, bb);
                    path.moveTo(llx, bb);
                    path.lineTo(rr, bb);
                }
                else    // llx not found
                {
                    path.reset(); 
                    path.moveTo(outWidth_-rrx, bb);  
                    path.lineTo(rrx, bb);
                }
                g2.draw(path);
            }
            else
            {
                path.reset(); 
                path.moveTo(ll, bb); 
                path.lineTo(rr, bb);
                g2.draw(path);
            }
        }

        // Draw double meridians to mark the center of the margin cut, if any
        if ((npole || spole || tr || br))
        {
            Stroke ostroke = g2.getStroke();
            if (ostroke instanceof BasicStroke)
            {
                // Change to round style line joins, but only for the pole marks
                BasicStroke bstroke = new BasicStroke(((BasicStroke)ostroke).getLineWidth(),
                    BasicStroke.CAP_BUTT,
                    BasicStroke.JOIN_ROUND);
                g2.setStroke(bstroke);
            }
            // These are the two outer meridians, kept 1e-5 degrees inside the ±180 seam so each
            // stays on its own side.
            drawMeridian(g2, lambdaC_ + 180.0 - 1e-5, null);
            drawMeridian(g2, lambdaC_ - 180.0 + 1e-5, null);
            // The caller's stroke is restored even if it was not a BasicStroke.
            g2.setStroke(ostroke);
        }
    }
    
    /**
     * Given yy, find the x coordinate where it intersects the projection outline.
     * <p>    
     * Solves with Newton's method for phiRad on the outer meridian:
     * <pre>
     *  theta = 2*atan(a*sin(phi))
     *  func = phi + cot(phi)*(1-cos(theta)) - y'
     *  dfunc = 1 - csc^2(phi)*(1-cos(theta)) + cot(phi)*sin(theta)*dtheta/dphi
     *  dtheta/dphi = 2*a*cos(phi)/(1 + a^2 sin^2(phi))
     * </pre>
     * @return x pixel coordinate, or NaN if no solution is found
     */
    private double findBorderX(double yy, double phi0)
    {
        final int maxIterations = 25;
        final double maxAdjust = 1e-5;      // radians in latitude shifts

        // Make y positive up and y'
        double y = outCenterY_ - yy;
        double yp = y + phiCRad_*rS_;           // Undo centering
        double yR = yp*oneOverRS_;              // Normalize by r to save a couple of ops

        // Value of a at lambda = 180 degrees
        double a = Math.tan(Math.PI / 2*sinPhiTS_)/sinPhiTS_;       // (1)
        double a2 = a*a;
        
        double phiRad = toRadians(phi0);
        double dphiRad;
        boolean solution = false;
        for (int iter = 0; iter < maxIterations; iter++)
        {
            double sinPhiRad = Math.sin(phiRad);
            double cosPhiRad = Math.cos(phiRad);
            double tanPhiRad = sinPhiRad/cosPhiRad;
            double cotPhiRad = 1/tanPhiRad;
            double cscPhiRad = 1/sinPhiRad;
            double thetaRad = 2*Math.atan(a*sinPhiRad);
            double sinTheta = Math.sin(thetaRad);
            double cosTheta = Math.cos(thetaRad);
            
            double a2sin2 = 1 + a2*sinPhiRad*sinPhiRad;
            double dthetadphi = 2*a*cosPhiRad/a2sin2;

            // func is the distance in y' between the outer meridian at phi and the given row; its
            // root is the crossing.
            double func = phiRad + cotPhiRad*(1-cosTheta) - yR;
            double dfunc = 1 - cscPhiRad*cscPhiRad*(1-cosTheta) + cotPhiRad*sinTheta*dthetadphi;

            dphiRad = -func / dfunc;
            phiRad = phiRad + dphiRad;
            if (Math.abs(dphiRad) < maxAdjust)
            {
                solution = true;
                break;
            }
        }
        // Callers test for NaN and fall back to the panel corner.
        if (!solution) return Double.NaN;
        
        double sinPhiRad = Math.sin(phiRad);
        double tanPhiRad = Math.tan(phiRad);
        double cotPhiRad = 1/tanPhiRad;

        double thetaRad = 2*Math.atan(a*sinPhiRad);                     // (2)
        double x = cotPhiRad * Math.sin(thetaRad);                      // (3)
        return outCenterX_ + x*rS_;
    }
    
    /**
     * Given xx, find the y coordinate where it intersects the projection outline.
     * <p>
     * Solves with Newton's method for phiRad on the outer meridian:
     * <pre>     
     * theta = 2*atan(a*sin(phi))
     * func = cot(phiRad)*sin(theta) - xR 
     * dfunc = -(csc(phiRad)^2)*sin(theta) +
     *          cot(phiRad)*cos(theta)*(2*a*cos(phiRad)/(1+a2sin2))
     * </pre>
     * @return y pixel coordinate, or NaN if no solution is found
     */
    private double findBorderY(double xx, double phi0)
    {
        final int maxIterations = 25;
        final double maxAdjust = 1e-5;      // radians in latitude shifts

        // Make x referenced from map center and normalize by r to save ops
        double x = xx - outCenterX_;
        double xR = x*oneOverRS_;

        // Value of a at lambda = 180 degrees
        double a = Math.tan(Math.PI / 2*sinPhiTS_)/sinPhiTS_;       // (1)
        double a2 = a*a;
        
        double phiRad = toRadians(phi0);
        double dphiRad;
        boolean solution = false;
        for (int iter = 0; iter < maxIterations; iter++)
        {
            double sinPhiRad = Math.sin(phiRad);
            double cosPhiRad = Math.cos(phiRad);
            double tanPhiRad = Math.tan(phiRad);
            double cotPhiRad = 1/tanPhiRad;
            double cscPhiRad = 1/sinPhiRad;
            double thetaRad = 2*Math.atan(a*sinPhiRad);
            double cosTheta = Math.cos(thetaRad);
            double sinTheta = Math.sin(thetaRad);
            
            double a2sin2 = 1 + a2*sinPhiRad*sinPhiRad;
            double dthetadphi = 2*a*cosPhiRad/a2sin2;

            // func is the x of the outer meridian at phi minus the given column; its root is the
            // crossing.
            double func = cotPhiRad*sinTheta - xR;
            double dfunc = -cscPhiRad*cscPhiRad*sinTheta + cotPhiRad*cosTheta*dthetadphi;

            dphiRad = -func / dfunc;
            phiRad = phiRad + dphiRad;
            if (Math.abs(dphiRad) < maxAdjust)
            {
                solution = true;
                break;
            }
        }
        if (!solution) return Double.NaN;
        
        double sinPhiRad = Math.sin(phiRad);
        double tanPhiRad = Math.tan(phiRad);
        double cotPhiRad = 1/tanPhiRad;
        double thetaRad = 2*Math.atan(a*sinPhiRad);                     // (2)

        // Note minus sign because y is positive up in this analysis!
        double y = phiRad - phiCRad_ + cotPhiRad*(1-Math.cos(thetaRad));
        return outCenterY_ - y*rS_;
    }


 //-----------------------------------------------------------------------------
 // MISC METHODS
 //-----------------------------------------------------------------------------
    /**
     * Calculate the latitude on the outer meridian where dy'/dphi becomes zero:
     * <pre>
     * theta = 2*atan(a*sin(phi))
     * y' = phi + cot(phi)*(1-cos(theta))
     * dy'/dphi = 1 - csc(phi)^2*(1-cos(theta)) + cot(phi)*sin(theta)*dtheta/dphi
     * </pre>
     * The search steps in latitude and halves and reverses the step whenever
     * the sign of dy'/dphi changes.
     * @param phiTS latitude of standard parallel in degrees
     * @return latitude in degrees
     */
    private static double findMaxYLatitude(double phiTS)
    { 
        final int IMAX = 100;                       // max iterations
        final double EPS = 1e-5;                    // radians
        final double phi0 = toRadians(42.0);        // initial lat rad
        // The search starts at 42 degrees and first steps toward the equator in 2 degree steps.
        final double maxAdjust = -toRadians(2.0);   // radian in latitude
        
        // The result depends only on |phiTS|, so both hemispheres give the same latitude.
        double phiTSPlus = Math.abs(phiTS);
        // Near zero the fixed value is returned, which also avoids dividing by sin(0) below.
        if (phiTSPlus < EPS) return 39.540039;
        
        double rPhi_TS = toRadians(phiTSPlus);
        double sinRPhi_TS = Math.sin(rPhi_TS);
        double a = Math.tan(Math.PI / 2*sinRPhi_TS)/sinRPhi_TS;
        double a2 = a*a;

        double phiRad = phi0;     
        double deltaPhi = maxAdjust;
        double lastValue = 0.0;                         // sign of previous dy'/dphi
        
        double theta;
        
        double y;                                       // y' (prime)
        double y_phi;                                   // dy'/dphi
        
        for (int iter = 0; iter < IMAX; iter++)
        {
            double phiRadD = toDegrees(phiRad);
            
            double sin = Math.sin(phiRad);
            double sin2 = sin*sin;
            double cos = Math.cos(phiRad);
            double cos2 = cos*cos;
            double tan = sin/cos;
            double cot = 1/tan;
            double cot2 = cot*cot;  
            double csc = 1/sin;
            double csc2 = csc*csc;
            
            theta = 2*Math.atan(a*sin);
        
            double sin_theta = Math.sin(theta);
            double cos_theta = Math.cos(theta);
            double a2sin2 = 1 + a2*sin2;
            double dtheta_dphi = 2*a*cos/a2sin2;
            
            y = phiRad + cot*(1 - cos_theta);
           
            y_phi = 1 - csc2*(1 - cos_theta) + cot*sin_theta*dtheta_dphi;
            
            // Accept as a solution if the derivative is close enough to zero
            if (Math.abs(y_phi) < 1e-5)
            {
                break;
            }
            
            // Halve and reverse the step when the sign of the derivative changes
            if (y_phi > 0.0 && lastValue < 0.0 || y_phi < 0.0 && lastValue > 0.0)
            {
                // If the step has become tiny, quit
                if (Math.abs(deltaPhi) < EPS)
                {
                    break;
                }
                // Each sign change halves and reverses the step, bracketing the zero of dy'/dphi.
                deltaPhi = -deltaPhi/2;
            }
            
            // Halve the step at low latitudes if it exceeds one radian
            if (phiRadD < 10. && Math.abs(deltaPhi) > 1.0) deltaPhi /= 2;
             
            phiRad = phiRad + deltaPhi;

            // Only the sign of the derivative is kept for the next step's comparison.
            if (y_phi > 0.0)
                lastValue = 1.0; 
            else
                lastValue = -1.0;
        }
        
        // If IMAX steps pass without a stop test being met, the latitude reached so far is still
        // returned.
        return toDegrees(phiRad);
    }
}
