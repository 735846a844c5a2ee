package gov.nasa.giss.map.proj;

import gov.nasa.giss.math.PointLL;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.geom.Arc2D;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;

/**
 * Abstract base class for conic projections. Parallels are drawn as arcs
 * around the cone tip and meridians as straight lines, clipped to the map
 * margins.
 */
public abstract class ConicProjection extends BiSymmetricProjection {
    
    /**
     * Default value of the 1st standard parallel
     */
    protected static final double DEFAULT_PHI1 = 60.0;
    
    /**
     * Default value of the 2nd standard parallel
     */
    protected static final double DEFAULT_PHI2 = 30.0;
    
    /**
     * Default height of the map, in degrees
     */
    protected static final double DEFAULT_HEIGHT = Math.abs (DEFAULT_PHI2);
    
    //phi1 has the larger absolute value
    
    /**
     * Standard parallel #1
     */
    protected double phi1_ = DEFAULT_PHI1;
    
    /**
     * Standard parallel #2
     */
    protected double phi2_ = DEFAULT_PHI2;
    
    /**
     * Height of the map, in degrees
     */
    protected double phiHeight_ = 1.5 * Math.abs (DEFAULT_PHI2);
    
    // map borders inside the insets
    private double lMargin_;
    
    /**
     * rMargin_ and bMargin_ take the left and top insets off the far edges, so the frame is
     * symmetric about the output center. That symmetry is what lets drawBorderLines mirror pieces
     * across it. All four margins are only set by setRect, which the drawing entry points call
     * first.
     */
    private double rMargin_, tMargin_, bMargin_;
    
    /**
     * In the screen frame of an upward cone. It is set to null when the cone has no orientation,
     * so the drawing code must check coneOrientation_ before using it.
     */
    private java.awt.geom.Point2D.Double coneTip_ = new Point2D.Double ();
    /**
     * Either +90, -90 or 0, from the sign of phi1_ + phi2_. It is also used as the latitude of the
     * pole nearest the cone tip, and 0 disables all grid and border drawing.
     */
    private double coneOrientation_; //orientation of cone, up or down
    
    private java.awt.geom.Arc2D.Double arc_;
    private java.awt.geom.Line2D.Double line_;
    private java.awt.geom.Rectangle2D.Double mapRect_;
    
    /**
     * Instantiates a new conic projection. See parent class for descriptions of
     * the other parameters.
     *
     */
    public ConicProjection (String name, int properties, 
            int w, int h, int l, int t,
            double xmaxOverR,
            double ymaxOverR) {
        
        super (name, properties, w, h, l, t,
                xmaxOverR, ymaxOverR);
        
        //need to handle parameters
        addParameter(new DoubleParameter
                ("Latitude of first standard parallel", "Std. Par. 1", "°N",
                DEFAULT_PHI1, -90.0, 90.0, true, true));
        addParameter(new DoubleParameter
                ("Latitude of second standard parallel", "Std. Par. 2", "°N",
                DEFAULT_PHI2, -90.0, 90.0, true, true));
        addParameter(new DoubleParameter
                ("Distance between top and bottom center of map", "Height", "°",
                DEFAULT_HEIGHT, 0.002, 180.0, true, true));
        
        arc_ = new Arc2D.Double ();
        line_ = new Line2D.Double ();
        mapRect_ = new Rectangle2D.Double ();
        autoscale ();
    }  //end constructor
    
    // Hook to recenter map
    
    /**
     * Recenters the map. In addition to centering the map, this method also
     * resets the orientation of the cone.
     *
     */
    @Override
    public void setCenter (double lambdac, double centerlat) {
        
        super.setCenter (lambdac, centerlat);
        
        autoscale (); // resets the orientation of the cone!
        
    }
    
    /**
     * Handles a change of one of the extra parameters. The parameters are the
     * ones added in the constructor.
     *
     */
    @Override
    public void parameterChanged (ProjParameterEvent e) {
        ExtraParameter p;
        p = (e == null) ? null : (ExtraParameter) e.getSource ();
        
        // A null event applies all three parameters; a named parameter changes only its own
        // setting.
        if (p == null) { //must be first pass, set everything from 0, 1 and 2
            setStandardParallels (((DoubleParameter) getParameter (0)).getValue (),
                    ((DoubleParameter) getParameter (1)).getValue ());
            
            // set heights
            setHeight (((DoubleParameter) getParameter (2)).getValue ());
            
        } else if (p == getParameter (0) || p == getParameter (1)) {
            setStandardParallels (((DoubleParameter) getParameter (0)).getValue (),
                    ((DoubleParameter) getParameter (1)).getValue ());
        } else if (p == getParameter (2)) {
            setHeight (((DoubleParameter) p).getValue ());
        }
    } //end parameterChanged

    
    /**
     * Sets the standard parallels. They are reordered so that the first one has
     * the larger absolute value; if they add up to zero, the second one is
     * shifted slightly so that the cone has an orientation.
     *
     */
    public void setStandardParallels (double lat1, double lat2) {
        
        // The zero-sum shift sits in the else branch because a swap needs unequal magnitudes, so a
        // pair that was swapped cannot add up to zero. Example: 30 and -30 become 30 and -29.997,
        // a sum of 0.003, so the cone points up. Two zeros stay zero and leave the cone without
        // orientation.
        phi1_ = lat1;
        phi2_ = lat2;
        
        //put in order, with |phi1| >= |phi2|
        if (Math.abs (phi2_) > Math.abs (phi1_)) {
            double phi_temp = phi1_;
            phi1_ = phi2_;
            phi2_ = phi_temp;
        } else if ((phi1_ + phi2_) == 0)
             phi2_ *= 0.9999; // shift a little so cone definitely oriented
        
        autoscale ();
        
    } // end setStdPars
    
    /**
     * Sets the height.
     * 
     * @param h
     *            the new height
     */
    public void setHeight (double h) {
        
        phiHeight_ = h;
        autoscale ();
        
    }
    
    private void setRect () { //sets the borders

        Insets ins = getInsets();
        lMargin_ = ins.left;
        rMargin_ = outWidth_ - ins.left;
        tMargin_ = ins.top;
        bMargin_ = outHeight_ - ins.top;
        mapRect_.setFrameFromDiagonal (lMargin_, tMargin_, rMargin_, bMargin_);
        
    }
    
    @Override
    protected void finishScaling () {
        // findConeTip already runs findConeOrientation, so the second call only recomputes the
        // same value.
        findConeTip ();
        findConeOrientation ();
    }
    
    /**
     * Draws the grid and/or border lines.
     * 
     * @param g2d
     *            the graphics object.
     * @param stroke
     *            The Stroke to use for drawing the lines.
     * @param color
     *            The color used for drawing the lines.
     */
    @Override
    public void drawGrid (Graphics2D g2d, BasicStroke stroke, Color color) {
        
        // With no orientation the cone tip is null and no arcs can be drawn.
        if (coneOrientation_ == 0) return;
        
        // The margins must be current before the parallels and meridians are clipped against them.
        setRect();
        
        super.drawGrid (g2d, stroke, color);
        
    }
    
    // complexities dealt with in the two subfunctions
    
    @Override
    protected void drawParallel (Graphics2D g2d, double lat, String label) {
        
        // The label is not drawn.
        drawParallelX (g2d, lat);
        
    }
    
    // complexities dealt with in the two subfunctions
    
    @Override
    protected void drawMeridian (Graphics2D g2d, double lon, String label) {
        
        drawMeridianX (g2d, lon);
        
    }
    
    /**
     * Draws the outline of the map: the parallels at the poles, the meridians
     * at ±179.995° of the central meridian, and the pieces of the map frame
     * between their clip points.
     *
     * @param g2d the graphics object.
     */
    @Override
    protected void drawBorderLines (Graphics2D g2d) { //draws the map outline
        
        if (coneOrientation_ == 0) return;
        
        setRect();
        
        int jj;
        ArrayList<Point2D.Double> clip1, clip2, clip3;
        
        //draw the parallels close to the poles and the
        //meridians at ±179.995° of lambdaC_
        
        clip1 = drawParallelX (g2d, 90);
        // drawParallelX returns null when a pole collapses onto the cone tip, so either list may
        // be missing.
        clip2 = drawParallelX (g2d, -90);
        
        // Both cut meridians are drawn, but only the clip points of the second are collected. The
        // border pieces built from them are then mirrored about outCenterX_ to cover the other
        // side.
        drawMeridianX (g2d, lambdaC_ + 179.995);
        clip3 = drawMeridianX (g2d, lambdaC_ - 179.995);
        
        Point2D.Double pt, pt1, pt2;
        PointLL ll;
        double ymargin;
        
        // paste list of points from drawn border lines into a single list
        ArrayList<Point2D.Double> clip_pts = new ArrayList<Point2D.Double> (24);
        
        if (clip1 != null) clip_pts.addAll (clip1);
        if (clip2 != null) clip_pts.addAll (clip2);
        if (clip3 != null) clip_pts.addAll (clip3);
        
        // draw bottom and top borders from existing pairs of points;
        // if only one exists, mirror it and draw a line segment
        for (jj = 0; jj < 2; jj++) {
            
            // Pass 0 handles the top margin, pass 1 the bottom one.
            ymargin = (jj == 0) ? tMargin_ : bMargin_;
            pt1 = pt2 = null;
            
            // If the corner of the frame maps to a location, the border segment starts at the
            // corner itself.
            ll = transformXY2LL (lMargin_, ymargin);
            if (ll != null) {
                pt1 = new Point2D.Double (lMargin_, ymargin);
            }
            
            // Scans backward so that removing an entry does not shift the ones still to be
            // visited. It takes at most two points on this margin and removes them, so the side
            // pass below does not reuse them.
            for (int i = clip_pts.size () - 1; i >= 0; i--) {
                pt = clip_pts.get (i);
                if (pt.y == ymargin) {
                    if (pt1 != null) {
                        pt2 = pt;
                        clip_pts.remove (i); //eliminate points at left and right sides
                        break;
                    } else {
                        pt1 = pt;
                        clip_pts.remove (i); //eliminate points at left and right sides
                    } // end if pt2
                } // end if pt.y
            } // end for i
            
            //draw line
            
            if (pt1 == null || pt2 == null) {
                
                // A single point is joined to its mirror image across the vertical center line.
                if (pt1 != null) { // mirror point
                    pt2 = new Point2D.Double (outCenterX_ + (outCenterX_ - pt1.x), pt1.y);
                    line_.setLine (pt1, pt2);
                    g2d.draw (line_);
                }
                
            } else { // we already have the set of points
                
                line_.setLine (pt1, pt2);
                g2d.draw (line_);
                
                //mirror points
                pt1.x = outCenterX_ + (outCenterX_ - pt1.x);
                pt2.x = outCenterX_ + (outCenterX_ - pt2.x);
                
                //draw mirrored line
                line_.setLine (pt1, pt2);
                g2d.draw (line_);
                
            } // end drawing
            
        } // end jj for top and bottom
        
        
        //draw left and right sides
        pt1 = pt2 = null;
        
        // The side pass takes the first two points left over, whatever their height.
        ll = transformXY2LL (lMargin_, tMargin_);
        if (ll != null) {
            pt1 = new Point2D.Double (lMargin_, tMargin_);
        }
        
        for (int i = clip_pts.size () - 1; i >= 0; i--) {
            pt = clip_pts.get (i);
            if (pt1 != null) {
                pt2 = pt;
                clip_pts.remove (i);
                break;
            } else {
                pt1 = pt;
                clip_pts.remove (i);
            } // end if pt2
        } // end for
        
        if (pt1 == null || pt2 == null) {
            
            if (pt1 != null) { // mirror point
                // With only the corner, the left side runs from top-left to bottom-left corner.
                pt2 = new Point2D.Double (lMargin_, bMargin_);
                line_.setLine (pt1, pt2);
                g2d.draw (line_);
                
                //mirror points
                pt1.x = rMargin_;
                // The right side is the left one moved to rMargin_.
                pt2.x = rMargin_;
                
                //draw mirrored line
                line_.setLine (pt1, pt2);
                g2d.draw (line_);
            }
            
        } else {
            
            // we already have the pair of points, draw line
            line_.setLine (pt1, pt2);
            g2d.draw (line_);
            
            //mirror points
            pt1.x = rMargin_;
            pt2.x = rMargin_;
            
            //draw mirrored line
            line_.setLine (pt1, pt2);
            g2d.draw (line_);
        }
    } //end drawBorderLines
    
    
    //The next 2 functions are only called by this class; both return the
    //points where the drawn line was clipped by the map frame
    
    private ArrayList<Point2D.Double> drawMeridianX (Graphics2D g2d, double lon) { //draws line of longitude
        
        double dx, dy, dxx, dyy, slope;
        
        Point2D.Double[] pts = new Point2D.Double[2];
        
        // Meridians are straight lines, so the two pole points define the whole meridian.
        pts[0] = transformLL2XYIgnoreMargins (lon, 90.0); //north pole 
        pts[1] = transformLL2XYIgnoreMargins (lon, -90.0); //south pole
        
        // If a pole itself cannot be projected, a latitude just short of it is used instead.
        if (pts[0] == null) pts[0] = transformLL2XYIgnoreMargins (lon, 89.975); //north pole 
        if (pts[1] == null) pts[1] = transformLL2XYIgnoreMargins (lon, -89.975); //south pole
        
        if (pts[0] == null || pts[1] == null) return null;
        
        line_.setLine (pts[0], pts[1]);
        // Returns null, and adds no clip points, when the meridian misses the frame.
        if (! line_.intersects (mapRect_)) return null;
        
        ArrayList<Point2D.Double> clip_pts = new ArrayList<Point2D.Double> (12);
        
        // clip the end points to the margins
        dx = pts[1].x - pts[0].x;
        // A vertical meridian only needs clipping in y.
        if (dx == 0) {
            for (int k = 0; k < 2; k++) {
                if (pts[k].y < tMargin_) {
                    pts[k].y = tMargin_;
                    clip_pts.add (new Point2D.Double (pts[k].x, pts[k].y));
                } // end if
                if (pts[k].y > bMargin_) {
                    pts[k].y = bMargin_;
                    clip_pts.add (new Point2D.Double (pts[k].x, pts[k].y));
                } // end if
            } // end for k
        } else { // make some comparisons
            dy = pts[1].y - pts[0].y;
            slope = dy / dx;
            
            for (int k = 0; k < 2; k++) {
                // Each end point is slid along the line, first onto a side margin and then onto
                // the top or bottom margin. Example: for a line from (0,0) to (10,20) with
                // lMargin_ 2, the slope is 2, so the end moves to (2,4).
                if (pts[k].x < lMargin_) {
                    dxx = lMargin_ - pts[k].x; //positive
                    pts[k].x = lMargin_;
                    pts[k].y = pts[k].y + slope * dxx; // new y
                    clip_pts.add (new Point2D.Double (pts[k].x, pts[k].y));
                } else if (pts[k].x > rMargin_) {
                    dxx = rMargin_ - pts[k].x; //negative
                    pts[k].x = rMargin_;
                    pts[k].y = pts[k].y + slope * dxx; // new y
                    clip_pts.add (new Point2D.Double (pts[k].x, pts[k].y));
                } // end if lMargin_
                if (pts[k].y < tMargin_) {
                    dyy = tMargin_ - pts[k].y; //positive
                    pts[k].x = pts[k].x + dyy / slope; // new x
                    pts[k].y = tMargin_;
                    clip_pts.add (new Point2D.Double (pts[k].x, pts[k].y));
                } else if (pts[k].y > bMargin_) {
                    dyy = bMargin_ - pts[k].y; //negative
                    pts[k].x = pts[k].x + dyy / slope;
                    pts[k].y = bMargin_;
                    clip_pts.add (new Point2D.Double (pts[k].x, pts[k].y));
                }
            } // end for k
            
        } // end if dx == 0
        
        // Both ends clipped to the same point means the meridian lies outside the frame.
        if (Math.abs (pts[1].x - pts[0].x) < 1.0e-5 && Math.abs (pts[1].y - pts[0].y) < 1.0e-5) {
            return null;
        } else {
            line_.setLine (pts[0], pts[1]);
            g2d.draw (line_);
        } //end drawing
        
        // we need not return values outside map because they will not be drawn
        
        for (int i = clip_pts.size () - 1; i >= 0; i--) {
            Point2D.Double pt = clip_pts.get (i);
            if (pt.x < lMargin_ || pt.y < tMargin_ || pt.y > bMargin_) clip_pts.remove (i);
        }
        
        return clip_pts;
        
    } //end drawMeridianX
    
    private ArrayList<Point2D.Double> drawParallelX (Graphics2D g2d, double lat) { //draws line of latitude
        
        double radius, dx, dyt, dyb, dx2, dyt2, dyb2, dxx, dyy, breakAngle;
        double startAngle = 0;
        double baseRotate, anAngle;
        
        Point2D.Double coneTipZ;
        
        ArrayList<Point2D.Double> clip_pts;
        
        // The radius is the vertical distance from the tip to this parallel on the central
        // meridian.
        Point2D.Double pt = transformLL2XYIgnoreMargins (lambdaC_, lat);
        if (pt == null) return null;
        
        //first establish radius
        
        radius = Math.abs (pt.y - coneTip_.y);
        // A parallel that shrinks to the tip, such as a pole at the tip, is not drawn.
        if (radius < 1e-5) return null;
        
        double radius2 = radius * radius;
        
        // For a downward cone the tip is mirrored about outCenterY_, so that all clipping below is
        // worked out as for an upward cone. The arcs are still drawn around coneTip_ with
        // baseRotate, which mirrors them back.
        coneTipZ = new Point2D.Double (coneTip_.x, coneTip_.y);
        
        // change orientation
        if (coneOrientation_ < 0) coneTipZ.y = outCenterY_ + (outCenterY_ - coneTipZ.y);
        
        //set orientation of arc
        baseRotate = (coneOrientation_ < 0) ? 90.0 : 270.0;
        
        //set some reference distances
        dx = coneTipZ.x - lMargin_; //left margin
        dyt = tMargin_ - coneTipZ.y; // top margin
        dyb = bMargin_ - coneTipZ.y; // bottom margin
        
        dx2 = dx * dx;
        dyt2 = dyt * dyt;
        dyb2 = dyb * dyb;
        
        // first get obvious case out of the way
        
        if (coneTipZ.y + radius <= tMargin_) return null; //does not intersect frame
        
        // With the tip above the frame and the radius past the bottom corners, the frame lies
        // inside the circle and the arc never crosses it.
        if ((coneTipZ.y <= tMargin_) && radius2 > (dx2 + dyb2)) return null;
        
        // ok we have some action
        
        pt = transformLL2XYIgnoreMargins (lambdaC_ - 180.0, lat);
        
        if (coneOrientation_ < 0.0) pt.y = outCenterY_ + (outCenterY_ - pt.y);
        
        // The far end lies below the frame, so nothing of the arc shows.
        if (pt.y > bMargin_) return null; // one more check
        
        // now create an array to put the new clipped points in
        
        clip_pts = new ArrayList<Point2D.Double> (12);
        
        // move the starting point onto the frame if it lies outside it
        
        if (pt.y < tMargin_) {
            // This is the half-chord at the top margin; the start moves to where the circle
            // crosses it on the left.
            dxx = Math.sqrt (radius2 - dyt2); // dist of tMargin_ from Z
            pt.x = coneTipZ.x - dxx;
            pt.y = tMargin_;
            clip_pts.add (new Point2D.Double (pt.x, pt.y));
        }
        
        // If the start is still left of the frame, it moves to the leftmost point of the circle.
        if (pt.y < coneTipZ.y && pt.x <= lMargin_) {
            pt.x = coneTipZ.x - radius;
            pt.y = coneTipZ.y;
            clip_pts.add (new Point2D.Double (pt.x, pt.y));
        }
        
        // Angles count from the bottom of the circle (baseRotate) to either side, and each arc
        // spans 2 * startAngle. So 180 is the full circle.
        startAngle = 180; // start from beginning of circle
        
        // The start is below the tip level, so the arc stays within the lower half of the circle.
        if (pt.y >= coneTipZ.y) { // if we have to start already above coneTip
            
            if (radius2 > (dx2 + dyb2)) return null; // does not reach the frame
            
            // if we have to start from vert left edge
            if (pt.x < lMargin_) {
                
                dyy = Math.sqrt (radius2 - dx2); //dyy = positive
                pt.x = lMargin_;
                pt.y = coneTipZ.y + dyy;
                clip_pts.add (new Point2D.Double (pt.x, pt.y));
                
                // Example: radius 100 and dx 50 give a start 30° either side of the bottom.
                startAngle = Math.asin (dx / radius) * (180.0 / Math.PI);
            } else { // easy one, start straight at it
                dxx = coneTipZ.x - pt.x; //will be positive
                startAngle = Math.asin (dxx / radius) * (180.0 / Math.PI);
            }
            
        } else { // otherwise we have to start from left margin region
            
            // The start is above the tip level, so the angle exceeds 90°.
            startAngle = 180.0 - Math.asin ((coneTipZ.x - pt.x) / radius) * (180.0 / Math.PI);
            
            // The circle sticks out past lMargin_. The upper part is drawn between the start and
            // the upper left crossing, and drawing then resumes from the lower crossing.
            if (coneTipZ.x - radius < lMargin_) {
                
                dyy = Math.sqrt (radius2 - dx2); // half-chord of circle at lMargin_
                anAngle = Math.asin (dx / radius) * (180.0 / Math.PI);
                breakAngle = 180 - anAngle;
                
                arc_.setArcByCenter (coneTip_.x, coneTip_.y, radius, baseRotate - startAngle,
                        startAngle - breakAngle, Arc2D.OPEN);
                g2d.draw (arc_); // draw top arc
                
                arc_.setArcByCenter (coneTip_.x, coneTip_.y, radius, baseRotate + breakAngle,
                        startAngle - breakAngle, Arc2D.OPEN);
                g2d.draw (arc_); // draw bottom arc
                
                // top left port
                pt.x = lMargin_;
                pt.y = coneTipZ.y - dyy;
                clip_pts.add (new Point2D.Double (pt.x, pt.y));
                
                // bottom left port
                pt.x = lMargin_;
                pt.y = coneTipZ.y + dyy;
                clip_pts.add (new Point2D.Double (pt.x, pt.y));
                
                startAngle = anAngle;
            } // end if coneTipZ.x - radius < lMargin_
            
        } // end if pt.y > coneTip_.y
        
        // now to end	
        
        //first cut off bottom
        if (pt.y < bMargin_) {
            
            // The circle reaches below bottom, so the arc is cut at the bottom crossings. Example:
            // radius 100 and dyb 50 give breakAngle 60° and a half-chord of 86.6.
            if (dyb < radius) {
                
                //find point of intersection
                dxx = Math.sqrt (radius2 - dyb2); // half-chord of circle at bMargin_
                pt.x = coneTipZ.x - dxx;
                pt.y = bMargin_;
                clip_pts.add (new Point2D.Double (pt.x, pt.y));
                
                breakAngle = Math.acos (dyb / radius) * (180.0 / Math.PI);
                
                arc_.setArcByCenter (coneTip_.x, coneTip_.y, radius, baseRotate - startAngle,
                        startAngle - breakAngle, Arc2D.OPEN);
                g2d.draw (arc_); // draw top arc
                
                arc_.setArcByCenter (coneTip_.x, coneTip_.y, radius, baseRotate + breakAngle,
                        startAngle - breakAngle, Arc2D.OPEN);
                g2d.draw (arc_); // draw bottom arc
                
            } else { // nice and easy
                
                // The arc fits above the bottom and is drawn symmetric about the bottom of the
                // circle.
                arc_.setArcByCenter (coneTip_.x, coneTip_.y, radius, baseRotate - startAngle, 2 * startAngle, Arc2D.OPEN);
                g2d.draw (arc_);
            }
            
        } // end if pt.y < bMargin_
        
        // for a downward cone, mirror the clip points back about the center
        if (coneOrientation_ < 0.0)
            for (int i = clip_pts.size () - 1; i >= 0; i--) {
                pt = clip_pts.get (i);
                clip_pts.remove (i);
                pt.y = outCenterY_ + (outCenterY_ - pt.y);
                clip_pts.add (i, pt);
            } // end for
        
        // we need not return values outside map because they will not be drawn
        
        for (int i = clip_pts.size () - 1; i >= 0; i--) {
            pt = clip_pts.get (i);
            if (pt.x < lMargin_ || pt.y < tMargin_ || pt.y > bMargin_) clip_pts.remove (i);
        } // end for
        
        return clip_pts;
        
    } // end drawParallelX
    
    private void findConeOrientation () {
        
        // The sign of the sum picks the pole the cone opens toward.
        double dphi = phi1_ + phi2_;
        
        if (dphi > 0) {
            coneOrientation_ = 90.0;
        } else if (dphi < 0) {
            coneOrientation_ = -90.0;
        } else {
            coneOrientation_ = 0.0;
        }
        
    } //end findOrientation
    
    private void findConeTip () {
        
        double dx, dy, a, b, c, s, angleA, radius;
        
        // The orientation is needed here as the latitude of the pole to project.
        findConeOrientation ();
        
        if (coneOrientation_ == 0.0) {
            coneTip_ = null;
            return;
        }
        
        // An earlier call may have set it to null.
        if (coneTip_ == null) coneTip_ = new Point2D.Double ();
        
        // The pole nearer the tip, projected on the central meridian and on the opposite one.
        Point2D.Double pt1 = transformLL2XYIgnoreMargins (lambdaC_, coneOrientation_);
        Point2D.Double pt2 = transformLL2XYIgnoreMargins (lambdaC_ - 180.0, coneOrientation_);
        
        dx = Math.abs (pt2.x - pt1.x);
        dy = Math.abs (pt2.y - pt1.y);
        
        // The pole projects to a single point, which is the tip.
        if (dx < 1.0e-5 && dy < 1.0e-5) { //passing through pole
            coneTip_ = pt1;
            return;
        }
        
        // The two pole points lie on one vertical line, so the tip is their midpoint.
        if (dx < 1.0e-5) { // if no horizontal distance
            coneTip_.x = pt1.x;
            coneTip_.y = (coneOrientation_ > 0.0) ? pt1.y - 0.5 * dy : pt1.y + 0.5 * dy;
            return;
        }
        
        if (dy < 1.0e-5) { //if no vert distance
            coneTip_.x = pt1.x;
            coneTip_.y = (coneOrientation_ > 0.0) ? pt1.y - dx : pt1.y + dx;
            return;
        }
        
        // radius of the circle through pt1 and pt2, from the triangle sides
        a = 2.0 * Math.abs (dx);
        // This is an isosceles triangle: pt2, its mirror across pt1.x, and pt1. The circumradius a
        // / (2 sin A) is then the tip distance. Example: dx 3, dy 4 gives b 5, A 73.74° and radius
        // 3.125.
        b = Math.hypot (dx, dy);
        c = b;
        s = 0.5 * (a + b + c);
        
        angleA = 2.0 * Math.asin ((s - b) / b);
        radius = 0.5 * a / Math.sin (angleA);
        coneTip_.x = pt1.x;
        coneTip_.y = (coneOrientation_ > 0.0) ? pt1.y - radius : pt1.y + radius;
        
    }
    
    /**
     * Find the lat-long bounding box for conic projection.
     *
     * @return the double[] array, where double[0] = left long, double[1] = upper lat,
     * double[2] = right long, double[3] = lower lat
     */
    @Override
    public double [] getBoundingRect () { //returns LatLong of max extremes of map
        
        // will base out calculation on lambdaC_ and not center, since easier to compute
        double llWest, llEast;
        int jy, ix, w, h;
        double tLat, bLat, llTop, llBottom;
        
        w = outWidth_;
        h = outHeight_;
        
        int wOver2 = w / 2;
        int hOver2 = h / 2;
        
        PointLL ll;
        
        try {
            
            // If the map center cannot be located, or the transform throws, the whole globe is
            // returned.
            ll = transformXY2LL (wOver2, hOver2);
            if (ll == null) {
                return new double[] {-180.0, 90.0, 180.0, -90.0};
                
            } // end if ll==null
            
        } catch (Exception exc) {
            
            return new double[] {-180.0, 90.0, 180.0, -90.0};
        }
        
        tLat = bLat = Double.NaN;
        
        Insets ins = getInsets();
        double xright = outWidth_ - ins.right;
        double ytop = ins.top;
        double ybottom = outHeight_ - ins.bottom;
        
        // If the pole on the central meridian is within the output height, the top is 90.
        Point2D.Double xy = transformLL2XY (lambdaC_, 90.0);
        
        if (xy != null && (xy.y > 0) && (xy.y < h)) {
            
            tLat = 90.0;
            
        } 
        
        if (Double.isNaN (tLat))
            
            for (ix = wOver2; ix < xright; ix++) {
                
                ll = transformXY2LL (ix, ytop + 1.0);
                
                if (ll == null) {
                    
                    if (ix == wOver2) break; //did not see anything on central meridian
                    
                } else {
                    
                    double lat = ll.getLat ();
                    if (Double.isNaN (tLat)) {
                        tLat = lat;
                        
                    } else if (lat > tLat) {
                        tLat = lat;
                    } //end if tLat==NaN
                    
                } // end if ll==null
                
            } // end ix for
            
            if (Double.isNaN (tLat)) tLat = 90.0; // in case it came out with an error
        
        xy = transformLL2XY (lambdaC_, -90.0);
        
        if (xy != null && (xy.y > 0) && (xy.y < h)) {
            bLat = -90.0;
            
        } 
        
        if (Double.isNaN (bLat))
            
            for (ix = wOver2; ix < xright; ix++) {
                
                ll = transformXY2LL (ix, ybottom - 1.0);
                
                if (ll == null) {
                    
                    if (ix == wOver2) break; //did not see anything on central meridian
                    
                } else {
                    
                    double lat = ll.getLat ();
                    
                    if (Double.isNaN (bLat)) {
                        bLat = lat;
                        
                    } else if (lat < bLat) {
                        bLat = lat;
                    } // end if bLat==NaN
                    
                } // end if ll==null
                
            } // end ix for
            
            if (Double.isNaN (bLat)) bLat = -90.0; // in case it came out with an error
        
        
        // Within 1° of a pole, every longitude is on the map.
        if (tLat > 89.0 || bLat < -89.0) { // map reaches a pole, use the whole globe
            double [] rect = {-180.0, 90.0, 180.0, -90.0};
            return rect;
        }
        
        // A 1° pad on each latitude edge.
        llTop = tLat + 1.0;
        llBottom = bLat - 1.0;
        double dlon = -9999.0;
        
        // Walks down the right edge and finds the largest longitude east of lambdaC_, wrapping it
        // into 0 to 360. A column that maps off the globe means the map covers all longitudes.
        for (jy = (int) ytop + 1; jy < ybottom - 1; jy++) {
            
            ll = transformXY2LL (xright - 1.0, jy);
            
            if (ll == null) {
                
                // covers whole circle just give it
                dlon = 180.0;
                break;
                
            } else { // see if we have a new dlon
                double xlon = ll.getLon ();
                if (xlon < lambdaC_) xlon += 360.0;
                dlon = Math.max (dlon, (xlon - lambdaC_));
            } // end if ll==null
            
        } // end jy for
        
        dlon += 1.0;
        
        // Example: dlon 149 pads to 150, a span of 300, which still gives lambdaC_ ± 150. Anything
        // wider becomes -180 to 180.
        if (2.0 * dlon > 300.0) {
            llWest = -180.0;
            llEast = 180.0;
        } else {
            llWest = lambdaC_ - dlon;
            llEast = lambdaC_ + dlon;
        }
        
        double[] rect = {llWest, llTop, llEast, llBottom};
        return rect;
        
    } //end getBoundingRect
    
}
