/*
 * Exports CDL from the Sources window three times: the whole selected dataset, one selected
 * variable, and a path inside a folder that does not exist, which must bring up the error dialog.
 * Each export goes through File > Export CDL and the file chooser, and the file chooser is
 * answered by the helpers. The test polls the output file, since the text is written after the
 * chooser closes. The shared Sources window is emptied before and after each test.
 */
package gov.nasa.giss.panoply.action;

import static gov.nasa.giss.panoply.PanTestSupport.answerFileChooser;
import static gov.nasa.giss.panoply.PanTestSupport.clickLater;
import static gov.nasa.giss.panoply.PanTestSupport.closeMessageDialog;
import static gov.nasa.giss.panoply.PanTestSupport.datasetCount;
import static gov.nasa.giss.panoply.PanTestSupport.find;
import static gov.nasa.giss.panoply.PanTestSupport.onEdt;
import static gov.nasa.giss.panoply.PanTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import gov.nasa.giss.data.nc.NcDataset;
import gov.nasa.giss.data.nc.NcTestFiles;
import gov.nasa.giss.panoply.PanTestSupport;
import gov.nasa.giss.panoply.file.PanFileUtilities;
import gov.nasa.giss.panoply.sources.PanSourcesFrame;
import gov.nasa.giss.ui.treetable.TreeTable;
import gov.nasa.giss.ui.treetable.TreeTableNode;

import java.awt.Container;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JMenuItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PanExportCdlTaskTest {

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

  /** Chooses File > Export CDL… and answers the file chooser with the file. */
  private void exportTo(File f) throws Exception {
    JMenuItem item = onEdt(() -> sframe_.getPanMenuBar().getMenuByName("file-menu").getItemByName("export-cdl"));
    // The item is enabled only while something exportable is selected. A disabled item would let
    // the click do nothing, and the chooser wait would then time out.
    assertTrue(onEdt(item::isEnabled));
    // Clicked later because the file chooser it opens is modal.
    clickLater(item);
    answerFileChooser("Export CDL", f);
  }

  /**
   * Returns "" when the file is missing or unreadable, so the polling conditions can call this
   * before the file exists.
   */
  private static String text(File f) {
    try {
      return new String(Files.readAllBytes(f.toPath()), "UTF-8");
    } catch (java.io.IOException exc) {
      return "";
    }
  }

  @Test
  public void exportsTheSelectedDatasetOrVariableAndTellsWhatCouldNotBeWritten() throws Exception {
    File nc = new File(NcTestFiles.regular(tmp.getRoot()));
    onEdt(() -> {
      PanFileUtilities.openLocalDataset(sframe_, nc.toURI());
      return null;
    });
    waitFor("the dataset", () -> datasetCount(sframe_) == 1);

    File dsCdl = new File(tmp.getRoot(), "regular.cdl");
    exportTo(dsCdl);
    // Waits for the closing brace, not just for the file to exist, so the text is not read while
    // it is only partly written.
    waitFor("the dataset's CDL", () -> text(dsCdl).trim().endsWith("}"));
    String cdl = text(dsCdl);
    assertTrue(cdl, cdl.startsWith("netcdf "));
    assertTrue(cdl, cdl.contains("float tas(time=2, lev=3, lat=4, lon=8);"));

    onEdt(() -> {
      NcDataset ncd = (NcDataset) sframe_.getSelectedNode();
      // Finds tas among the dataset's children and selects it in the datasets tree. The assertion
      // that follows confirms the selection.
      for (TreeTableNode n : ncd.getChildren())
        if (n.getName().equals("tas"))
          find((Container) sframe_.getSubpanel(PanSourcesFrame.Subpanel.DATASETS), TreeTable.class).setSelectedNode(n);
      assertEquals("tas", sframe_.getSelectedNode().getName());
      return null;
    });
    File varCdl = new File(tmp.getRoot(), "tas.cdl");
    exportTo(varCdl);
    // Waits for content from the data section, because the declaration line alone can appear
    // before the rest has been written.
    waitFor("the variable's CDL", () -> text(varCdl).contains("1037"));
    String vtext = text(varCdl);
    assertTrue(vtext, vtext.startsWith("float tas(time=2, lev=3, lat=4, lon=8);"));
    // A variable export starts at the variable's declaration and has no netcdf header.
    assertFalse(vtext, vtext.contains("netcdf "));

    // The folder "missing" is never created, so writing this file must fail.
    File nowhere = new File(tmp.getRoot(), "missing/tas.cdl");
    exportTo(nowhere);
    // Waits for the error dialog and disposes it, so no modal dialog is left open for tearDown.
    String msg = closeMessageDialog("Output Error");
    assertTrue(msg, msg.startsWith("There was an error writing the CDL text file:"));
    assertTrue(msg, msg.contains(nowhere.getPath()));
  }
}
