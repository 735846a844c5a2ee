/*
 * Checks that DarkFilter darkens the colour channels by a percentage and leaves alpha alone, and
 * that a darkness above 100 is refused. The filter runs through a FilteredImageSource, and the
 * result is drawn onto a fresh ARGB image so its pixels can be read.
 */
package gov.nasa.giss.graphics.filter;

import static org.junit.Assert.assertEquals;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.awt.image.FilteredImageSource;
import javax.swing.ImageIcon;
import org.junit.Test;

public class DarkFilterTest {

  @Test
  public void darkensEachChannelAndKeepsAlpha() {
    BufferedImage src = new BufferedImage(2, 1, BufferedImage.TYPE_INT_ARGB);
    src.setRGB(0, 0, 0xff_ff_80_40);
    src.setRGB(1, 0, 0x80_ff_ff_ff);
    // ImageIcon waits until the filtered image is fully produced.
    Image dark = new ImageIcon(Toolkit.getDefaultToolkit().createImage(
        new FilteredImageSource(src.getSource(), new DarkFilter(50)))).getImage();
    BufferedImage out = new BufferedImage(2, 1, BufferedImage.TYPE_INT_ARGB);
    out.getGraphics().drawImage(dark, 0, 0, null);
    // Darkness 50 halves each channel and drops the fraction: ff becomes 7f, 80 becomes 40, 40
    // becomes 20. The opaque alpha stays ff.
    assertEquals(0xff_7f_40_20, out.getRGB(0, 0));
    // The half-transparent pixel keeps its alpha of 0x80.
    assertEquals(0x80, out.getRGB(1, 0) >>> 24);
  }

  @Test(expected = IllegalArgumentException.class)
  public void refusesDarknessOver100() {
    new DarkFilter(101);
  }
}
