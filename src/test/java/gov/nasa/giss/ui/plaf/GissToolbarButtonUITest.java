/*
 * Tests that GissToolbarButtonUI paints a button's icon above its text and paints it fainter when
 * disabled. The button is rendered into an image with HudLookTest.render, then measured by
 * scanning pixel colours.
 */
package gov.nasa.giss.ui.plaf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import gov.nasa.giss.ui.color.ColorIcon;

import java.awt.Color;
import java.awt.image.BufferedImage;

import javax.swing.JButton;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class GissToolbarButtonUITest {

  /** {lowest row of the icon, highest row of dark text, alpha of the icon's centre} */
  private static int[] measure(JButton b) {
    // The returned array is {last row of red icon pixels, first row of dark text pixels, alpha at
    // the centre column in row 12}.
    BufferedImage image = HudLookTest.render(b);
    int iconBottom = -1;
    int textTop = -1;
    for (int y = 0; y < image.getHeight(); y++)
      for (int x = 0; x < image.getWidth(); x++) {
        int argb = image.getRGB(x, y);
        int r = (argb >> 16) & 0xFF, g = (argb >> 8) & 0xFF, bl = argb & 0xFF, a = argb >>> 24;
        // Strong red with little green and blue matches only the (220, 0, 0) icon, and the last
        // such row found is its bottom.
        if (r > 150 && g < 60 && bl < 60)
          iconBottom = y;
        else if (a > 100 && r < 100 && g < 100 && bl < 100 && textTop < 0)
          textTop = y;
      }
    // The alpha is read at the horizontal centre in row 12, inside the 24-pixel icon.
    int alpha = image.getRGB(image.getWidth() / 2, 12) >>> 24;
    return new int[] { iconBottom, textTop, alpha };
  }

  @Test
  public void paintsIconAboveTextAndDimsWhenDisabled() throws Exception {
    SwingUtilities.invokeAndWait(() -> {
      JButton b = new JButton("Plot", new ColorIcon(new Color(220, 0, 0), 24));
      b.setUI((javax.swing.plaf.ButtonUI) GissToolbarButtonUI.createUI(b));
      int[] enabled = measure(b);
      assertTrue("icon drawn", enabled[0] > 0);
      // Text rows start below the last icon row, so the icon sits above the text.
      assertTrue("text below the icon", enabled[1] > enabled[0]);

      b.setEnabled(false);
      int[] disabled = measure(b);
      // a window without focus is drawn at 65%, a disabled button at 50%
      assertEquals(0.65 * 255, enabled[2], 3);
      // 0.5 * 255 is 127.5. The tolerance of 3 allows for rounding.
      assertEquals(0.5 * 255, disabled[2], 3);
    });
  }
}
