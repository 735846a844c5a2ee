/*
 * Static helpers that produce a BufferedImage, either from an icon by painting it or from a file
 * through ImageIO.
 */
package gov.nasa.giss.img;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import javax.imageio.ImageIO;
import javax.swing.Icon;

/**
 * Conversions to BufferedImage.
 */
public final class ImageUtilities {

  private ImageUtilities() {}

  /**
   * Paints the icon into a new ARGB image of the icon's size.
   */
  public static BufferedImage toBufferedImage(Icon icon) {
    // BufferedImage rejects a zero or negative size, so an icon reporting width 0 or -1 yields an
    // image 1 pixel wide.
    BufferedImage image = new BufferedImage(Math.max(1, icon.getIconWidth()),
        Math.max(1, icon.getIconHeight()), BufferedImage.TYPE_INT_ARGB);
    Graphics2D g2d = image.createGraphics();
    // No component is passed; the icon draws at the image's top left.
    icon.paintIcon(null, g2d, 0, 0);
    g2d.dispose();
    return image;
  }

  /**
   * Reads an image file; throws IOException when it cannot be read as an image.
   */
  public static BufferedImage toBufferedImage(File file) throws IOException {
    BufferedImage image = ImageIO.read(file);
    // ImageIO.read returns null when no reader accepts the file; this turns that into an
    // IOException naming the file.
    if (image == null)
      throw new IOException("Not a readable image: " + file);
    return image;
  }
}
