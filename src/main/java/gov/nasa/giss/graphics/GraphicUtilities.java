/*
 * Static helpers that draw lines, rectangles and strings at float coordinates through Java2D
 * shapes, so positions are not rounded to whole pixels. Also provides antialiasing setup and a
 * dashed stroke.
 */
package gov.nasa.giss.graphics;

import java.awt.BasicStroke;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;

/**
 * Drawing helpers that take float coordinates.
 */
public final class GraphicUtilities {

  private GraphicUtilities() {}

  /**
   * A copy of the graphics context with antialiasing on; the caller disposes it.
   */
  public static Graphics2D createAntialiasedGfx(Graphics g) {
    // Works on a copy, so the hints never change the caller's context.
    Graphics2D g2d = (Graphics2D) g.create();
    antialias(g2d);
    return g2d;
  }

  public static void antialias(Graphics2D g2d) {
    // Sets both shape and text antialiasing, which are separate hints.
    g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
    g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
        RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
  }

  /**
   * A dashed one-pixel stroke with butt caps and mitred joins.
   */
  public static BasicStroke buttMiterStroke(float miterLimit, float[] dash) {
    // BasicStroke rejects a miter limit below 1 or an all-zero dash array with
    // IllegalArgumentException, while a null dash draws a solid line. The dash phase is 0.
    return new BasicStroke(1f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, miterLimit, dash, 0f);
  }

  public static void drawLine(Graphics2D g2d, float x1, float y1, float x2, float y2) {
    g2d.draw(new Line2D.Float(x1, y1, x2, y2));
  }

  public static void drawRect(Graphics2D g2d, float x, float y, float w, float h) {
    g2d.draw(new Rectangle2D.Float(x, y, w, h));
  }

  public static void fillRect(Graphics2D g2d, float x, float y, float w, float h) {
    g2d.fill(new Rectangle2D.Float(x, y, w, h));
  }

  public static void drawString(Graphics2D g2d, String s, float x, float y) {
    g2d.drawString(s, x, y);
  }
}
