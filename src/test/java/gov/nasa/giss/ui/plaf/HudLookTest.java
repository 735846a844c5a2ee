/*
 * Tests the HUD look: the combo box draws colour swatches for colour items, and the spinner's two
 * arrow buttons step the value and sit stacked beside the editor. It also checks that the spinner
 * editor leaves its background unpainted. render and count are package-level helpers, and
 * GissToolbarButtonUITest uses them too.
 */
package gov.nasa.giss.ui.plaf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import gov.nasa.giss.ui.color.ColorInfo;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class HudLookTest {

  /**
   * Sizes the component to its preferred size, lays it out, and paints it into a transparent ARGB
   * image of that size.
   */
  static BufferedImage render(JComponent c) {
    c.setSize(c.getPreferredSize());
    c.doLayout();
    BufferedImage image = new BufferedImage(c.getWidth(), c.getHeight(), BufferedImage.TYPE_INT_ARGB);
    Graphics2D g = image.createGraphics();
    c.paint(g);
    g.dispose();
    return image;
  }

  /**
   * Counts pixels whose RGB equals the colour exactly. Alpha is masked out, so partly transparent
   * pixels count too.
   */
  static int count(BufferedImage image, Color color) {
    int n = 0;
    for (int y = 0; y < image.getHeight(); y++)
      for (int x = 0; x < image.getWidth(); x++)
        if ((image.getRGB(x, y) & 0xFFFFFF) == (color.getRGB() & 0xFFFFFF))
          n++;
    return n;
  }

  /**
   * Returns the first JButton child of the combo, whose text the test reads as the shown item's
   * label.
   */
  private static JButton shownButton(JComboBox<?> combo) {
    for (Component c : combo.getComponents())
      if (c instanceof JButton)
        return (JButton) c;
    return null;
  }

  @Test
  public void comboPaintsColourItemsWithSwatches() throws Exception {
    SwingUtilities.invokeAndWait(() -> {
      ColorInfo ocean = new ColorInfo("Ocean", new Color(0, 0, 200));
      JComboBox<Object> combo = new JComboBox<Object>(new Object[] { new Color(200, 0, 0), ocean, "Plain" });
      combo.setUI(new GissHudComboBoxUI());

      BufferedImage red = render(combo);
      assertTrue(count(red, new Color(200, 0, 0)) > 20);
      // A bare Color item shows a single space as its text, not the colour's description.
      assertEquals(" ", shownButton(combo).getText());

      combo.setSelectedItem(ocean);
      BufferedImage blue = render(combo);
      assertTrue(count(blue, new Color(0, 0, 200)) > 20);
      // After the selection changes, no pixel of the earlier red swatch remains.
      assertEquals(0, count(blue, new Color(200, 0, 0)));
      assertEquals("Ocean", shownButton(combo).getText());

      combo.setSelectedItem("Plain");
      // A plain string item draws no swatch at all.
      assertEquals(0, count(render(combo), new Color(0, 0, 200)));
      assertEquals("Plain", shownButton(combo).getText());
    });
  }

  @Test
  public void spinnerArrowButtonsStepTheValue() throws Exception {
    SwingUtilities.invokeAndWait(() -> {
      JSpinner spinner = new JSpinner(new SpinnerNumberModel(5, 0, 10, 1));
      spinner.setUI(new GissHudSpinnerUI());
      List<GissHudSpinnerButton> buttons = new ArrayList<GissHudSpinnerButton>();
      for (Component c : spinner.getComponents())
        if (c instanceof GissHudSpinnerButton)
          buttons.add((GissHudSpinnerButton) c);
      assertEquals(2, buttons.size());

      // The layout done by render sets the buttons' positions, which the next line needs to tell
      // the up button from the down button.
      render(spinner);
      GissHudSpinnerButton up = buttons.get(0).getY() < buttons.get(1).getY() ? buttons.get(0) : buttons.get(1);
      GissHudSpinnerButton down = (up == buttons.get(0)) ? buttons.get(1) : buttons.get(0);
      up.doClick();
      // One click up takes 5 to 6, and the two clicks down then take it to 4.
      assertEquals(6, spinner.getValue());
      down.doClick();
      down.doClick();
      assertEquals(4, spinner.getValue());
      // the two half-buttons stack without a gap, beside the editor
      assertEquals(up.getY() + up.getHeight(), down.getY());
      assertTrue(up.getX() >= spinner.getEditor().getX() + spinner.getEditor().getWidth());
    });
  }

  @Test
  public void spinnerEditorLetsTheHudShowBehindTheNumber() throws Exception {
    SwingUtilities.invokeAndWait(() -> {
      JSpinner spinner = new JSpinner(new SpinnerNumberModel(5, 0, 10, 1));
      spinner.setUI(new GissHudSpinnerUI());
      // No pixel of the editor shows its own background colour, so what is behind it shows
      // through.
      assertEquals(0, count(render(spinner.getEditor()), spinner.getEditor().getBackground()));
    });
  }
}
