/*
 * Draws data on two non-lon-lat axes: the data image unscaled at the data area's corner, a frame,
 * five evenly spaced ticks per axis labelled by linear interpolation of the data bounds, and the
 * axis names with units. getReadout inverts the same linear mapping from a pixel to axis values.
 */
package gov.nasa.giss.panoply.plot;

import gov.nasa.giss.data.nc.NcAxis;
import gov.nasa.giss.panoply.data.PanXYData;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Rectangle;

/**
 * A 2-D plot of two axes other than lon-lat (or with only one of them): the gridded data drawn
 * as an image between a labelled x axis and y axis.
 */
public class PanXYPlot extends PanAbstractPlot {

  private static final int TICKS = 5;

  public PanXYPlot(PanPlotMeta pmeta) {
    // The image size passed equals the data area's size, so drawImage places it pixel for pixel.
    super(pmeta, new Rectangle(90, 60, WIDTH - 130, 280), WIDTH - 130, 280);
  }

  private PanXYData xyData() { return (PanXYData) getData(); }

  @Override
  protected void paintData(Graphics2D g2d) {
    Rectangle a = dataArea_;
    g2d.drawImage(getImage(), a.x, a.y, null);
    g2d.setColor(Color.BLACK);
    g2d.drawRect(a.x, a.y, a.width, a.height);
    g2d.setFont(getLabelFont());
    FontMetrics fm = g2d.getFontMetrics();
    double[] b = getData().getBounds();
    for (int i = 0; i < TICKS; ++i) {
      // Ticks sit at quarters of the frame; a 400-pixel width puts them at offsets 0, 100, 200,
      // 300 and 400.
      int x = a.x + i * a.width / (TICKS - 1);
      int y = a.y + i * a.height / (TICKS - 1);
      g2d.drawLine(x, a.y + a.height, x, a.y + a.height + 4);
      g2d.drawLine(a.x - 4, y, a.x, y);
      // x labels run from b[0] to b[2] left to right, and y labels from b[1] at the top to b[3] at
      // the bottom.
      String xs = format(b[0] + i * (b[2] - b[0]) / (TICKS - 1));
      String ys = format(b[1] + i * (b[3] - b[1]) / (TICKS - 1));
      g2d.drawString(xs, x - fm.stringWidth(xs) / 2, a.y + a.height + 6 + fm.getAscent());
      // y labels are right-aligned 7 pixels left of the frame and centred on their ticks.
      g2d.drawString(ys, a.x - 7 - fm.stringWidth(ys), y + fm.getAscent() / 2);
    }
    String xl = axisLabel(xyData().getXAxis());
    g2d.drawString(xl, a.x + (a.width - fm.stringWidth(xl)) / 2, a.y + a.height + 8 + 2 * fm.getHeight());
    g2d.drawString(axisLabel(xyData().getYAxis()), 8, a.y - 8);
  }

  private static String axisLabel(NcAxis axis) {
    return axis.getName() + ((axis.getUnits() == null) ? "" : " (" + axis.getUnits() + ")");
  }

  @Override
  public String getReadout(int x, int y) {
    Rectangle a = dataArea_;
    if (!a.contains(x, y)) return null;
    double[] b = getData().getBounds();
    // Adding 0.5 takes the pixel's centre: over a range of 0 to 100 across 400 pixels, the first
    // column reads 0.125.
    double xv = b[0] + (x - a.x + 0.5) * (b[2] - b[0]) / a.width;
    double yv = b[1] + (y - a.y + 0.5) * (b[3] - b[1]) / a.height;
    return xyData().getXAxis().getName() + ": " + format(xv) + "\n" + xyData().getYAxis().getName()
        + ": " + format(yv) + "\n" + valueLine(gridValueAt(xv, yv));
  }
}
