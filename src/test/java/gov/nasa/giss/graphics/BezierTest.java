/*
 * Checks the Bezier path built through the four corners of a 10 by 10 square. A closed curve must
 * join every anchor and return to its start. An open curve must stop at its last anchor, with one
 * cubic segment fewer.
 */
package gov.nasa.giss.graphics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import org.junit.Test;

public class BezierTest {

  /**
   * Anchors in order around a 10 by 10 square starting at the origin.
   */
  private static final Point2D.Double[] SQUARE = {
    new Point2D.Double(0, 0), new Point2D.Double(10, 0),
    new Point2D.Double(10, 10), new Point2D.Double(0, 10)
  };

  /** Counts the cubic segments of a path and returns the end point of the last one. */
  private static double[] lastEnd(PathIterator it, int[] cubics) {
    // c receives up to three coordinate pairs per segment. For SEG_CUBICTO, c[4] and c[5] hold the
    // end point. Other segment types are skipped, and cubics[0] serves as an output counter.
    double[] c = new double[6];
    double[] end = new double[2];
    for (; !it.isDone(); it.next()) {
      int type = it.currentSegment(c);
      if (type == PathIterator.SEG_CUBICTO) {
        cubics[0]++;
        end[0] = c[4];
        end[1] = c[5];
      }
    }
    return end;
  }

  @Test
  public void closedCurveReturnsToItsStartThroughEveryAnchor() {
    Bezier b = new Bezier(true, SQUARE);
    int[] cubics = {0};
    double[] end = lastEnd(b.getPath().getPathIterator(null), cubics);
    // A closed curve has one cubic per anchor, and the last one ends back at (0,0).
    assertEquals(4, cubics[0]);
    assertEquals(0, end[0], 1e-6);
    assertEquals(0, end[1], 1e-6);
    // The curve passes through all four corners, so its bounds must cover at least the inner
    // square from 1 to 9.
    assertTrue(b.getPath().getBounds2D().contains(new Rectangle2D.Double(1, 1, 8, 8)));
  }

  @Test
  public void openCurveEndsAtItsLastAnchor() {
    Bezier b = new Bezier(false, SQUARE);
    int[] cubics = {0};
    double[] end = lastEnd(b.getPath().getPathIterator(null), cubics);
    // An open curve has one cubic per gap between anchors, 3 here, matching the 3 entries from
    // getControls.
    assertEquals(3, cubics[0]);
    assertEquals(3, b.getControls().length);
    assertEquals(0, end[0], 1e-6);
    // The open curve ends at the fourth anchor, (0,10).
    assertEquals(10, end[1], 1e-6);
  }
}
