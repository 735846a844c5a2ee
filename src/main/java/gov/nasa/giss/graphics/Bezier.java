package gov.nasa.giss.graphics;

import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Vector;

/**
 * A Bezier curve, perhaps closed.
 */
public class Bezier {

    /**
     * controls_ is a cache derived from the anchors and closed_. null means stale. Every setter
     * clears it, and getControls and getPath rebuild it on demand.
     */
    private boolean closed_;
    private Point2D.Double[] anchors_;
    private Point2D.Double[][] controls_;

    /**
     * Constructs a new Bezier curve.
     *
     * @param b Is it closed?
     * @param a The anchor points.
     */
    public Bezier(boolean b, Point2D.Double[] a) {
        closed_ = b;
        setAnchors(a);
    }

    /**
     * Constructs a new Bezier curve.
     *
     * @param b Is it closed?
     * @param al The anchor points.
     */
    public Bezier(boolean b, ArrayList<Point2D.Double> al) {
        closed_ = b;
        setAnchors(al);
    }

    /**
     * Constructs a new Bezier curve.
     *
     * @param b Is it closed?
     * @param v The anchor points.
     */
    public Bezier(boolean b, Vector<Point2D.Double> v) {
        closed_ = b;
        setAnchors(v);
    }

    /**
     * Is it closed?
     */
    public boolean isClosed() {
        return closed_;
    }

    /**
     * Sets whether it's closed or not.
     *
     * @param b True if it is.
     */
    public void setClosed(boolean b) {
        closed_ = b;
        controls_ = null;
    }

    /**
     * Gets the array of anchor points.
     */
    public Point2D.Double[] getAnchors() {
        // This returns the internal array. Changing its points does not clear the cached controls,
        // so call setAnchors again after editing.
        return anchors_;
    }

    /**
     * Sets the anchor points.
     *
     * @param a The anchor points.
     */
    public void setAnchors(Point2D.Double[] a) {
        // The array is stored as given, not copied.
        anchors_ = a;
        controls_ = null;
    }

    /**
     * Sets the anchor points.
     *
     * @param al The ArrayList of anchor points.
     */
    public void setAnchors(ArrayList<Point2D.Double> al) {
        setAnchors(al.toArray(new Point2D.Double[0]));
    }

    /**
     * Sets the anchor points.
     *
     * @param v The Vector of anchor points.
     */
    public void setAnchors(Vector<Point2D.Double> v) {
        setAnchors(v.toArray(new Point2D.Double[0]));
    }

    /**
     * Returns the control points. Array is length n x 2, where n is the number
     * of intervals, which is 1 less than the number of anchor points, unless
     * the curve is closed, in which case n equals the number of anchor points.
     *
     * @return The control points.
     */
    public Point2D.Double[][] getControls() {
        if (controls_ == null) {
            interpolateControls();
        }
        return controls_;
    }

    /**
     * Gets the curve as a GeneralPath.
     *
     * @return The GeneralPath.
     */
    public GeneralPath getPath() {
        if (controls_ == null) {
            interpolateControls();
        }
        GeneralPath gp = new GeneralPath();
        // Needs at least one anchor. An empty array throws here.
        gp.moveTo((float) anchors_[0].x, (float) anchors_[0].y);
        int numIntervals = closed_ ? anchors_.length : anchors_.length - 1;
        for (int i = 0; i < numIntervals; i++) {
            // The closing interval of a closed curve ends back at the first anchor.
            if (closed_ && i == numIntervals - 1) {
                gp.curveTo((float) controls_[i][0].x, (float) controls_[i][0].y, (float) controls_[i][1].x, (float) controls_[i][1].y, (float) anchors_[0].x, (float) anchors_[0].y);
            } else {
                gp.curveTo((float) controls_[i][0].x, (float) controls_[i][0].y, (float) controls_[i][1].x, (float) controls_[i][1].y, (float) anchors_[i + 1].x, (float) anchors_[i + 1].y);
            }
        }
        return gp;
    }

    /**
     * Paints the curve.
     *
     * @param g2d The graphics context.
     */
    public void paint(Graphics2D g2d) {
        g2d.draw(getPath());
    }

    // Interpolates the control points.
    private void interpolateControls() {

        // Need an anchor count and interval count.
        // If the curve is closed, there is an interval from the last
        // anchor back to the first.
        int numIntervals = closed_ ? anchors_.length : anchors_.length - 1;
        // An open curve starts at anchor 1 because anchor 0 has no previous neighbour. A closed
        // curve wraps, so it starts at 0.
        int istart = closed_ ? 0 : 1;
        int lastAnchor = anchors_.length - 1;
        int lastInterval = numIntervals - 1;

        // Scales how far each control point sits from its anchor. Lower values give tighter
        // corners.
        double smoothness = 0.9;
        controls_ = new Point2D.Double[numIntervals][2];

        // Get the control points for this anchor from the midpoints of the line segments
        // that connect it to both neighbors.
        for (int i = istart; i < numIntervals; i++) {

            // Indexes to the anchors iminus1 and iplus1.
            // This needs extra caution if the Bezier is closed.
            // This check assumes that numIntervals <= anchors_.length.
            int im1 = i - 1 < 0 ? lastAnchor : i - 1;
            // Wrapping only happens on a closed curve. An open loop stops at lastAnchor - 1, so i
            // + 1 never passes the last anchor.
            int ip1 = i + 1 > lastAnchor ? 0 : i + 1;

            // These c1 and c2 are the midpoints of the lines from current i to
            // im1, thus c1 is a guess for im1's c2 and is also the deltas,
            // and for the lines from i to ip1, thus c2 is a guess for
            // i's c1 and is also the deltas.
            double xc1 = 0.5 * (anchors_[im1].x + anchors_[i].x);
            double yc1 = 0.5 * (anchors_[im1].y + anchors_[i].y);
            double xc2 = 0.5 * (anchors_[i].x + anchors_[ip1].x);
            double yc2 = 0.5 * (anchors_[i].y + anchors_[ip1].y);

            // Ratio of the lengths of the line from i to im1
            // and the line from i to ip1.
            double len1 = anchors_[i].distance(anchors_[im1]);
            double len2 = anchors_[i].distance(anchors_[ip1]);
            // k1 splits the c1-to-c2 line by the relative neighbour distances. For example, len1 =
            // 3 and len2 = 1 give k1 = 0.75. If all three anchors coincide, k1 is 0/0, which is
            // NaN.
            double k1 = len1 / (len1 + len2);

            // This serves as a guess for the midpoint of the current curve.
            double xm1 = xc1 + (xc2 - xc1) * k1;
            // Example: anchors (0,0), (2,0) and (2,2) give c1 = (1,0), c2 = (2,1) and k1 = 0.5, so
            // m = (1.5,0.5). The controls are then (1.55,-0.45) and (2.45,0.45), which lie on a
            // line through (2,0).
            double ym1 = yc1 + (yc2 - yc1) * k1;

            // Now control points for im1's outgoing control and i's incoming control.
            controls_[im1][1] = new Point2D.Double(
                    anchors_[i].x + (xc1 - xm1) * smoothness,
                    anchors_[i].y + (yc1 - ym1) * smoothness);
            // Slot [im1][1] is the incoming control of the interval that ends at anchor i. Slot
            // [i][0] is the outgoing control of the interval that starts there.
            controls_[i][0] = new Point2D.Double(
                    anchors_[i].x + (xc2 - xm1) * smoothness,
                    anchors_[i].y + (yc2 - ym1) * smoothness);
        }

        // For an open curve, the outer control points of the end intervals
        // are placed on the end anchors.
        if (!closed_ && numIntervals > 0) {
            // The loop never sets these two end slots on an open curve, so they are pinned to the
            // end anchors. A single anchor has no interval, and so no slots.
            controls_[0][0] = new Point2D.Double(anchors_[0].x, anchors_[0].y);
            controls_[lastInterval][1] = new Point2D.Double(anchors_[lastAnchor].x, anchors_[lastAnchor].y);
        }

    }

}
