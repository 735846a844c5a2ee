/*
 * Tests QuickBox's three factory layouts: two buttons packed against the left edge, centred, or
 * packed against the right edge. Each case sizes the box to 400 by 40 and lays it out directly,
 * without showing a window.
 */
package gov.nasa.giss.ui;

import static org.junit.Assert.assertEquals;

import java.awt.Dimension;

import javax.swing.JButton;

import org.junit.Test;

public class QuickBoxTest {

  /**
   * Any text other than "left" or "center" gives the right-aligned box.
   */
  private static JButton[] layOut(String how) {
    JButton a = new JButton("Cancel");
    JButton b = new JButton("Okay");
    QuickBox box = how.equals("left") ? QuickBox.createLeftBox(a, b)
        : how.equals("center") ? QuickBox.createCenterBox(a, b) : QuickBox.createRightBox(a, b);
    box.setSize(new Dimension(400, 40));
    // doLayout is called by hand because the box is never shown, and without it the buttons keep
    // zero bounds.
    box.doLayout();
    return new JButton[] { a, b };
  }

  @Test
  public void linesButtonsUpLeftCentreOrRight() {
    JButton[] left = layOut("left");
    assertEquals(0, left[0].getX());
    // The second button starts where the first ends, with no gap.
    assertEquals(left[0].getWidth(), left[1].getX());

    JButton[] right = layOut("right");
    assertEquals(400, right[1].getX() + right[1].getWidth());
    assertEquals(right[0].getX() + right[0].getWidth(), right[1].getX());

    JButton[] centre = layOut("center");
    int width = centre[0].getWidth() + centre[1].getWidth();
    // The centred pair starts halfway into the spare width. The tolerance of 1 allows for integer
    // rounding of an odd remainder.
    assertEquals((400 - width) / 2.0, centre[0].getX(), 1.0);
  }
}
