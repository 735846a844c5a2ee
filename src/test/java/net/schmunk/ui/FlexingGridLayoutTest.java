/*
 * Exercises FlexingGridLayout through plain JPanels, checking the sizes it reports for the parent
 * and the bounds that doLayout gives each child. Every child comes from box and is placed with an
 * FGConstraint, and each test compares exact numbers, so any change in how spare or missing space
 * is shared fails here.
 */
package net.schmunk.ui;

import static org.junit.Assert.assertEquals;

import java.awt.Dimension;
import java.awt.Rectangle;

import javax.swing.JPanel;

import org.junit.Test;

public class FlexingGridLayoutTest {

  /**
   * The minimum width is half the preferred one, which gives the shrink test room to take from;
   * only a fixed box gets a maximum equal to its preferred size, so it keeps its size when its
   * cell grows.
   */
  private static JPanel box(int w, int h, boolean fixed) {
    JPanel p = new JPanel();
    p.setPreferredSize(new Dimension(w, h));
    p.setMinimumSize(new Dimension(w / 2, h));
    if (fixed)
      p.setMaximumSize(new Dimension(w, h));
    return p;
  }

  @Test
  public void placesCellsWithGapsSpansWeightsAndAlignment() {
    JPanel parent = new JPanel();
    FlexingGridLayout fgl = new FlexingGridLayout(3, 3, 4, 2);
    fgl.setColumnWeight(2, 9999f);
    parent.setLayout(fgl);
    JPanel label = box(50, 20, true);
    JPanel field = box(80, 20, false);
    JPanel wide = box(200, 30, true);
    JPanel button = box(40, 10, true);
    parent.add(label, new FGConstraint(0, 0, 0.0, 0.5));
    parent.add(field, new FGConstraint(1, 0, 0.0, 0.5));
    // spans columns 0-1 and is wider than 50 + 4 + 80: each gets half of the 66 missing
    parent.add(wide, new FGConstraint(0, 1, 2, 1, 0.0, 0.5));
    parent.add(button, new FGConstraint(0, 2, 3, 1, 1.0, 1.0));

    // the empty column 2 is only its gap
    assertEquals(new Dimension(83 + 4 + 113 + 4, 20 + 2 + 30 + 2 + 10), parent.getPreferredSize());

    // the 9999 column takes all 100 spare pixels; the rows share 20 equally
    parent.setSize(304, 84);
    parent.doLayout();
    // Row 0 grew from 20 to 26, and the 0.5 in the label's constraint centres it: (26 - 20) / 2 =
    // 3.
    assertEquals(new Rectangle(0, 3, 50, 20), label.getBounds());
    // no maximum size: fills its cell
    assertEquals(new Rectangle(87, 0, 113, 26), field.getBounds());
    assertEquals(new Rectangle(0, 31, 200, 30), wide.getBounds());
    // The button spans all three columns, 0 to 304, and the 1.0 values put its right and bottom
    // edges on the parent's: 304 - 40 = 264 and 84 - 10 = 74.
    assertEquals(new Rectangle(264, 74, 40, 10), button.getBounds());
  }

  @Test
  public void shrinksTowardsMinimumSizesWhenShort() {
    JPanel parent = new JPanel(new FlexingGridLayout(2, 1, 0, 0));
    JPanel a = box(100, 10, false);
    JPanel b = box(300, 10, false);
    parent.add(a, new FGConstraint(0, 0));
    parent.add(b, new FGConstraint(1, 0));
    // Half of each preferred width, 50 + 150, with no gaps.
    assertEquals(new Dimension(200, 10), parent.getMinimumSize());
    parent.setSize(300, 10);
    parent.doLayout();
    // 100 short: taken in proportion to the slack (50 and 150)
    assertEquals(75, a.getWidth());
    assertEquals(new Rectangle(75, 0, 225, 10), b.getBounds());
  }
}
