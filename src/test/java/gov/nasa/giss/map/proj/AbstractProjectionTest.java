/*
 * Puts every projection the ProjectionFactory names through a shared set of checks, each
 * projection built in the same way by all(). checkRoundTrip samples window points and needs each
 * inverse result to project forward onto the same place, checkPaint compares painted pixels
 * against the inverse transform over a known gradient, and checkLines looks for grid, border and
 * overlay colors. The tests recenter, zoom, resize, or change extra parameters on a projection and
 * then run these checks again. Several checks read the projection's outWidth_, outHeight_,
 * outCenterX_, outCenterY_ and inverse arrays directly.
 */
package gov.nasa.giss.map.proj;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import gov.nasa.giss.map.ProjectionFactory;
import gov.nasa.giss.map.overlay.CNOBOverlay;
import gov.nasa.giss.math.PointLL;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * Runs every registered projection through the transforms, drawing, recentring, zooming, resizing
 * and its extra parameters.
 */
public class AbstractProjectionTest {

  /**
   * Used for both margin arguments. Half of it, 4 px, gives window points that must lie inside the
   * margin and so off the map.
   */
  private static final int MARGIN = 8;
  /**
   * Opaque grey with its alpha byte set, so it equals what getRGB returns from the ARGB images
   * painted here.
   */
  private static final int GREY = 0xff808080;

  /**
   * Builds a fresh projection per factory name, so the state one test changes is never seen by
   * another test.
   */
  private static List<AbstractProjection> all(int w, int h) {
    List<AbstractProjection> list = new ArrayList<AbstractProjection>();
    for (String name : ProjectionFactory.getNames())
      list.add(ProjectionFactory.create(name, w, h, MARGIN, MARGIN));
    return list;
  }

  /** A whole-globe source whose red grows eastward from -180 and green southward from 90. */
  private static BufferedImage gradient() {
    // One pixel per degree: column x is longitude x - 180 and row y is latitude 90 - y. Red runs
    // from 0 at column 0 to 255 at column 359, and green does the same down the rows.
    BufferedImage src = new BufferedImage(360, 180, BufferedImage.TYPE_INT_RGB);
    for (int y = 0; y < 180; y++)
      for (int x = 0; x < 360; x++)
        src.setRGB(x, y, new Color(x * 255 / 359, y * 255 / 179, 128).getRGB());
    return src;
  }

  /**
   * Checks every fifth pixel of each row and the two center lines: each point on the map
   * has a latitude and projects back onto itself. Points are a quarter pixel off the other axis,
   * away from the corners of nets.
   */
  private static void checkRoundTrip(AbstractProjection p) {
    String name = p.getName();
    int onMap = 0;
    // The x samples sit 0.25 px to the right of whole columns and the y samples 0.25 px below
    // whole rows, so they fall between integer pixel lines.
    List<double[]> points = new ArrayList<double[]>();
    for (int y = 0; y < p.outHeight_; y++) {
      for (int x = 0; x < p.outWidth_; x++) {
        if (x % 5 == 0)
          points.add(new double[] { x + 0.25, y });
      }
      // The central column is sampled on every row, so a map narrower than 5 px still gets points.
      points.add(new double[] { p.outCenterX_, y + 0.25 });
    }
    for (int x = 0; x < p.outWidth_; x++)
      points.add(new double[] { x + 0.25, p.outCenterY_ });
    for (double[] xy : points) {
      double x = xy[0];
      double y = xy[1];
      PointLL ll = p.transformXY2LL(x, y);
      if (ll == null)
        continue;
      onMap++;
      assertTrue(name + " lat " + ll + " at " + x + "," + y, Math.abs(ll.getLat()) <= 90);
      Point2D.Double q = p.transformLL2XY(ll.getLon(), ll.getLat());
      assertNotNull(name + " forward of " + ll + " from " + x + "," + y, q);
      // A forward result within one pixel counts as a match. A farther result must be a second
      // drawing of the same lon/lat.
      if (q.distance(x, y) >= 1) {
        // A point on a cut edge of a net (cube faces) is drawn twice: q must show the same
        // place. It may lie on the outline, so it is read a hair away on each side.
        boolean same = false;
        for (int k = 0; k < 4 && !same; k++) {
          PointLL ll2 = p.transformXY2LL(q.x + (k < 2 ? 1e-6 : -1e-6), q.y + (k % 2 == 0 ? 1e-6 : -1e-6));
          // The longitude difference is folded so that 359.995 and 0.005 both count as 0.005. A
          // null inverse gives 999, which can never pass.
          double dlon = ll2 == null ? 999 : Math.abs(ll2.getLon() - ll.getLon()) % 360;
          same = ll2 != null && Math.abs(ll2.getLat() - ll.getLat()) < 0.01 && Math.min(dlon, 360 - dlon) < 0.01;
        }
        assertTrue(name + " " + x + "," + y + " -> " + ll + " -> " + q, same);
      }
    }
    // the margins are off the map
    assertNull(name, p.transformXY2LL(MARGIN / 2, MARGIN / 2));
    assertNull(name, p.transformXY2LL(p.outWidth_ - MARGIN / 2, p.outCenterY_));
    assertTrue(name, onMap > 0);
  }

  @Test
  public void forwardAndInverseAgreeInWideAndTallWindows() {
    // Runs once in a 2:1 window and once in a tall window with an odd height, both on the same
    // projection instance.
    for (AbstractProjection p : all(320, 160)) {
      checkRoundTrip(p);
      p.setSize(240, 401, MARGIN, MARGIN);
      checkRoundTrip(p);
    }
  }

  /**
   * Paints the source into each projection over a grey background and compares every pixel with
   * the inverse transform: map pixels take the source color there, the others stay grey. Pixels
   * on the map's edges may fall either way, so a few are let through.
   */
  private static void checkPaint(AbstractProjection p, BufferedImage src) {
    // The grey fill marks every pixel that paintMap does not cover.
    BufferedImage out = new BufferedImage(p.outWidth_, p.outHeight_, BufferedImage.TYPE_INT_ARGB);
    Graphics2D g = out.createGraphics();
    g.setColor(new Color(GREY));
    g.fillRect(0, 0, p.outWidth_, p.outHeight_);
    p.setSource(src);
    p.paintMap(g);
    g.dispose();
    int wrong = 0;
    int onMap = 0;
    for (int y = 0; y < p.outHeight_; y++) {
      for (int x = 0; x < p.outWidth_; x++) {
        // Each pixel is sampled at its center, e.g. pixel (10, 3) at (10.5, 3.5).
        PointLL ll = p.transformXY2LL(x + 0.5, y + 0.5);
        int rgb = out.getRGB(x, y);
        if (ll == null) {
          if (rgb != GREY)
            wrong++;
          continue;
        }
        onMap++;
        // Brings any longitude to a source column in [0, 360), e.g. -170 gives 10 and 190 gives
        // 10.
        double lon = ((ll.getLon() + 180) % 360 + 360) % 360;
        // Clamps the poles: latitude -90 gives row 180, which is cut to 179.
        Color want = new Color(src.getRGB(Math.min(359, (int) lon), Math.min(179, (int) (90 - ll.getLat()))));
        Color got = new Color(rgb);
        // red wraps from 255 to 0 at the date line
        int dr = Math.abs(want.getRed() - got.getRed());
        // Red difference of 254 folds to 1, so a pixel at the date line may take either edge
        // column. Green has no such wrap.
        if (Math.min(dr, 255 - dr) > 3 || Math.abs(want.getGreen() - got.getGreen()) > 3)
          wrong++;
      }
    }
    assertTrue(p.getName(), onMap > 1000);
    // Allows fewer than 1% of map pixels to differ, e.g. under 300 of 30000.
    assertTrue(p.getName() + ": " + wrong + " wrong of " + onMap, wrong < onMap / 100);
  }

  /**
   * Builds an in-memory overlay: the text header, then (lon, lat) ints for lon 10 to 50 at lat 20,
   * each scaled by 1000, then a last int.
   */
  private static CNOBOverlay overlay() throws Exception {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    DataOutputStream out = new DataOutputStream(bytes);
    out.writeBytes("GISSCNOB");
    for (int lon = 10; lon <= 50; lon++) {
      out.writeInt(lon * 1000);
      out.writeInt(20000);
    }
    out.writeInt(999999);
    return new CNOBOverlay(bytes.toByteArray(), "line");
  }

  private static boolean hasColor(BufferedImage img, Point2D.Double p, int rgb) {
    // Searches the 3x3 block around the point, clipped to the image, since a thin line may miss
    // the exact pixel.
    for (int y = (int) p.y - 1; y <= (int) p.y + 1; y++)
      for (int x = (int) p.x - 1; x <= (int) p.x + 1; x++)
        if (x >= 0 && y >= 0 && x < img.getWidth() && y < img.getHeight() && img.getRGB(x, y) == rgb)
          return true;
    return false;
  }

  /** Draws grid, border and an outline along 20°N into a clear image. */
  private static void checkLines(AbstractProjection p, CNOBOverlay line, boolean borderShown) {
    // The image starts fully transparent, so any pixel exactly BLUE or GREEN was drawn by the grid
    // or the border.
    BufferedImage img = new BufferedImage(p.outWidth_, p.outHeight_, BufferedImage.TYPE_INT_ARGB);
    Graphics2D g = img.createGraphics();
    p.setGridLabeled(true);
    p.setGridColor(Color.BLUE);
    p.setBorderColor(Color.GREEN);
    p.setPathColor(Color.RED);
    p.drawGrid(g);
    p.drawBorder(g);
    p.drawOverlay(g, line);
    g.dispose();
    boolean grid = false;
    boolean border = false;
    for (int y = 0; y < img.getHeight(); y++) {
      for (int x = 0; x < img.getWidth(); x++) {
        grid |= img.getRGB(x, y) == Color.BLUE.getRGB();
        border |= img.getRGB(x, y) == Color.GREEN.getRGB();
      }
    }
    assertTrue(p.getName() + " grid", grid);
    assertTrue(p.getName() + " border", border || !borderShown);
    // Lon 30 is the midpoint of the overlay's run from 10 to 50. If that point is off the map, the
    // overlay is not checked.
    Point2D.Double mid = p.transformLL2XY(30, 20);
    if (mid != null)
      assertTrue(p.getName() + " overlay at " + mid, hasColor(img, mid, Color.RED.getRGB()));
  }

  @Test
  public void paintsSourceAndDrawsGridBorderAndOverlay() throws Exception {
    BufferedImage src = gradient();
    CNOBOverlay line = overlay();
    for (AbstractProjection p : all(300, 250)) {
      checkPaint(p, src);
      checkLines(p, line, true);
    }
    // without a source the map is filled with the background
    Equirectangular e = new Equirectangular(100, 60);
    e.setBackground(Color.ORANGE);
    BufferedImage out = new BufferedImage(100, 60, BufferedImage.TYPE_INT_ARGB);
    Graphics2D g = out.createGraphics();
    e.paintMap(g);
    g.dispose();
    assertEquals(Color.ORANGE.getRGB(), out.getRGB(50, 30));
  }

  @Test
  public void recentersZoomsAsEachProjectionAllows() throws Exception {
    BufferedImage src = gradient();
    CNOBOverlay line = overlay();
    List<AbstractProjection> list = all(320, 200);
    // interrupted schemes pin the center
    Mollweide interrupted = new Mollweide(320, 200, MARGIN, MARGIN);
    // Selecting list index 1 on its first parameter gives the Mollweide variant that is added to
    // the list for the checks below.
    interrupted.parameterChanged(null);
    ((ListParameter) interrupted.getParameter(0)).setIndex(1);
    list.add(interrupted);
    for (AbstractProjection p : list) {
      String name = p.getName();
      // Captured before setCenter, so a projection that ignores recentering must leave this point
      // where it was.
      Point2D.Double fixed = p.transformLL2XYIgnoreMargins(-100, 40);
      PointLL before = p.getCenter();
      p.setCenter(70, 30);
      if (p.isRecenterableLon()) {
        assertEquals(name, 70, p.getCenter().getLon(), 1e-9);
        // A projection that recenters only in longitude keeps its center on the equator.
        double lat = p.isRecenterableLat() ? 30 : 0;
        assertEquals(name, lat, p.getCenter().getLat(), 1e-9);
        Point2D.Double c = p.transformLL2XYIgnoreMargins(70, lat);
        assertEquals(name, p.outCenterX_, c.x, 1);
        if (p.isRecenterableLat())
          assertEquals(name, p.outCenterY_, c.y, 1);
      } else {
        assertEquals(name, before.getLon(), p.getCenter().getLon(), 1e-9);
        assertEquals(name, fixed.x, p.transformLL2XYIgnoreMargins(-100, 40).x, 1e-6);
      }

      // its width and height parameters alone set the regional map's scale
      if (!(p instanceof EquirectangularRegional)) {
        PointLL c = p.getCenter();
        // For center (70, 30) the probe is (100, 25), placed off both center lines so that x and y
        // each carry a nonzero offset.
        Point2D.Double a = p.transformLL2XYIgnoreMargins(c.getLon() + 30, c.getLat() / 2 + 10);
        p.setZoom(2);
        Point2D.Double b = p.transformLL2XYIgnoreMargins(c.getLon() + 30, c.getLat() / 2 + 10);
        // Zoom 2 must double each offset from the window center, e.g. 40 px becomes 80 px.
        assertEquals(name, 2 * (a.x - p.outCenterX_), b.x - p.outCenterX_, 1e-6);
        assertEquals(name, 2 * (a.y - p.outCenterY_), b.y - p.outCenterY_, 1e-6);
      }
      checkRoundTrip(p);
      checkPaint(p, src);
      // zoomed in, the outline may lie outside the window
      checkLines(p, line, false);
    }
  }

  /**
   * Spread over both hemispheres and every quarter of longitude, one point a degree from the pole.
   */
  private static final double[][] SAMPLES = { { 40, 20 }, { -100, -50 }, { 30, 70 }, { -150, -75 },
      { 100, 5 }, { -60, 89 } };

  private static double[] positions(AbstractProjection p) {
    double[] xy = new double[2 * SAMPLES.length];
    for (int i = 0; i < SAMPLES.length; i++) {
      Point2D.Double q = p.transformLL2XYIgnoreMargins(SAMPLES[i][0], SAMPLES[i][1]);
      // A point the projection cannot place is stored as NaN in both of its slots.
      xy[2 * i] = q == null ? Double.NaN : q.x;
      xy[2 * i + 1] = q == null ? Double.NaN : q.y;
    }
    return xy;
  }

  @Test
  public void changingAnExtraParameterChangesTheMap() {
    int changed = 0;
    for (AbstractProjection p : all(400, 200)) {
      for (int i = 0; i < p.getParameterCount(); i++) {
        ExtraParameter param = p.getParameter(i);
        // Taken fresh for each parameter, so earlier changes to the same projection stay in place.
        double[] before = positions(p);
        if (param instanceof DoubleParameter) {
          DoubleParameter d = (DoubleParameter) param;
          // A zero becomes 42.5 and any other value is halved, e.g. 60 becomes 30. A list switches
          // between index 1 and 2.
          d.setValue(d.getValue() == 0 ? 42.5 : d.getValue() * 0.5);
        } else if (param instanceof BooleanParameter) {
          BooleanParameter b = (BooleanParameter) param;
          b.setSelected(!b.isSelected());
        } else {
          ((ListParameter) param).setIndex(((ListParameter) param).getIndex() == 1 ? 2 : 1);
        }
        double[] after = positions(p);
        double moved = 0;
        // Counts a coordinate that gained or lost visibility, or that moved half a pixel or more.
        // Two NaNs give a NaN difference and count as unmoved.
        for (int j = 0; j < before.length; j++)
          if (Double.isNaN(after[j]) != Double.isNaN(before[j]) || Math.abs(after[j] - before[j]) >= 0.5)
            moved++;
        assertTrue(p.getName() + " " + param.getLabel(), moved > 0);
        checkRoundTrip(p);
        changed++;
      }
    }
    // Requires at least 15 extra parameters across all projections, so the loop cannot pass by
    // finding none.
    assertTrue(changed >= 15);
  }

  @Test
  public void aCenterBeyondThePoleDrawsAsThePole() {
    for (AbstractProjection p : all(320, 200)) {
      p.setCenter(0, 90);
      double[] atPole = positions(p);
      // A center at 95° must place all samples exactly as the center at 90° does.
      p.setCenter(0, 95);
      assertArrayEquals(p.getName(), atPole, positions(p), 1e-6);
    }
  }

  /** Its inverse arrays are solved alike in both hemispheres and on a row lying on the equator. */
  @Test
  public void americanPolyconicFillsSouthernAndEquatorRows() {
    // The inverse arrays are row-major over a 1000-px-wide window, indexed y * 1000 + x, and
    // paintMap fills them.
    AbstractProjection p = ProjectionFactory.create(AmericanPolyconic.PROJECTION_NAME, 1000, 300, MARGIN, MARGIN);
    ((DoubleParameter) p.getParameter(0)).setValue(120);
    p.setZoom(0.5);
    p.setSource(gradient());
    p.paintMap(new BufferedImage(1000, 300, BufferedImage.TYPE_INT_ARGB).createGraphics());
    // centred on the equator, the southern rows mirror the northern ones
    for (int i = 150 * 1000; i < 300 * 1000; i++) {
      // Mirrors each southern index across the horizontal center line: row 150, column 7 pairs
      // with row 149, column 7, and row 299 pairs with row 0.
      int n = (299 - i / 1000) * 1000 + i % 1000;
      assertEquals("at " + i, -p.invArrayLat_[n], p.invArrayLat_[i], 0.01);
      assertEquals("at " + i, p.invArrayLon_[n], p.invArrayLon_[i], 0.01);
    }
    // centred at 45N, the equator runs through the pixel centres of row 256
    p.setZoom(1);
    p.setCenter(0, 45);
    p.paintMap(new BufferedImage(1000, 300, BufferedImage.TYPE_INT_ARGB).createGraphics());
    // The array cell for column 600, row 256 must hold the longitude that transformXY2LL returns
    // at that pixel's center.
    assertEquals(p.transformXY2LL(600.5, 256.5).getLon(), p.invArrayLon_[256 * 1000 + 600], 1e-6);
  }

  /** Built without the factory's first pass, the oblique projections invert as the factory's do. */
  @Test
  public void obliqueProjectionsInvertAsConstructed() {
    AbstractProjection[] built = { new HammerOblique(400, 200), new MollweideOblique(400, 200) };
    for (AbstractProjection p : built) {
      // The factory-made twin of the same name and size is the reference, compared at one
      // off-center window point.
      PointLL want = ProjectionFactory.create(p.getName(), 400, 200).transformXY2LL(250, 80);
      PointLL got = p.transformXY2LL(250, 80);
      assertEquals(p.getName(), want.getLon(), got.getLon(), 1e-9);
      assertEquals(p.getName(), want.getLat(), got.getLat(), 1e-9);
    }
  }

  /** Turned south up, the map mirrors its north-up self, the poles too. */
  @Test
  public void hillEucyclicSouthUpMirrorsNorthUp() {
    AbstractProjection p = ProjectionFactory.create(HillEucyclic.PROJECTION_NAME, 400, 300);
    Point2D.Double n = p.transformLL2XYIgnoreMargins(120, 90);
    ((BooleanParameter) p.getParameter(1)).setSelected(false);
    Point2D.Double s = p.transformLL2XYIgnoreMargins(120, -90);
    assertEquals(n.x, s.x, 1e-6);
    // The south pole lands at the north pole's mirror image across the center row, e.g. center 150
    // and north y 40 give south y 260.
    assertEquals(2 * p.outCenterY_ - n.y, s.y, 1e-6);
  }

  @Test(expected = IllegalArgumentException.class)
  public void doubleParameterRejectsValuesOutOfRange() {
    // 60 is the largest number passed to the constructor, and setValue must reject it with
    // IllegalArgumentException.
    new DoubleParameter("Height", "Height", "\u00b0", 10, 0.002, 60, true, false).setValue(60);
  }
}
