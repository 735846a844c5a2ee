package gov.nasa.giss.graphics.filter;

import java.awt.image.RGBImageFilter;

/**
 * A very simple filter, it darkens an image.
 */

public class DarkFilter extends RGBImageFilter {
  private int darkness;

  /**
   * Constructor
   * @param d specifies darkness 0-100%.
   */
  public DarkFilter(int d) {
    // Rejected outside 0 to 100.
    if (d < 0 || d > 100) throw new IllegalArgumentException("Darkness must be an integer of 0-100");
    this.darkness = d;
    // filterRGB ignores x and y, so the filter may be applied to the color map entries of an
    // indexed image.
    this.canFilterIndexColorModel = true;
  }

  /**
   * Override RGBImageFilter filterRGB method,
   * Perform the darken operation using %darkness val.
   */
  @Override
  public int filterRGB(int x, int y, int rgb) {
    // Each channel is scaled by darkness/100 and truncated, so 100 leaves colors unchanged and 0
    // gives black. For example, 50 maps 255 to 127. Alpha is kept by the mask.
    int r = (int) (darkness * ((rgb & 0x00ff0000) / 65536) / 100.0);
    int g = (int) (darkness * ((rgb & 0x0000ff00) /    256) / 100.0);
    int b = (int) (darkness * (rgb & 0x000000ff) / 100.0);
    return (rgb & 0xff000000) | (r * 65536) | (g*256) | b; 
  }
}
