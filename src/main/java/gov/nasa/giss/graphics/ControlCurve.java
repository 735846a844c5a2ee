package gov.nasa.giss.graphics;

import java.awt.geom.Point2D;
import java.util.ArrayList;

/**
 * A curve defined by an ArrayList of points.
 */
public class ControlCurve {

    /**
     * 200 is only an initial capacity, not a limit on the number of points.
     */
    protected ArrayList<Point2D.Double> pts = new ArrayList<Point2D.Double>(200);
    static final int EPSILON = 36;

    /**
     * Adds a point at the end of the curve.
     *
     * @param x The x position of the point to be added.
     * @param y The y position of the point to be added.
     * @return The number of points which have been added.
     */
    public int addPoint(double x, double y) {
        // The return value is the new point count.
        pts.add(new Point2D.Double(x, y));
        return pts.size();
    }

    /**
     * Sets the position of the curve point at the given index.
     *
     * @param i The index of the curve point to set.
     * @param x The x position to set it to.
     * @param y The y position to set it to.
     */
    public void setPoint(int i, double x, double y) {
        // This explicit check gives IllegalArgumentException instead of the list's
        // IndexOutOfBoundsException.
        if (i < 0 || i >= pts.size()) {
            throw new IllegalArgumentException("Index out of range.");
        }
        // The point is replaced, not mutated, so a point taken from the list earlier keeps its old
        // position.
        pts.set(i, new Point2D.Double(x, y));
    }

    /**
     * Removes the most recent point from the ControlCurve. Does not throw an
     * exception if you try to remove a point from an empty curve.
     */
    public void removePoint() {
        if (pts.size() > 0) {
            pts.remove(pts.size() - 1);
        }
    }

    private static int sqr(int x) {
        return x * x;
    }

    @Override
    public String toString() {
        int isize = pts.size();
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < isize; i++) {
            // Each point is preceded by a space, so the text starts with a space. An empty curve
            // gives "".
            result.append(" " + pts.get(i));
        }
        return result.toString();
    }

}
