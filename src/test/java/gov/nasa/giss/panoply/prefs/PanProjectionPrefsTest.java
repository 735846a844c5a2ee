/*
 * Exercises the static visibility table in PanProjectionPrefs: hiding and showing projections by
 * name, the lists of global and all projections, and the Equirectangular entries that hiding by
 * name does not touch. The table is shared static state, so it is reset at the start of the test
 * and again in teardown.
 */
package gov.nasa.giss.panoply.prefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;

public class PanProjectionPrefsTest {

  private static final String REGIONAL = "Equirectangular (Regional)";

  @After
  public void tearDown() {
    PanProjectionPrefs.reset();
  }

  @Test
  public void hidesAndShowsProjectionsByName() {
    PanProjectionPrefs.reset();
    // getGlobal(true) lists only visible global projections, and the regional entry never appears
    // in it.
    List<String> global = Arrays.asList(PanProjectionPrefs.getGlobal(true));
    assertTrue(global.contains("Mollweide"));
    assertFalse(global.contains(REGIONAL));

    // Names match without regard to case, and setVisible accepts the flag either as a boolean or
    // as a string.
    PanProjectionPrefs.setVisible("mollweide", false);
    assertFalse(PanProjectionPrefs.isVisible("Mollweide"));
    assertFalse(Arrays.asList(PanProjectionPrefs.getGlobal(true)).contains("Mollweide"));
    // getGlobal(false) still lists hidden projections.
    assertTrue(Arrays.asList(PanProjectionPrefs.getGlobal(false)).contains("Mollweide"));
    PanProjectionPrefs.setVisible("Mollweide", "true");
    assertTrue(PanProjectionPrefs.isVisible("Mollweide"));

    // the equirectangular ones cannot be hidden by name, and the regional one is always offered
    PanProjectionPrefs.setVisible("Equirectangular", false);
    assertTrue(PanProjectionPrefs.isVisible("Equirectangular"));
    PanProjectionPrefs.setVisible(false);
    // Hiding everything at once does empty the global list, so Equirectangular is protected only
    // from hiding by name.
    assertEquals(0, PanProjectionPrefs.getGlobal(true).length);
    assertEquals(Arrays.asList(REGIONAL), Arrays.asList(PanProjectionPrefs.getAll(true)));
  }
}
