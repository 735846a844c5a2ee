/*
 * Opens a GRIB-1 parameter table through File > Open GRIB-1 Table…, answers the options dialog
 * that follows, and checks the effect through lookups on a fresh Grib1ParamTables. Pressing "Okay"
 * registers the table for the center, subcenter and version typed in. "Cancel" registers nothing.
 * A file that is not a table brings an error dialog instead of the options dialog. The
 * registration outlives the dialog, since each lookup builds a new Grib1ParamTables.
 */
package gov.nasa.giss.panoply.file;

import static gov.nasa.giss.panoply.PanTestSupport.all;
import static gov.nasa.giss.panoply.PanTestSupport.answerFileChooser;
import static gov.nasa.giss.panoply.PanTestSupport.button;
import static gov.nasa.giss.panoply.PanTestSupport.clickLater;
import static gov.nasa.giss.panoply.PanTestSupport.closeMessageDialog;
import static gov.nasa.giss.panoply.PanTestSupport.onEdt;
import static gov.nasa.giss.panoply.PanTestSupport.waitFor;
import static gov.nasa.giss.panoply.PanTestSupport.waitForDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import gov.nasa.giss.panoply.PanTestSupport;
import gov.nasa.giss.panoply.sources.PanSourcesFrame;

import java.io.File;
import java.nio.file.Files;

import javax.swing.JDialog;
import javax.swing.JTextField;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ucar.nc2.grib.grib1.tables.Grib1ParamTables;

public class PanGribTableOptionsDialogTest {

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  private PanSourcesFrame sframe_;

  @Before
  public void setUp() throws Exception {
    sframe_ = PanTestSupport.showEmptySourcesFrame();
  }

  @After
  public void tearDown() throws Exception {
    PanTestSupport.disposeSourcesFrame();
  }

  /** Chooses File > Open GRIB-1 Table… and answers the file chooser with the file. */
  private void openTable(File f) throws Exception {
    clickLater(onEdt(() -> sframe_.getPanMenuBar().getMenuByName("file-menu").getItemByName("open-grib-table")));
    answerFileChooser("Open GRIB-1 Table", f);
  }

  /** Fills in the options dialog's center, subcenter and version and presses the button. */
  private void answerOptions(String button, int... ids) throws Exception {
    // Waits until the options dialog opened by the chooser is showing.
    JDialog d = waitForDialog("GRIB-1 Table Options");
    onEdt(() -> {
      int i = 0;
      // The text fields take ids in the order all returns them: center, subcenter, version. Fewer
      // ids than fields would throw ArrayIndexOutOfBoundsException.
      for (JTextField f : all(d.getContentPane(), JTextField.class))
        f.setText(Integer.toString(ids[i++]));
      button(d.getContentPane(), button).doClick();
      return null;
    });
    // Registration is checked only after the dialog has closed.
    waitFor("the options dialog to close", () -> !d.isShowing());
  }

  private static String paramDescription(int center, int subcenter, int version, int param) {
    // A new Grib1ParamTables is built for every lookup, so it reports whatever is registered at
    // that moment.
    return new Grib1ParamTables().getParameter(center, subcenter, version, param).getDescription();
  }

  @Test
  public void registersTheTableForTheCenterSubcenterAndVersionGivenAndNothingOnCancel() throws Exception {
    // An NCEP-style ".tab" table: a header line, then number:name:description [unit]
    File table = tmp.newFile("local.tab");
    Files.write(table.toPath(), "-1:250:-1:2\n11:TESTT:Test temperature [K]\n".getBytes());
    openTable(table);
    // The version is given as -1, and the next two asserts show the table then answers for both
    // version 3 and version 128.
    answerOptions("Okay", 250, 7, -1);
    assertEquals("Test temperature", paramDescription(250, 7, 3, 11));
    assertEquals("Test temperature", paramDescription(250, 7, 128, 11));
    // another subcenter keeps the standard table
    assertEquals("Temperature", paramDescription(250, 8, 3, 11));

    openTable(table);
    answerOptions("Cancel", 251, -1, -1);
    // Cancel leaves center 251 with its standard table, even though the same file was chosen.
    assertEquals("Temperature", paramDescription(251, 7, 3, 11));

    File notes = tmp.newFile("notes.txt");
    Files.write(notes.toPath(), "11 TESTT\n".getBytes());
    openTable(notes);
    // The error message carries the full path of the file, not just its name.
    assertTrue(closeMessageDialog("Could Not Open GRIB-1 Table").contains(notes.getPath()));
  }
}
