/*
 * Checks MaskOverlay, which turns the dark pixels of a PNG into a mask in a chosen colour. The PNG
 * is read both from a file and from a byte array. In the plain mask the dark pixels become the
 * colour and the light ones become fully transparent. The inverted mask swaps the two.
 */
package gov.nasa.giss.map.overlay;

import static org.junit.Assert.assertEquals;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MaskOverlayTest {
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  /** Makes the mask from a 4x2 PNG whose first two columns are black, the others white. */
  @Test
  public void masksDarkPixels() throws Exception {
    BufferedImage src = new BufferedImage(4, 2, BufferedImage.TYPE_INT_RGB);
    for (int x = 0; x < 4; x++) {
      // Columns 0 and 1 are black and columns 2 and 3 are white, in both rows.
      for (int y = 0; y < 2; y++) src.setRGB(x, y, x < 2 ? 0 : 0xffffff);
    }
    ByteArrayOutputStream bos = new ByteArrayOutputStream();
    ImageIO.write(src, "png", bos);
    File f = tmp.newFile("mask.png");
    Files.write(f.toPath(), bos.toByteArray());

    // Both constructors read the same PNG bytes, so each must give the same mask.
    for (MaskOverlay ov : new MaskOverlay[] {new MaskOverlay(f), new MaskOverlay(bos.toByteArray(), "mask")}) {
      assertEquals(4, ov.getWidth());
      BufferedImage plain = ov.getMask(Color.RED);
      BufferedImage inverted = ov.getMask(Color.RED, true);
      // In the plain mask a black pixel becomes opaque red and a white pixel becomes 0, fully
      // transparent.
      assertEquals(0xffff0000, plain.getRGB(0, 1));
      assertEquals(0, plain.getRGB(3, 1));
      // Inversion swaps them: black becomes transparent and white becomes red.
      assertEquals(0, inverted.getRGB(1, 0));
      assertEquals(0xffff0000, inverted.getRGB(2, 0));
    }
  }
}
