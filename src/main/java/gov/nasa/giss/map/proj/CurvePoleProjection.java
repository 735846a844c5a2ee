package gov.nasa.giss.map.proj;

import gov.nasa.giss.graphics.Bezier;

import java.awt.Graphics2D;
import java.awt.geom.Point2D;

/**
 * Abstract class for projections whose map outline is curved, so that the
 * border is drawn as a Bezier polygon along the meridian opposite the
 * central meridian.
 */
public abstract class CurvePoleProjection extends QuadSymmetricProjection {
    
    /**
     * Instantiates a new curved parallel projection. See parent class for
     * descriptions of parameters.
     *
     */
    public CurvePoleProjection (String name, int properties, 
            int w, int h, int xmargin, int ymargin, 
            double xmaxOverR,
            double ymaxOverR) {
        
        super (name, properties, w, h, xmargin, ymargin,
                xmaxOverR, ymaxOverR);
        
    }
    
    //curved pole, no intersect, but need to draw map outline
    // Draw complicated shaped map using Bezier curve
    
    /**
     * Draws the outline of the map.
     *
     * @param g2d the graphics object.
     */
    @Override
    protected void drawBorderLines (Graphics2D g2d) {
        
        //need to define polygon to draw as the border
        Bezier bz = makeBorderBezier ();
        bz.paint (g2d);
        
    }
    
    // method for computing Bezier curve painted as polygon
    
    private Bezier makeBorderBezier () {
        
        // start from the equator and go toward the pole
        int np1, np2, jj, np;
        double edgeLon, jDetDP1, jDetDP2;
        
        // Just inside the meridian opposite the central one, so the outline stays on the map side.
        edgeLon = lambdaC_ + 180.0 - 0.05;
        // np1 points at 1.5° cover latitudes 0 to 58.5, and np2 + 1 points at 0.5° cover 60 to 90.
        // Together they fill indices 0 to np, where np = np1 + np2.
        np1 = 40;
        np2 = 60;
        np = 100;
        
        jDetDP1 = 1.5; // dlat of 1.5 up to 60°
        jDetDP2 = 0.5; // dlat of 0.5 from 60° to the pole
        
        // 4 * np + 1 entries: each quadrant fills one quarter of the array, and neighbouring
        // quadrants meet on a shared index. Index 0 and index 4 * np are both the right equator
        // point.
        Point2D.Double dots[] = new Point2D.Double[4 * np + 1];
        Point2D.Double dot;
        
        // set up dots for the four quadrants of the map
        
        for (jj = 0; jj < np1; jj++) {
            
            double jj2 = jDetDP1 * jj;
            
            dot = transformLL2XY (edgeLon, jj2);
            
            // This forces the point onto the right half, so that the mirrored copies land in the
            // correct quadrants.
            if (dot.x < outCenterX_) dot.x += 2.0 * (outCenterX_ - dot.x);
            
            //upper right
            dots[jj] = new Point2D.Double (dot.x, dot.y);
            
            //upper left
            dots[2 * np - jj] = new Point2D.Double (2.0 * outCenterX_ - dot.x, dot.y);
            
            //lower left
            dots[2 * np + jj] = new Point2D.Double (2.0 * outCenterX_ - dot.x, 2.0 * outCenterY_ - dot.y);
            
            //lower right
            dots[4 * np - jj] = new Point2D.Double (dot.x, 2.0 * outCenterY_ - dot.y);
            
        } // end jj for
        
        for (jj = 0; jj <= np2; jj++) {
            
            double jj2 = 60.0 + jDetDP2 * jj;
            
            dot = transformLL2XY (edgeLon, jj2);
            
            if (dot.x < outCenterX_)
                
                dot.x += 2.0 * (outCenterX_ - dot.x);
            
            //upper right
            dots[np1 + jj] = new Point2D.Double (dot.x, dot.y);
            
            //upper left
            dots[2 * np - (np1 + jj)] = new Point2D.Double (2.0 * outCenterX_ - dot.x, dot.y);
            
            //lower left
            dots[2 * np + (np1 + jj)] = new Point2D.Double (2.0 * outCenterX_ - dot.x, 2.0 * outCenterY_ - dot.y);
            
            //lower right
            dots[4 * np - (np1 + jj)] = new Point2D.Double (dot.x, 2.0 * outCenterY_ - dot.y);
            
        } // end jj for
        
        // The points are used in order around the outline, so the index layout above fixes the
        // drawing order.
        return new Bezier (true, dots); // it is a polygon
        
    } // end makeBorderBezier
    
} // end class
