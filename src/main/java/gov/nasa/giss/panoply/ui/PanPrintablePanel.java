/*
 * Prints the panel as a single page: page 0 is drawn at the imageable origin, shrunk to fit, and
 * any later page is reported missing.
 */
package gov.nasa.giss.panoply.ui;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;

/**
 * A panel that prints itself on one page, scaled down to fit the imageable area if needed.
 */
public class PanPrintablePanel extends PanPanel implements Printable {

  @Override
  public int print(Graphics g, PageFormat pf, int page) {
    if (page > 0)
      return NO_SUCH_PAGE;
    // Works on a copy, so the translate and scale leave the printer's Graphics unchanged.
    Graphics2D g2d = (Graphics2D) g.create();
    g2d.translate(pf.getImageableX(), pf.getImageableY());
    // For example, a 936x500 panel on a 468x648 area gives min(0.5, 1.296) = 0.5; a panel smaller
    // than the area stays at scale 1 and is never enlarged.
    double scale = Math.min(1.0, Math.min(pf.getImageableWidth() / getWidth(),
        pf.getImageableHeight() / getHeight()));
    g2d.scale(scale, scale);
    printAll(g2d);
    g2d.dispose();
    return PAGE_EXISTS;
  }
}
