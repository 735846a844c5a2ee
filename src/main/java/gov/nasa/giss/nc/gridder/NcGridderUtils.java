/*
 * Estimates values inside a grid cell from its four corner values, and paints triangles and
 * quadrilaterals into a flat row-major double raster. bilinearInterpolate turns a point into
 * fractions across the cell, then counts the NaN corners to choose a method: a full bilinear
 * blend, a blend along one good edge, a three-corner blend, or the value of the corner nearest the
 * point. Each fill method scans the pixel centres inside the shape's bounding box, clipped to
 * width by height. It tests each centre against the shape with GeometryUtilities and writes
 * matching pixels through setValue. Every method is static and no state is shared between calls.
 */
package gov.nasa.giss.nc.gridder;

import gov.nasa.giss.math.GeometryUtilities;
import gov.nasa.giss.math.MathUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NcGridderUtils {

  private final static Logger LOGGER = LoggerFactory.getLogger(NcGridderUtils.class);


  private NcGridderUtils() {
    // no instances
  }

  public static double bilinearInterpolate(double xLeft, double yTop,
      double xRight, double yBottom, double valTL, double valTR,
      double valBL, double valBR, double x, double y) {
    // The fraction is 0 at xLeft and 1 at xRight. For example, xLeft=10, xRight=20 and x=12.5 give
    // 0.25. If the two edges are equal, the division yields an infinity or NaN.
    double xPct = (x - xLeft) / (xRight - xLeft);
    double yPct = (y - yTop) / (yBottom - yTop);

    return bilinearInterpolate(xPct, yPct, valTL, valTR, valBL, valBR);
  }


  public static double bilinearInterpolate(
      double xPct,
      double yPct,
      double valTL,
      double valTR,
      double valBL,
      double valBR) {

    int badCorners = 0;
    if (Double.isNaN(valTL)) {
      badCorners++;
    }
    if (Double.isNaN(valTR)) {
      badCorners++;
    }
    if (Double.isNaN(valBL)) {
      badCorners++;
    }
    if (Double.isNaN(valBR)) {
      badCorners++;
    }

    if (badCorners == 0) {
      return fourPoints(valTL, valTR, valBL, valBR, xPct, yPct);
    }

    if (badCorners == 4) {
      return Double.NaN;
    }

    // The 0.5 thresholds choose the corner whose quadrant holds the point, even when that corner
    // is NaN. So the one good value is returned only near its own corner.
    if (badCorners == 3) {
      if (xPct < 0.5 && yPct < 0.5) {
        return valTL;
      }
      if (yPct < 0.5) {
        return valTR;
      }
      if (xPct < 0.5) {
        return valBL;
      }
      return valBR;
    }

    // Now only 1 or 2 corners are bad

    if (badCorners == 2) {
      // When both bad corners share an edge, a point in the bad half gives NaN. Otherwise the
      // result is a linear blend along the opposite good edge, using the fraction that runs along
      // that edge.
      if(Double.isNaN(valTL) && Double.isNaN(valTR)){
        if (yPct < 0.5) return Double.NaN;
        return twoPoints(valBL,valBR,xPct);
      }
      if(Double.isNaN(valBL) && Double.isNaN(valBR)){
        if (yPct < 0.5) return twoPoints(valTL,valTR,xPct);
        return Double.NaN;
      }
      if(Double.isNaN(valTL) && Double.isNaN(valBL)){
        if(xPct < 0.5) return Double.NaN;
        return twoPoints(valTR,valBR,yPct);
      }
      if(Double.isNaN(valTR) && Double.isNaN(valBR)){
        if(xPct < 0.5) return twoPoints(valTL,valBL,yPct);
        return Double.NaN;
      }

      // When the bad corners lie on a diagonal, no edge has two good corners, so the result falls
      // back to the nearest corner, which may be NaN.
      if (xPct < 0.5 && yPct < 0.5) {
        return valTL;
      }
      if (yPct < 0.5) {
        return valTR;
      }
      if (xPct < 0.5) {
        return valBL;
      }
      return valBR;
    }

    // Exactly one corner is bad
    if(Double.isNaN(valTL)) {
      // The bad corner's quadrant gives NaN. Otherwise the arguments rotate the cell so that the
      // good corner opposite the bad one becomes value1, and both fractions are measured from it.
      // The bad corner always lands in threePoints' fourth slot.
      if(xPct < 0.5 && yPct < 0.5) return Double.NaN;
      return threePoints(valBR, valBL, valTR, 1-xPct, 1-yPct);
    }
    if(Double.isNaN(valTR)){
      if(xPct >= 0.5 && yPct < 0.5) return Double.NaN;
      return threePoints(valBL, valTL, valBR, 1-yPct, xPct);
    }
    if(Double.isNaN(valBL)){
      if(xPct < 0.5 && yPct >= 0.5) return Double.NaN;
      return threePoints(valTR, valBR, valTL, yPct, 1-xPct);
    }
    // Only valBR is bad
    if (xPct < 0.5 || yPct < 0.5) {
      // When valBR is bad no rotation is needed, because valTL already sits at fractions 0,0.
      return threePoints(valTL, valTR, valBL, xPct, yPct);
    }
    return Double.NaN;
  }

  public static double twoPoints(double value1, double value2, double percent){
    // Returning equal values directly keeps the exact value, without rounding from the weighted
    // sum.
    if(value1 == value2) return value1;
    return value1 * (1-percent) + value2 * percent;
  }

  private static double threePoints(double value1, double value2, double value3,
                                    double percentA, double percentB){
    if(value1 == value2 && value2 == value3) return value1;

    // The mean of the three good corners stands in for the missing fourth corner. For example,
    // corners 1, 2 and 3 give 2.
    double value4 = (value1 + value2 + value3) / 3.0;

    return value1 * (1-percentB) * (1-percentA) +
           value2 * (1-percentB) * percentA +
           value3 * percentB     * (1-percentA) +
           value4 * percentB     * percentA;
  }

  private static double fourPoints(double valueTL, double valueTR, double valueBL, double valueBR,
                                   double percentLR, double percentTB){


    // When all four corners are equal, the value is returned as-is, with no arithmetic.
    if(valueTL == valueTR && valueTR == valueBR && valueBR == valueBL) return valueTL;

    double dd =
      valueTL * (1-percentTB) * (1-percentLR) +
      valueTR * (1-percentTB) * percentLR +
      valueBL * percentTB     * (1-percentLR) +
      valueBR * percentTB     * percentLR;

    // Clamping to the corner range keeps fractions outside 0..1, from points outside the cell,
    // from extrapolating beyond the data.
    double minval = MathUtils.min(valueTL, valueTR, valueBL, valueBR);
    double maxval = MathUtils.max(valueTL, valueTR, valueBL, valueBR);

    if(dd < minval) dd = minval;
    else if(dd > maxval) dd = maxval;
    return dd;

  }



  public static void quadSolidFill(
      double x1,
      double y1,
      double x2,
      double y2,
      double x3,
      double y3,
      double x4,
      double y4,
      double value,
      double[] target,
      int width,
      int height) {
    double xmin;
    double xmax;
    double ymin;
    double ymax;

    xmin = MathUtils.min(x1, x2, x3, x4);
    xmax = MathUtils.max(x1, x2, x3, x4);
    ymin = MathUtils.min(y1, y2, y3, y4);
    ymax = MathUtils.max(y1, y2, y3, y4);

    // The int cast truncates toward zero. The clamps then keep the loop indices inside the raster,
    // so a shape partly off-grid only fills its visible part.
    int ixmin = Math.max((int) xmin, 0);
    int ixmax = Math.min((int) xmax, width - 1);
    int iymin = Math.max((int) ymin, 0);
    int iymax = Math.min((int) ymax, height - 1);

    for (int i = ixmin; i <= ixmax; i++) {
      // Pixel i is sampled at its centre. Because x grows with i, the loop can stop at the first
      // centre past xmax.
      double x = 0.5 + i;
      if (x < xmin) {
        continue;
      }
      if (x > xmax) {
        break;
      }
      for (int j = iymin; j <= iymax; j++) {
        double y = 0.5 + j;
        if (y < ymin) {
          continue;
        }
        if (y > ymax) {
          break;
        }
        // Only the pixel centre is tested, so a pixel the shape covers only partly is skipped
        // unless its centre lies inside.
        if (GeometryUtilities.isPointInQuadrilateral(x, y, x1, y1, x2, y2, x3, y3,
                                                 x4, y4)) {
          setValue(target, i, j, value, width, height);
        }
      }
    }
  }

  protected static void triSolidFill(double x1, double y1, double x2, double y2,
                                     double x3, double y3, double val,
                                     double[] target,
                                     int width, int height) {
    double xmin;
    double xmax;
    double ymin;
    double ymax;

    // This works like quadSolidFill, but with a three-vertex bounding box and a triangle
    // containment test.
    xmin = Math.min(x1, Math.min(x2, x3));
    xmax = Math.max(x1, Math.max(x2, x3));
    ymin = Math.min(y1, Math.min(y2, y3));
    ymax = Math.max(y1, Math.max(y2, y3));

    int ixmin = Math.max((int) xmin, 0);
    int ixmax = Math.min((int) xmax, width - 1);
    int iymin = Math.max((int) ymin, 0);
    int iymax = Math.min((int) ymax, height - 1);

    for (int i = ixmin; i <= ixmax; i++) {
      double x = 0.5 + i;
      if (x < xmin) {
        continue;
      }
      if (x > xmax) {
        break;
      }
      for (int j = iymin; j <= iymax; j++) {
        double y = 0.5 + j;
        if (y < ymin) {
          continue;
        }
        if (y > ymax) {
          break;
        }
        if (GeometryUtilities.isPointInTriangle(x, y, x1, y1, x2, y2, x3, y3)) {
          setValue(target, i, j, val, width, height);
        }
      }
    }
  }


  /*
   * Fills a quadrilateral by interpolating over the two triangles 1-2-3 and 1-3-4.
   */
  public static void quadInterpolateFill(double x1, double y1, double val1,
                                            double x2, double y2, double val2,
                                            double x3, double y3, double val3,
                                            double x4, double y4, double val4,
                                            double[] target,
                                            int width, int height) {
    // Both triangles share the diagonal from corner 1 to corner 3. Any pixel that both containment
    // tests accept ends up with the value from the second triangle.
    triInterpolateFill(x1, y1, val1, x2, y2, val2, x3, y3, val3, target, width, height);
    triInterpolateFill(x1, y1, val1, x3, y3, val3, x4, y4, val4, target, width, height);
  }

  /*
   * Fills a triangle with values from the plane through the three corner values.
   */
  protected static void triInterpolateFill(double x1, double y1, double val1,
                                           double x2, double y2, double val2,
                                           double x3, double y3, double val3,
                                           double[] target,
                                           int width, int height) {
    double xmin = MathUtils.min(x1, x2, x3);
    double xmax = MathUtils.max(x1, x2, x3);
    double ymin = MathUtils.min(y1, y2, y3);
    double ymax = MathUtils.max(y1, y2, y3);

    int ixmin = Math.max((int) xmin, 0);
    int ixmax = Math.min((int) xmax, width - 1);
    int iymin = Math.max((int) ymin, 0);
    int iymax = Math.min((int) ymax, height - 1);

    // a, b, c and d define the plane a*x + b*y + c*v + d = 0 through the points (x1,y1,val1),
    // (x2,y2,val2) and (x3,y3,val3). Here c is twice the triangle's signed area.
    double a = y1 * (val2 - val3) + y2 * (val3 - val1) + y3 * (val1 - val2);
    double b = val1 * (x2 - x3) + val2 * (x3 - x1) + val3 * (x1 - x2);
    double c = x1 * (y2 - y3) + x2 * (y3 - y1) + x3 * (y1 - y2);
    double d = -(x1 * (y2 * val3 - y3 * val2) + x2 * (y3 * val1 - y1 * val3) +
                 x3 * (y1 * val2 - y2 * val1));

    // When c is zero the corners are collinear, the plane cannot be solved for v, and nothing is
    // drawn.
    if (c == 0) {
      return;
    }

    double oneOverC = 1 / c;

    for (int i = ixmin; i <= ixmax; i++) {
      double x = 0.5 + i;
      if (x < xmin) {
        continue;
      }
      if (x > xmax) {
        break;
      }
      for (int j = iymin; j <= iymax; j++) {
        double y = 0.5 + j;
        if (y < ymin) {
          continue;
        }
        if (y > ymax) {
          break;
        }
        if (GeometryUtilities.isPointInTriangle(x, y, x1, y1, x2, y2, x3, y3)) {
          // This line solves the plane for v at the pixel centre. For a check, set val1 = val2 =
          // val3 = 5: then a = b = 0 and d = -5c, which gives v = 5.
          double val = -(a * x + b * y + d) * oneOverC;
          setValue(target, i, j, val, width, height);
        }
      }
    }
  }

  public static void setValue(
      double[] array,
      int col,
      int row,
      double value,
      int width,
      int height) {
    if (col < 0 || col >= width) {
      return;
    }
    if (row < 0 || row >= height) {
      return;
    }

    // The index is row-major. For example, width 4, col 1 and row 2 give index 9. The array's
    // length itself is not checked.
    int index = row * width + col;

    array[index] = value;
  }
}
