/*
 * Renders a full-world latitude-longitude map with the night side darkened. The constructor fixes
 * the image sizes and precomputes per-column longitudes and per-row colatitude sines and cosines.
 * The setters for source, darkness and subsolar point only store values and set redrawNeeded_, so
 * getMap redraws only when something changed. A redraw clears a separate shadow image and fills it
 * by recursive subdivision, driven by the sun's elevation at cell corners. It then draws the
 * source, or a plain background, scaled into the target and composites the scaled shadow over it.
 */
package gov.nasa.giss.map;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;

public class DayNightMap extends Component
{
   public static final double PI = Math.PI;
   public static final double RAD_PER_DEG = PI/180;
   
   /**
    * Sentinel for cache entries not yet computed in the current redraw; cosines never reach this
    * value, so it cannot collide with a real entry.
    */
   private static final double UNKNOWN = 9999;

   /**
    * Fully transparent black, written pixel by pixel to erase the previous shadow; painting a
    * transparent colour with the default composite would leave old pixels unchanged.
    */
   private static final int TRANSPARENT_RGB = (new Color(0, 0, 0, 0)).getRGB();

   /**
    * The source (usually unshaded) image for the map. If null, a default 
    * "undefined" map (featureless white) will be used.
    */
   private Image sourceImage_;   // Initialized (otherwise null) in constructor.
   /**
    * The output rendered map.
    */
   private BufferedImage targetImage_;
   /**
    * This is the image that defines only the shading (darkness) pattern. 
    * Portions that should be darker are opaque; 
    * portions not to be darkened are fully transparent.
    */
   private BufferedImage simpleShadow_;

   // Dimensions (pixels) of the source image.
   private int srcWidth_ = 2;
   private int srcHeight_ = 1;
   
   // Width and height of output image.
   private int outWidth_;
   private int outHeight_;
   
   /**
    * Shadow raster size; equals the output size for narrower outputs and is capped otherwise, then
    * stretched when composited.
    */
   private int shadowWidth_;
   private int shadowHeight_;
   
   // Maximum opacity (darkness) to shade areas.
   private int maxOpaque_;
   
   /**
    * Double copy of maxOpaque_ used in the fractional opacity formula.
    */
   private double maxOpaqueF_;
   
   /**
    * Colour used to fill cells whose four corners are all on the night side.
    */
   private Color shade_;
   
   // This gives the scale of the map.
   private double pixPerDeg_;

   /*
    * This gives the scale of the map (set equal to 1 / pixPerDeg_)
    */
   private double degPerPix_;
   
   /**
    * Parameter for ignoring pixels when deciding how to shade pixels. If
    * this is set to 6, then only corner points every darkSkip-th pixel in
    * both the x and y directions will be involved in judging darkness.
    */
   private int darkSkip_;

   private double[] mapLon_;  // Longitude (degrees) for pixel i in image covered by shadow.
   private double[] mapLat_;  // Latitude (degrees) for pixel j in image covered by shadow.
   
   /**
    * Cosine and sine of colatitude for each shadow row, indexed 0 to shadowHeight_ inclusive so
    * that bottom-edge corners have values.
    */
   private double[] cosMapColat_;
   private double[] sinMapColat_;
   /**
    * Per-redraw caches: cosC_[j][i] is the cosine of the angular distance from grid node (i, j) to
    * the subsolar point, positive where the sun is above the horizon; cosDTheta_[i] is the cosine
    * of that column's longitude difference from the sun. Both are filled lazily and reset to
    * UNKNOWN before each redraw.
    */
   private double[][] cosC_;
   private double[] cosDTheta_;
   
   /*
    * If cosC_ > BRIGHT_COS, the pixel is deemed not to be shadowed at all.
    * This is done so just at sunset the image does not show total darkness;
    * just darkness within about 11.54 deg of sunset (arccos(0.2)).
    */
   private static final double BRIGHT_COS = 0.2;

   private double subsolarLon_;   // in degrees
   private double subsolarLat_;   // in degrees

   /**
    * Kept in step with subsolarLat_ by setSubsolarPoint so drawDarkness needs only one new cosine
    * per column.
    */
   private double cosSubsolarColat_;   // cosine of co-latitude
   private double sinSubsolarColat_;   // sine of co-latitude

   /**
    * Whether to redraw shadow.
    */
   private boolean redrawNeeded_ = true;

   public DayNightMap(Image img, int width, int height)
   {
      setSource(img);

      outWidth_ = width;
      outHeight_ = height;
      
      // Outputs 2881 pixels or wider use a 1440 by 720 shadow, which bounds the cosC_ table and
      // the recursion; drawMap stretches the coarser shadow over the output.
      if (outWidth_ < 2881)
      {
         shadowWidth_ = outWidth_;
         shadowHeight_ = outHeight_;
      }
      else
      {
         shadowWidth_ = 1440;
         shadowHeight_ = 720;
      }
      simpleShadow_ = new BufferedImage(shadowWidth_, shadowHeight_, BufferedImage.TYPE_INT_ARGB);
      targetImage_ = new BufferedImage(outWidth_, outHeight_, BufferedImage.TYPE_INT_ARGB);
      
      // Will be constant across the image,
      // since it is a full-world image.
      pixPerDeg_   = (double) shadowWidth_/360;
      degPerPix_ = 1 / pixPerDeg_;

      // The top-level subdivision grid steps by one sixth of the shadow width, e.g. 240 pixels for
      // a 1440-wide shadow, giving six columns of top-level cells.
      darkSkip_ = shadowWidth_/6;

      // Set up parameters constant across the shadow-only image.
      
      cosDTheta_  = new double[shadowWidth_+1];
      cosC_       = new double[shadowHeight_+1][shadowWidth_+1];
      mapLon_     = new double[shadowWidth_+1];
      mapLat_     = new double[shadowHeight_+1];
      cosMapColat_ = new double[shadowHeight_+1];
      sinMapColat_ = new double[shadowHeight_+1];

      // Column 0 is longitude -180 and column shadowWidth_ is +180.
      for(int i=0; i<=shadowWidth_; i++)
      {  mapLon_[i] = degPerPix_*i - 180;
      }

      for(int j=0; j<=shadowHeight_; j++)
      {  double mapColat = degPerPix_*j;
         mapLat_[j] = 90 - mapColat;
         cosMapColat_[j] = Math.cos(mapColat * RAD_PER_DEG);
         sinMapColat_[j] = Math.sin(mapColat * RAD_PER_DEG);
      }

      // So shadow does not remain at arbitrary location
      // until called for, we place the sun right at (0,0).
      setSubsolarPoint(0, 0);
      // Default darkness (0x99 = 153)
      setDarkness(0x99);
   }
   
   public void setSource(Image img)
   {
      // Replacing the source forces a redraw; with null, drawMap paints a plain background instead
      // of scaling an image.
      sourceImage_ = img;
      if (sourceImage_ == null)
      {  srcWidth_ = 200;
         srcHeight_ = 100;
      }
      else
      {  srcWidth_  = sourceImage_.getWidth(this);
         srcHeight_ = sourceImage_.getHeight(this);
      }
      redrawNeeded_ = true;
   }
   
  /**
    * Gets the maximum darkness used to draw the shadow.
    * @return The maximum darkness in the range 0 to 255.
    */
   public int getDarkness()
   {  return maxOpaque_;
   }

   /**
    * Sets the darkness of the map. Smaller values of darkness make
    * the map lighter, so large values of darkness may be desirable for
    * display on a blue computer background.
    * @param value A double in the range 0.0 to 1.0.
    */
   public void setDarkness(double value)
   {  if(value < 0 || value > 1)
         throw new IllegalArgumentException("Darkness must be " +
            "in range 0.0 to 1.0.");
      // Converts to the integer range by truncation, e.g. 0.5 gives 127 and 1.0 gives 255.
      setDarkness((int)(value*255));
   }

   /**
    * Sets the darkness of the map. Smaller values of darkness make
    * the map lighter, so large values of darkness may be desirable for
    * display on a blue computer background.
    * @param value An integer in the range 0 to 255.
    */
   public void setDarkness(int value)
   {
      if(value < 0 || value > 255)
      {  throw new IllegalArgumentException("Darkness must be in range 0 to 255.");
      }
      // maxOpaque_ caps partial shading as well as setting the full-night colour; out-of-range
      // values throw before any field changes.
      maxOpaque_ = value;
      maxOpaqueF_ = maxOpaque_;
      shade_ = new Color(0, 0, 0, maxOpaque_);
      redrawNeeded_ = true;
   }   
   
   /**
    * Sets the location of the sub-solar point (the point on the Earth's
    * surface directly beneath the sun).
    * @param lon The longitude (<em>lon</em> &isin; [-180,180] deg).
    * @param lat The latitude (<em>lat</em> &isin; [-90,90] deg).
    */
   public void setSubsolarPoint(double lon, double lat)
   {
      subsolarLon_ = lon;
      subsolarLat_ = lat;
      
      // Colatitude terms for the spherical law of cosines in drawDarkness; e.g. a subsolar
      // latitude of 0 gives cosine 0 and sine 1.
      cosSubsolarColat_ =  Math.cos((90 - subsolarLat_)*RAD_PER_DEG);
      sinSubsolarColat_ =  Math.sin((90 - subsolarLat_)*RAD_PER_DEG);

      redrawNeeded_ = true;
   }
   
   /**
    * Returns the map, updating it as necessary.
    * @return The <strong>BufferedImage</strong> representing the map.
    */
   public BufferedImage getMap()
   {
      // The same image object is returned on every call and redrawn in place, so a caller holding
      // it sees it change after the next redraw.
      if (redrawNeeded_)  drawMap();
      return targetImage_;
   }
   
   /**
    * Draws the map.
    */
   private void drawMap()
   {
      // Create darkness overlay map.
      Graphics2D shadowG2D = (Graphics2D) simpleShadow_.getGraphics();

      // First immediately clear out the graphic so nothing is visible.
      for (int i=0; i<shadowWidth_; i++)
      for (int j=0; j<shadowHeight_; j++)
      {  simpleShadow_.setRGB(i, j, TRANSPARENT_RGB);
      }

      // The caches are reset on every redraw because any setter may have moved the sun.
      for(int i=0; i<=shadowWidth_; i++)
      {  cosDTheta_[i] = UNKNOWN;
         for(int j=0; j<=shadowHeight_; j++)
         {  cosC_[j][i] = UNKNOWN;
         }
      }
      
      // The row loop includes j equal to shadowHeight_, where jx equals j and drawDarkness rejects
      // the zero-height cell; e.g. height 720 with step 240 visits rows 0, 240, 480 and 720.
      for (int j=0; j<=shadowHeight_; j+=darkSkip_)
      {  int jx = Math.min(shadowHeight_, j+darkSkip_);
         for (int i=0; i<shadowWidth_; i+=darkSkip_)
         {  int ix = Math.min(shadowWidth_, i+darkSkip_);
            drawDarkness(shadowG2D, i, ix, j, jx);
         }
      }  
      
      // The shadow's graphics are released before the target is drawn, since the shadow image is
      // read as a source next.
      shadowG2D.dispose();
      Graphics2D dstG2D = (Graphics2D) targetImage_.getGraphics();
      // We start with the unshaded map image if supplied. Otherwise,
      // we put in a whitish background.
      if (sourceImage_ == null)
      {  dstG2D.setColor(new Color(255, 250, 250));
         dstG2D.fillRect(0, 0, outWidth_, outHeight_);
      }
      else
      {  dstG2D.drawImage(sourceImage_, 0, 0, outWidth_, outHeight_,
         0, 0, srcWidth_, srcHeight_, this);
      }
      // Draw shadow onto the target image (which presumably contains an
      // unshaded map image.
      dstG2D.drawImage(simpleShadow_, 0, 0, outWidth_, outHeight_,
            0, 0, shadowWidth_, shadowHeight_, this);
      dstG2D.dispose();
      
      // Cleared only after a full redraw, so getMap calls that follow reuse the target.
      redrawNeeded_ = false;
   }

   
   // for this routine, left<right; top<bottom

   /**
    * This subroutine is called recursively to shade the area defined
    * by left - right and top - bottom.
    */
   private void drawDarkness(Graphics2D g2d, int left, int right, int top, int bottom)
   {  
      // These bounds keep corner indexes within the cosC_ and cosDTheta_ arrays, which end at
      // shadowWidth_ and shadowHeight_.
      if (left < 0 || bottom < 0) return;
      if (right > shadowWidth_ || bottom > shadowHeight_) return;
      
      int width = right - left;
      int height = bottom - top;
      // Degenerate cells, such as the zero-height row at the bottom edge, paint nothing.
      if (width < 1 || height < 1) return;

      boolean isDark = true;
      double minCos = 1;
      
      // Visits the corners top-left, top-right, bottom-left, bottom-right; neighbouring cells and
      // both halves of a split share corners, so each node is computed at most once per redraw.
      for (int k=0; k<4; k++)
      {  int ix, jx;
         
         if (k == 0)
         {  ix = left;
            jx = top;
         }
         else if (k == 1) 
         {  ix = right;
            jx = top;
         }
         else if (k == 2)
         {  ix = left;
            jx = bottom;
         }
         else
         {  ix = right;
            jx = bottom;
         }
         
         if (cosC_[jx][ix] == UNKNOWN) 
         {  if (cosDTheta_[ix] == UNKNOWN)
            {  cosDTheta_[ix] = Math.cos((subsolarLon_ - mapLon_[ix])*RAD_PER_DEG);
            }
            // Spherical law of cosines: the cosine of the angle between the node and the subsolar
            // point, equal to the sine of the sun's elevation there.
            cosC_[jx][ix] = cosSubsolarColat_*cosMapColat_[jx] + sinSubsolarColat_*sinMapColat_[jx]*cosDTheta_[ix];
         }
         
         // A cell counts as fully dark only when no corner has the sun above the horizon; minCos
         // tracks the corner nearest to night.
         if (cosC_[jx][ix] > 0) isDark = false;
         minCos = Math.min(minCos, cosC_[jx][ix]);
      }
      
      
      // A whole all-night cell, of any size, is filled with a single fillRect.
      if (isDark)
      {
         g2d.setColor(shade_);
         g2d.fillRect(left, top, width, height);
      }
      else if (minCos > BRIGHT_COS)
      {     
         // Every corner is past the BRIGHT_COS limit, so the cell stays transparent and is not
         // subdivided.
         return;
      }
      else if (minCos > 0 && width < 2 && height < 2)
      {  
         // Opacity rises linearly as the sun nears the horizon; with darkness 153 and minCos 0.1
         // it is (int)(153 * 0.5) = 76, and the clamps keep it between 0 and maxOpaque_.
         int opacity = (int) (maxOpaqueF_ * (1 - minCos / BRIGHT_COS));
         if (opacity < 0)
         {  opacity = 0;
         }
         else if (opacity > maxOpaque_)
         {  opacity = maxOpaque_;
         }
         g2d.setColor(new Color(0, 0, 0, opacity));
         g2d.fillRect(left, top, width, height);
      }
      else if (width < 2 && height < 2)
      {  int opacity = (int) (maxOpaqueF_ * (1 - minCos / BRIGHT_COS));
         // Here a corner is on the night side, so minCos is at most 0 and the formula gives at
         // least maxOpaque_; e.g. minCos -0.05 gives 153 * 1.25, which is clamped to 153.
         if (opacity < 0)
         {  opacity = 0;
         }
         else if (opacity > maxOpaque_)
         {  opacity = maxOpaque_;
         }
         g2d.setColor(new Color(0, 0, 0, opacity));
         g2d.fillRect(left, top, width, height);
      }
      else
      {  if (width < height)
         {  int yAve = (top + bottom)/2;
            // Splits across the longer side until cells are one pixel; the midpoint row or column
            // is shared by both halves.
            drawDarkness(g2d, left, right, top, yAve);
            drawDarkness(g2d, left, right, yAve, bottom);
         }
         else
         {  int xAve = (left + right)/2;
            drawDarkness(g2d, left, xAve, top, bottom);
            drawDarkness(g2d, xAve, right, top, bottom);
         }
      }
   }
}
