/*
 * Checks ColorUtilities parsing of hex, rgb, rgba and named colour text, and the reverse
 * conversion from Color to text. Text it does not know must raise ParseException.
 */
package gov.nasa.giss.graphics;

import static org.junit.Assert.assertEquals;

import java.awt.Color;
import java.text.ParseException;
import org.junit.Test;

public class ColorUtilitiesTest {

  @Test
  public void parsesTextAndPrintsItBack() throws Exception {
    // Each digit of a three-digit hex colour is doubled, so a becomes aa.
    assertEquals(new Color(0xaa, 0xbb, 0xcc), ColorUtilities.parseColor("#abc"));
    assertEquals(new Color(10, 20, 30), ColorUtilities.parseColor("rgb(10, 20, 30)"));
    // Percentages become floats from 0 to 1, so 12.5% becomes .125f.
    assertEquals(new Color(.125f, .5f, 1f), ColorUtilities.parseColor("rgb(12.5%,50%,100%)"));
    assertEquals(new Color(10, 20, 30, 128), ColorUtilities.parseColor("rgba(10,20,30,128)"));
    // Colour names are matched regardless of case.
    assertEquals(new Color(0x008000), ColorUtilities.parseColor("Green"));
    // A colour that is not opaque prints as rgba with its alpha on the 0 to 255 scale, while a
    // named colour prints its name.
    assertEquals("rgba(10,20,30,128)", ColorUtilities.colorToString(new Color(10, 20, 30, 128)));
    assertEquals("white", ColorUtilities.colorToString(Color.WHITE));
  }

  @Test(expected = ParseException.class)
  public void refusesUnknownText() throws Exception {
    ColorUtilities.parseColor("not-a-colour");
  }
}
