/*
 * Shades a 360 by 180 map with no source image and the sun over 0,0. The equator pixel at column
 * 180 gets the lit colour. Columns 0, 270 and 359 share the night colour, and column 265 gets a
 * third, twilight value.
 */
package gov.nasa.giss.map;

import static org.junit.Assert.assertEquals;

import java.awt.image.BufferedImage;

import org.junit.Test;

public class DayNightMapTest {
  /** Sun over (0,0) on a 360x180 map without source image: lit, night and twilight pixels. */
  @Test
  public void shadesNightAndTwilight() {
    DayNightMap dnm = new DayNightMap(null, 360, 180);
    dnm.setSubsolarPoint(0, 0);
    BufferedImage img = dnm.getMap();
    assertEquals(360, img.getWidth());
    assertEquals(0xfffffafa, img.getRGB(180, 90));
    for (int x : new int[] {0, 270, 359}) {
      assertEquals(0xff666464, img.getRGB(x, 90));
    }
    assertEquals(0xff9c9999, img.getRGB(265, 90));
  }
}
