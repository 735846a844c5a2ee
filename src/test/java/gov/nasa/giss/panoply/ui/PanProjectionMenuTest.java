/*
 * Builds a PanProjectionMenu on the Swing event thread and follows it through changes to
 * PanProjectionPrefs. Its items must match the visible global list, refresh must keep a selection
 * that is still visible, a hidden selection must fall back to Equirectangular, and hiding
 * everything must empty the menu. The visibility table is static, so it is reset at the start of
 * the test and in teardown.
 */
package gov.nasa.giss.panoply.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import gov.nasa.giss.panoply.prefs.PanProjectionPrefs;

import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

public class PanProjectionMenuTest {

  @After
  public void tearDown() {
    PanProjectionPrefs.reset();
  }

  private static String[] items(PanProjectionMenu menu) {
    // Items are turned into strings so they can be compared with the name array from
    // PanProjectionPrefs.
    String[] names = new String[menu.getItemCount()];
    for (int i = 0; i < names.length; i++)
      names[i] = menu.getItemAt(i).toString();
    return names;
  }

  @Test
  public void listsVisibleNamesKeepsSelectionAndFallsBack() throws Exception {
    SwingUtilities.invokeAndWait(() -> {
      PanProjectionPrefs.reset();
      PanProjectionMenu menu = new PanProjectionMenu(true, false);
      assertArrayEquals(PanProjectionPrefs.getGlobal(true), items(menu));
      assertEquals("Equirectangular", menu.getSelectedItem());

      // The lookup ignores case, so the lower-case name selects the Hammer Oblique item.
      menu.setSelectedItemByName("hammer oblique");
      assertEquals("Hammer Oblique", menu.getSelectedItem());
      PanProjectionPrefs.setVisible("Robinson", false);
      menu.refresh();
      assertArrayEquals(PanProjectionPrefs.getGlobal(true), items(menu));
      assertEquals("Hammer Oblique", menu.getSelectedItem());

      PanProjectionPrefs.setVisible("Hammer Oblique", false);
      menu.refresh();
      // Hiding the selected projection makes refresh fall back to Equirectangular.
      assertEquals("Equirectangular", menu.getSelectedItem());
      menu.setSelectedItemByName("Mercator");
      assertEquals("Equirectangular", menu.getSelectedItem());

      // with every projection hidden the menu is empty
      PanProjectionPrefs.setVisible(false);
      menu.refresh();
      assertEquals(0, menu.getItemCount());
      assertNull(menu.getSelectedItem());
      // A menu built with the second flag set to true still starts with the regional entry when
      // every global projection is hidden.
      assertEquals("Equirectangular (Regional)", items(new PanProjectionMenu(true, true))[0]);
    });
  }
}
