/*
 * Paints PanPlotNote and PlotHolder into off-screen images and checks where the text ink falls.
 * The ink helper finds the bounding box of dark pixels. A centred note must have its ink centred
 * vertically, and a left/top note must start just inside its horizontal margin. A PlotHolder must
 * place its piece inside its border, and with no piece it sizes to the border alone and still
 * paints without error.
 */
package gov.nasa.giss.panoply.plot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import gov.nasa.giss.graphics.plot.PlotHolder;
import gov.nasa.giss.graphics.plot.PlotPieceMargins;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

import javax.swing.BorderFactory;

import org.junit.Test;

public class PanPlotNoteTest {

  /** The box around the dark pixels of the note drawn on white. */
  private static Rectangle ink(PanPlotNote note) {
    BufferedImage img = new BufferedImage(note.getWidth(), note.getHeight(), BufferedImage.TYPE_INT_RGB);
    Graphics2D g = img.createGraphics();
    g.setColor(Color.WHITE);
    g.fillRect(0, 0, img.getWidth(), img.getHeight());
    note.paint(g);
    g.dispose();
    Rectangle r = null;
    for (int y = 0; y < img.getHeight(); ++y)
      for (int x = 0; x < img.getWidth(); ++x)
        if ((img.getRGB(x, y) & 0xff) < 128) {
          if (r == null) r = new Rectangle(x, y, 1, 1);
          else r.add(x, y);
        }
    return r;
  }

  @Test
  public void notesAreAlignedWithinTheirMarginsAndHolderBorder() {
    PanPlotMeta pmeta = new PanPlotMeta(null);
    PanPlotNote middle = new PanPlotNote(pmeta, "Hxg", PanPlotNote.HAlignment.CENTER, PanPlotNote.VAlignment.MIDDLE);
    middle.setSize(100, 60);
    Rectangle r = ink(middle);
    // The ink's vertical centre must lie within 4 pixels of 30, half the height of 60.
    assertTrue(r.toString(), Math.abs(r.getCenterY() - 30) < 4);

    // vertical margin 2, horizontal margin 20
    PanPlotNote left = new PanPlotNote(pmeta, "Hxg", PanPlotNote.HAlignment.LEFT, PanPlotNote.VAlignment.TOP);
    left.setSize(100, 30);
    left.setMargins(new PlotPieceMargins(2, 20));
    r = ink(left);
    // Ink starts at the 20-pixel left margin, allowing up to 2 pixels of glyph side bearing, and
    // stays near the top.
    assertTrue(r.toString(), r.x >= 20 && r.x < 23 && r.y < 10);

    PlotHolder holder = new PlotHolder(left);
    holder.setBorder(BorderFactory.createEmptyBorder(7, 5, 0, 0));
    // The border's left inset of 5 and top inset of 7 become the piece's location.
    assertEquals(new Point(5, 7), left.getLocation());
  }

  @Test
  public void holderWithoutAPieceSizesToItsBorderAndPaints() {
    PlotHolder holder = new PlotHolder(null);
    holder.setBorder(BorderFactory.createEmptyBorder(7, 5, 0, 0));
    // With no piece, the preferred size is just the insets: 5 wide (left 5 + right 0) and 7 high
    // (top 7 + bottom 0).
    assertEquals(new Dimension(5, 7), holder.getPreferredSize());
    holder.setSize(20, 20);
    Graphics2D g = new BufferedImage(20, 20, BufferedImage.TYPE_INT_RGB).createGraphics();
    // Painting a holder without a piece must complete without throwing.
    holder.paint(g);
    g.dispose();
  }
}
