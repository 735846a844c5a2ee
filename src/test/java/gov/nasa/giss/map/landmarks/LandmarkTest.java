/*
 * Checks Landmark. A landmark read from an XML element gets its name, code, type and colour, and
 * its coordinates convert between planetocentric and planetographic systems with a flattening.
 * Listeners must hear only of real changes to the marked flag or the colour.
 */
package gov.nasa.giss.map.landmarks;

import static org.junit.Assert.assertEquals;

import gov.nasa.giss.map.CoordinateSystem;

import java.awt.Color;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;
import org.junit.Test;

public class LandmarkTest {
  /**
   * Short names for the two coordinate systems the getters take.
   */
  private static final CoordinateSystem PG = CoordinateSystem.PLANETOGRAPHIC;
  private static final CoordinateSystem PC = CoordinateSystem.PLANETOCENTRIC;

  @Test
  public void readsElementAndConverts() throws Exception {
    Element e = new SAXBuilder().build(new StringReader("<site><name>Base</name><code>BS</code>"
        + "<type>active lander</type><coords scheme=\"planetocentric\" lon=\"30\" lat=\"39.0\"/>"
        + "</site>")).getRootElement();
    // With flattening 0.1, (1 - f)^2 = 0.81, the divisor used in the expected latitude below.
    Landmark lm = new Landmark(e, 0.1);
    assertEquals("Base", lm.getName());
    assertEquals("BS", lm.getCode());
    assertEquals(LandmarkType.ACTIVE_LANDER, lm.getType());
    assertEquals(LandmarkType.ACTIVE_LANDER.getColor(), lm.getColor());
    // tan(pg) = tan(pc) / (1-f)^2, and the longitude changes sign
    double pg = Math.toDegrees(Math.atan(Math.tan(Math.toRadians(39.0)) / 0.81));
    assertEquals(pg, lm.getLat(PG), 1e-9);
    assertEquals(39.0, lm.getLat(PC), 1e-9);
    // The planetographic longitude changes sign: 360 - 30 = 330.
    assertEquals(330., lm.getLon(PG), 1e-9);
    assertEquals(30., lm.getLon(PC), 1e-9);
  }

  @Test
  public void tellsListenersOnlyOfChanges() {
    // No flattening is given here, so the latitude of 10 is the same in both systems, while the
    // longitude 30 still reads as 330 in the other system.
    Landmark lm = new Landmark(LandmarkType.FEATURE, 30, 10, "F", "Feature");
    assertEquals(330., lm.getLon(PC), 0.);
    assertEquals(10., lm.getPoint(PC).getLat(), 0.);
    List<LandmarkEvent> events = new ArrayList<>();
    lm.addLandmarkListener(events::add);
    // Setting the same values a new feature landmark already holds sends no event.
    lm.setMarked(false);
    lm.setColor(Color.GREEN);
    assertEquals(0, events.size());
    lm.setMarked(true);
    // Two real changes send two events, each with the landmark as source.
    lm.setColor(Color.BLUE);
    assertEquals(2, events.size());
    assertEquals(lm, events.get(0).getSource());
  }
}
