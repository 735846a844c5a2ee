/*
 * Lays out and paints a PanAnimationNote at 500 by 300 and checks that its single MultiLineLabel
 * child has its preferred size and is centred in the panel. It then scans the painted label area
 * row by row to find the bands of dark text. There must be exactly two lines, the second wider
 * than the first, each centred horizontally. Some pixel must also be lighter than the panel
 * background, showing the emphasis drawn behind the text.
 */
package gov.nasa.giss.panoply.plotui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import gov.nasa.giss.ui.label.MultiLineLabel;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.Test;

public class PanAnimationNoteTest {

  @Test
  public void showsTwoEmphasisedLinesCentred() throws Exception {
    SwingUtilities.invokeAndWait(() -> {
      PanAnimationNote panel = new PanAnimationNote();
      panel.setSize(500, 300);
      panel.doLayout();
      MultiLineLabel note = (MultiLineLabel) panel.getComponent(0);
      // Layout gives the label its preferred size, centred within a pixel of (250, 150).
      assertEquals(note.getPreferredSize(), note.getSize());
      assertEquals(250, note.getX() + note.getWidth() / 2.0, 1);
      assertEquals(150, note.getY() + note.getHeight() / 2.0, 1);

      BufferedImage image = new BufferedImage(500, 300, BufferedImage.TYPE_INT_RGB);
      Graphics2D g = image.createGraphics();
      panel.paint(g);
      g.dispose();
      // The pixel at (5, 5) lies outside the centred label and serves as the background level.
      int background = image.getRGB(5, 5) & 0xFF;

      // bands of rows holding dark text, with the left and right end of the text in each
      List<int[]> bands = new ArrayList<int[]>();
      boolean lighter = false;
      int[] band = null;
      // Rows and columns within 3 pixels of the label's edge are skipped.
      for (int y = note.getY() + 3; y < note.getY() + note.getHeight() - 3; y++) {
        int left = -1, right = -1;
        for (int x = note.getX() + 3; x < note.getX() + note.getWidth() - 3; x++) {
          int blue = image.getRGB(x, y) & 0xFF;
          if (blue < 100) {
            if (left < 0)
              left = x;
            right = x;
          }
          // Any pixel whose blue value exceeds the background's by more than 3 counts as the light
          // emphasis.
          lighter |= blue > background + 3;
        }
        // A row with no dark pixel ends the current band, so the next dark row starts a new line;
        // a dark row inside a band widens it to the union of the ends.
        if (left < 0)
          band = null;
        else if (band == null)
          bands.add(band = new int[] { left, right });
        else {
          band[0] = Math.min(band[0], left);
          band[1] = Math.max(band[1], right);
        }
      }
      assertEquals(2, bands.size());
      // Compares widths: right end minus left end of the second band against the first.
      assertTrue(bands.get(1)[1] - bands.get(1)[0] > bands.get(0)[1] - bands.get(0)[0]);
      for (int[] b : bands)
        assertEquals(250, (b[0] + b[1]) / 2.0, 3);
      assertTrue("light emphasis under the text", lighter);
    });
  }
}
