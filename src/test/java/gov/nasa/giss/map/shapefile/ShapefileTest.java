/*
 * Writes small shapefiles in the standard layout and reads them back, from a plain file and from
 * inside a zip through a jar: URL. shapefile() wraps record contents in the 100-byte header and
 * the per-record headers. sample() builds one record of each kind, a long polyline and one record
 * of a type the reader does not know. checkRecords asserts the same decoded values for both
 * sources.
 */
package gov.nasa.giss.map.shapefile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.geom.Point2D;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ShapefileTest {
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  /** Number of points in the polyline, enough for an inflating stream to return short reads. */
  private static final int NLINE = 6000;

  /** Record content: little-endian type code, then the given ints (Integer) and doubles (Double). */
  private static byte[] content(int type, Object... values) {
    // Allows 8 bytes per value, then copies only the bytes used, so each Integer takes 4 bytes and
    // each Double takes 8.
    ByteBuffer b = ByteBuffer.allocate(4 + 8 * values.length).order(ByteOrder.LITTLE_ENDIAN);
    b.putInt(type);
    for (Object v : values) {
      if (v instanceof Integer) b.putInt((Integer) v); else b.putDouble((Double) v);
    }
    return java.util.Arrays.copyOf(b.array(), b.position());
  }

  private static byte[] shapefile(byte[]... records) {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    int total = 100;
    for (byte[] r : records) total += 8 + r.length;
    ByteBuffer h = ByteBuffer.allocate(100);
    // The file code and the file length are big-endian, as ByteBuffer is by default, and the
    // length counts 16-bit words, e.g. 200 bytes gives 100.
    h.putInt(0, 9994).putInt(24, total / 2);
    // Switching the order makes the version, the shape type and the box doubles that follow
    // little-endian. Type 5 makes getType report POLYGON.
    h.order(ByteOrder.LITTLE_ENDIAN).putInt(28, 1000).putInt(32, 5);
    h.putDouble(36, -10.).putDouble(44, -20.).putDouble(52, 30.).putDouble(60, 40.);
    out.write(h.array(), 0, 100);
    int n = 0;
    for (byte[] r : records) {
      // The record number counts from 1, and the content length is given in 16-bit words, both
      // big-endian.
      out.write(ByteBuffer.allocate(8).putInt(++n).putInt(r.length / 2).array(), 0, 8);
      out.write(r, 0, r.length);
    }
    return out.toByteArray();
  }

  private static byte[] sample() {
    Object[] line = new Object[7 + 2 * NLINE];
    // Box 0,0 to 1,1, one part, NLINE points, the part starting at point 0. Point i is then (i,
    // -i).
    Object[] head = {0., 0., 1., 1., 1, NLINE, 0};
    System.arraycopy(head, 0, line, 0, 7);
    for (int i = 0; i < NLINE; i++) {
      line[7 + 2 * i] = (double) i;
      line[8 + 2 * i] = -1. * i;
    }
    // In order: a point, a point with M, a point with Z and M, a multipoint with M, a two-part
    // polygon, the polyline, a null shape, and type 99.
    return shapefile(
        content(1, 1., 2.),
        content(21, 3., 4., 5.),
        content(11, 6., 7., 8., 9.),
        content(28, 0., 0., 2., 2., 3, 0., 0., 1., 1., 2., 2., 10., 30., 10., 20., 30.),
        content(5, 0., 0., 2., 2., 2, 9, 0, 5,
            0., 0., 0., 2., 2., 2., 2., 0., 0., 0.,
            0., 0., 1., 1., 2., 0., 0., 0.),
        content(3, line),
        content(0),
        content(99, 1.));
  }

  private static void checkRecords(Shapefile sf) throws Exception {
    // the record of type 99 is skipped
    assertEquals(7, sf.size());
    assertEquals(new Point2D.Double(1, 2), sf.getShape(0).getPoints(0)[0]);
    assertNull(((ShapeRecordPoint) sf.getShape(0)).getM());
    ShapeRecordPoint pm = (ShapeRecordPoint) sf.getShape(1);
    assertEquals(5., pm.getM(), 0.);
    assertNull(pm.getZ());
    ShapeRecordPoint pz = (ShapeRecordPoint) sf.getShape(2);
    assertEquals(new Point2D.Double(6, 7), pz.getPoints(0)[0]);
    assertEquals(8., pz.getZ(), 0.);
    assertEquals(9., pz.getM(), 0.);

    ShapeRecordMultiPoint mp = (ShapeRecordMultiPoint) sf.getShape(3);
    assertEquals(3, mp.getPoints(0).length);
    assertEquals(new Point2D.Double(2, 2), mp.getPoints(0)[2]);
    assertArrayEquals(new double[] {10, 30}, mp.getMRange(), 0.);
    assertArrayEquals(new double[] {10, 20, 30}, mp.getMValues(), 0.);
    assertNull(mp.getZValues());

    ShapeRecordPolygon pg = (ShapeRecordPolygon) sf.getShape(4);
    assertEquals(2, pg.getNumParts());
    assertEquals(5, pg.getPoints(0).length);
    assertArrayEquals(new Point2D.Double[] {new Point2D.Double(0, 0), new Point2D.Double(1, 1),
        new Point2D.Double(2, 0), new Point2D.Double(0, 0)}, pg.getPoints(1));
    assertNull(pg.getMValues(1));

    Point2D.Double[] pts = ((ShapeRecordPolyline) sf.getShape(5)).getPoints(0);
    assertEquals(NLINE, pts.length);
    // The last point of the polyline is (5999, -5999), so the reader must have taken in every byte
    // despite short reads.
    assertEquals(new Point2D.Double(NLINE - 1, 1 - NLINE), pts[NLINE - 1]);

    assertTrue(sf.getShape(6) instanceof ShapeRecordNull);
  }

  @Test
  public void readsHeaderAndRecords() throws Exception {
    File f = tmp.newFile("sample.shp");
    Files.write(f.toPath(), sample());
    Shapefile sf = new Shapefile(f);
    assertEquals(ShapeRecordType.POLYGON, sf.getType());
    assertArrayEquals(new double[] {-10, -20, 30, 40}, sf.getBoundingRect(), 0.);
    checkRecords(sf);
  }

  /** A zipped shapefile read through a jar: URL arrives in short reads. */
  @Test
  public void readsFromZipUrl() throws Exception {
    File zip = tmp.newFile("sample.zip");
    try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zip))) {
      zos.putNextEntry(new ZipEntry("sample.shp"));
      zos.write(sample());
    }
    checkRecords(new Shapefile(new URL("jar:" + zip.toURI() + "!/sample.shp")));
  }
}
