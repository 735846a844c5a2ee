package gov.nasa.giss.panoply.prefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

import org.junit.After;
import org.junit.Test;

public class PanProjectionPrefsTest {

  private static final String REGIONAL = "Equirectangular (Regional)";

  @After
  public void tearDown() {
    PanProjectionPrefs.reset();
  }

  @Test
  public void hidesAndShowsNamesAndKeepsParameterStrings() {
    PanProjectionPrefs.reset();
    List<String> global = Arrays.asList(PanProjectionPrefs.getGlobal(true));
    assertTrue(global.contains("Mollweide"));
    assertFalse(global.contains(REGIONAL));

    PanProjectionPrefs.setVisible("mollweide", false);
    assertFalse(PanProjectionPrefs.isVisible("Mollweide"));
    assertFalse(Arrays.asList(PanProjectionPrefs.getGlobal(true)).contains("Mollweide"));
    assertTrue(Arrays.asList(PanProjectionPrefs.getGlobal(false)).contains("Mollweide"));
    PanProjectionPrefs.setVisible("Mollweide", "true");
    assertTrue(PanProjectionPrefs.isVisible("Mollweide"));

    // the equirectangular ones cannot be hidden by name, and the regional one is always offered
    PanProjectionPrefs.setVisible("Equirectangular", false);
    assertTrue(PanProjectionPrefs.isVisible("Equirectangular"));
    PanProjectionPrefs.setVisible(false);
    assertEquals(0, PanProjectionPrefs.getGlobal(true).length);
    assertEquals(Arrays.asList(REGIONAL), Arrays.asList(PanProjectionPrefs.getAll(true)));

    PanProjectionPrefs.setParam("Hammer Oblique", 0, "45");
    assertEquals("45", PanProjectionPrefs.getParam("hammer oblique", 0));
    assertNull(PanProjectionPrefs.getParam("Hammer Oblique", 1));
    // Hammer Oblique has two parameters
    PanProjectionPrefs.setParam("Hammer Oblique", 2, "x");
    assertNull(PanProjectionPrefs.getParam("Hammer Oblique", 2));

    PanProjectionPrefs.reset();
    assertNull(PanProjectionPrefs.getParam("Hammer Oblique", 0));
    assertTrue(PanProjectionPrefs.isVisible("Mollweide"));
  }

  @Test
  public void tableSelectsOneRowAtATime() throws Exception {
    SwingUtilities.invokeAndWait(() -> {
      DefaultTableModel model = new DefaultTableModel(new Object[][] { { "Mollweide", true },
          { "Robinson", false }, { "Sinusoidal", true } }, new Object[] { "Projection", "Visible" });
      PanProjectionsTable table = new PanProjectionsTable(model);
      assertEquals(ListSelectionModel.SINGLE_SELECTION, table.getSelectionModel().getSelectionMode());
      table.setRowSelectionInterval(0, 2);
      assertEquals(1, table.getSelectedRowCount());
      assertFalse(table.getTableHeader().getReorderingAllowed());
      assertTrue(table.getColumnModel().getColumn(0).getPreferredWidth() > 20);
      model.setValueAt("Mayr", 1, 0);
      assertEquals("Mayr", table.getValueAt(1, 0));
    });
  }
}
