/*
 * Checks that KmlData reads a GroundOverlay's LatLonBox bounds, rotation and image, from a plain
 * KML file and from a KMZ zip. The image is found through the overlay's relative href. The overlay
 * is also found when it sits in a later Folder. parse must run before the getters are used.
 */
package gov.nasa.giss.map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class KmlDataTest {
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  /**
   * The href is relative, so the image is found next to the KML file or inside the KMZ.
   */
  private static final String KML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
      + "<kml xmlns=\"http://www.opengis.net/kml/2.2\"><Document><name>t</name><GroundOverlay>"
      + "<Icon><href>files/map.png</href></Icon>"
      + "<LatLonBox><north>50</north><south>-10</south><east>40.5</east><west>-20</west>"
      + "<rotation>15</rotation></LatLonBox></GroundOverlay></Document></kml>";

  private static void check(KmlData kd) throws Exception {
    kd.parse();
    // getBounds is ordered north, east, south, west.
    assertArrayEquals(new double[] {50, 40.5, -10, -20}, kd.getBounds(), 0.);
    assertEquals(15., kd.getRotation(), 0.);
    BufferedImage img = kd.getGroundOverlay();
    // The overlay must be the 6 by 3 PNG the test wrote.
    assertEquals(6, img.getWidth());
    assertEquals(3, img.getHeight());
  }

  @Test
  public void readsKmlAndKmz() throws Exception {
    File kml = tmp.newFile("doc.kml");
    Files.write(kml.toPath(), KML.getBytes(StandardCharsets.UTF_8));
    tmp.newFolder("files");
    // The PNG is written at files/map.png under the folder holding doc.kml, matching the href.
    ImageIO.write(new BufferedImage(6, 3, BufferedImage.TYPE_INT_RGB), "png", new File(tmp.getRoot(), "files/map.png"));
    check(new KmlData(kml));

    File kmz = tmp.newFile("map.kmz");
    // The KMZ holds the same KML and PNG under the same entry names. try-with-resources finishes
    // the zip before KmlData reads it.
    try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(kmz))) {
      zos.putNextEntry(new ZipEntry("doc.kml"));
      zos.write(KML.getBytes(StandardCharsets.UTF_8));
      zos.putNextEntry(new ZipEntry("files/map.png"));
      zos.write(Files.readAllBytes(new File(tmp.getRoot(), "files/map.png").toPath()));
    }
    check(new KmlData(kmz));
  }

  @Test
  public void findsTheOverlayInALaterFolder() throws Exception {
    File kml = tmp.newFile("doc.kml");
    // The overlay is moved into a second Folder, after one that holds only an empty Placemark.
    Files.write(kml.toPath(), KML.replace("<GroundOverlay>", "<Folder><Placemark/></Folder><Folder><GroundOverlay>")
        .replace("</GroundOverlay>", "</GroundOverlay></Folder>").getBytes(StandardCharsets.UTF_8));
    KmlData kd = new KmlData(kml);
    kd.parse();
    assertArrayEquals(new double[] {50, 40.5, -10, -20}, kd.getBounds(), 0.);
  }
}
