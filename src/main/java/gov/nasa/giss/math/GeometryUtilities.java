/*
 * Decides containment by the signs of cross products: a point is inside a triangle when it lies on
 * the same side of all three edges, and a quadrilateral is tested as two triangles sharing the 1-3
 * diagonal.
 */
package gov.nasa.giss.math;

/**
 * Point-in-polygon tests for grid cells. Points on an edge count as inside.
 */
public final class GeometryUtilities {

  private GeometryUtilities() {}

  /**
   * Whether (x,y) lies in the triangle 1-2-3, whatever the winding of its corners.
   */
  public static boolean isPointInTriangle(double x, double y,
      double x1, double y1, double x2, double y2, double x3, double y3) {

    double d1 = cross(x, y, x1, y1, x2, y2);
    double d2 = cross(x, y, x2, y2, x3, y3);
    double d3 = cross(x, y, x3, y3, x1, y1);
    boolean hasNeg = (d1 < 0) || (d2 < 0) || (d3 < 0);
    boolean hasPos = (d1 > 0) || (d2 > 0) || (d3 > 0);
    // A zero product means the point is on that edge's line and agrees with either sign. Example:
    // for corners (0,0), (1,0), (0,1) and the point (0.2,0.2) the products are 0.2, 0.6 and 0.2,
    // all positive, so the point is inside.
    return !(hasNeg && hasPos);
  }

  /**
   * Whether (x,y) lies in the quadrilateral 1-2-3-4, taken as the two triangles 1-2-3 and 1-3-4.
   */
  public static boolean isPointInQuadrilateral(double x, double y,
      double x1, double y1, double x2, double y2,
      double x3, double y3, double x4, double y4) {

    return isPointInTriangle(x, y, x1, y1, x2, y2, x3, y3)
        || isPointInTriangle(x, y, x1, y1, x3, y3, x4, y4);
  }

  private static double cross(double x, double y, double xa, double ya, double xb, double yb) {
    // Positive when (x,y) is left of the directed edge from a to b.
    return (xb - xa) * (y - ya) - (yb - ya) * (x - xa);
  }
}
