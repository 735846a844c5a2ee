/*
 * Checks CNOBOverlay, which reads outline areas from CNOB data. The data come from a file, a byte
 * array, and a slow URL stream whose reads return at most 5 bytes and whose available() always
 * reports 0. Each area must hold one segment of lon-lat points, a lone point must be dropped, and
 * data without the expected header must raise IOException.
 */
package gov.nasa.giss.map.overlay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import gov.nasa.giss.math.PointLL;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.file.Files;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CNOBOverlayTest {
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  /**
   * Writes the 8 ASCII header bytes, then each int as 4 big-endian bytes, as DataOutputStream
   * does.
   */
  private static byte[] cnob(int... values) throws IOException {
    ByteArrayOutputStream bos = new ByteArrayOutputStream();
    DataOutputStream dos = new DataOutputStream(bos);
    dos.writeBytes("GISSCNOB");
    for (int v : values) dos.writeInt(v);
    return bos.toByteArray();
  }

  /**
   * Each area must hold exactly one segment. lonlat lists its expected points as lon, lat pairs.
   */
  private static void assertArea(OutlineArea area, double... lonlat) {
    assertEquals(1, area.size());
    OutlineSegment seg = area.getSegments().get(0);
    assertEquals(lonlat.length / 2, seg.size());
    for (int i = 0; i < seg.size(); i++) {
      PointLL p = seg.getPoint(i);
      assertEquals(lonlat[2 * i], p.getLon(), 1e-9);
      assertEquals(lonlat[2 * i + 1], p.getLat(), 1e-9);
    }
  }

  @Test
  public void readsAreasOfSegments() throws Exception {
    // The ints are thousandths of a degree in lon, lat pairs, and 999999 ends an area. For
    // example, 123456 and -45500 become 123.456 and -45.5. The single point 1000, 1000 forms an
    // area that is dropped. The last group has no end marker and is still read.
    byte[] bytes = cnob(0, 0, 10000, 0, 10000, 10000, 999999, -5000, -5000, 5000, 5000, 999999,
        1000, 1000, 999999, 123456, -45500, 170000, -45000);
    File f = tmp.newFile("tiny.cnob");
    Files.write(f.toPath(), bytes);
    for (OutlineOverlay ov : new OutlineOverlay[] {new CNOBOverlay(f), new CNOBOverlay(bytes, "tiny")}) {
      // the lone point's area is dropped; asking twice reads the content once
      assertEquals(3, ov.getAreas().size());
      List<OutlineArea> areas = ov.getAreas();
      assertEquals(3, areas.size());
      assertArea(areas.get(0), 0, 0, 10, 0, 10, 10);
      assertArea(areas.get(1), -5, -5, 5, 5);
      assertArea(areas.get(2), 123.456, -45.5, 170, -45);
    }
  }

  /** A network-like stream: at most 5 bytes a read, and nothing reported available before its end. */
  @Test
  public void readsAllAreasFromASlowStream() throws Exception {
    byte[] bytes = cnob(0, 0, 10000, 0, 999999, -5000, -5000, 5000, 5000);
    // A custom URLStreamHandler serves the made-up slow scheme, so the URL reads the bytes in
    // memory without any network.
    URL url = new URL(null, "slow:tiny.cnob", new URLStreamHandler() {
      @Override
      protected URLConnection openConnection(URL u) {
        return new URLConnection(u) {
          @Override
          public void connect() {}

          @Override
          public InputStream getInputStream() {
            return new FilterInputStream(new ByteArrayInputStream(bytes)) {
              @Override
              public int read(byte[] b, int off, int len) throws IOException {
                // Capping each read at 5 bytes lets a 4-byte int fall across two reads.
                return super.read(b, off, Math.min(len, 5));
              }

              @Override
              public int available() { return 0; }
            };
          }
        };
      }
    });
    // Both areas must arrive even though reads are short and available() reports 0, so reading
    // cannot stop at either signal.
    List<OutlineArea> areas = new CNOBOverlay(url).getAreas();
    assertEquals(2, areas.size());
    assertArea(areas.get(1), -5, -5, 5, 5);
  }

  @Test
  public void refusesOtherFiles() throws Exception {
    // These bytes do not begin with the header cnob writes, so the constructor must throw
    // IOException.
    byte[] png = {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, 0, 0, 0, 13};
    try {
      new CNOBOverlay(png, "png");
      fail("a PNG is not a CNOB file");
    } catch (IOException expected) {
    }
  }
}
