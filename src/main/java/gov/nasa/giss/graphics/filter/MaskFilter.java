/*
 * RGBImageFilter that maps each pixel to the mask colour or to transparent, judged by that pixel's
 * own alpha and brightness alone.
 */
package gov.nasa.giss.graphics.filter;

import java.awt.Color;
import java.awt.image.RGBImageFilter;

/**
 * Turns an image into a one-colour mask. A pixel is "set" when it is mostly opaque (alpha of at
 * least 128) and dark (mean of red, green and blue below 128); set pixels become the mask colour
 * (with its alpha), the others become fully transparent. Inverting swaps the two.
 */

public class MaskFilter extends RGBImageFilter {
  private int color_;
  private boolean inverted_;

  /**
   * Constructor
   * @param color the colour of the set pixels.
   * @param inverted whether light or transparent pixels are the set ones.
   */
  public MaskFilter(Color color, boolean inverted) {
    color_ = color.getRGB();
    inverted_ = inverted;
    // Allowed because filterRGB ignores x and y, so only the palette entries of an indexed image
    // need filtering.
    this.canFilterIndexColorModel = true;
  }

  @Override
  public int filterRGB(int x, int y, int rgb) {
    int sum = ((rgb >> 16) & 0xff) + ((rgb >> 8) & 0xff) + (rgb & 0xff);
    // The >>> shift keeps alpha in 0 to 255. For example, 0x80604020 has alpha 128 and a sum of
    // 192, below 384, so it is set.
    boolean set = ((rgb >>> 24) >= 128) && (sum < 3 * 128);
    // 0 is fully transparent black.
    return (set != inverted_) ? color_ : 0;
  }
}
