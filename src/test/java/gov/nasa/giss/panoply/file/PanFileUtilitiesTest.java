/*
 * Drives the sources frame's File menu and PanFileUtilities to open a local dataset, a remote
 * dataset and a remote catalog, then checks what the frame selects and shows. Each test starts
 * from an empty sources frame made in setUp; remote tests also start a StubFileServer over the
 * temporary folder, and tearDown stops it. Menu items are pressed with clickLater so the calling
 * thread stays free to answer the dialog the item opens. Loading finishes later, so each test
 * polls with waitFor before reading state. All reads of Swing state go through onEdt.
 */
package gov.nasa.giss.panoply.file;

import static gov.nasa.giss.panoply.PanTestSupport.answerFileChooser;
import static gov.nasa.giss.panoply.PanTestSupport.answerInputDialog;
import static gov.nasa.giss.panoply.PanTestSupport.clickLater;
import static gov.nasa.giss.panoply.PanTestSupport.closeMessageDialog;
import static gov.nasa.giss.panoply.PanTestSupport.datasetCount;
import static gov.nasa.giss.panoply.PanTestSupport.find;
import static gov.nasa.giss.panoply.PanTestSupport.onEdt;
import static gov.nasa.giss.panoply.PanTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import gov.nasa.giss.data.nc.NcCatalog;
import gov.nasa.giss.data.nc.NcDataset;
import gov.nasa.giss.data.nc.NcTestFiles;
import gov.nasa.giss.panoply.PanTestSupport;
import gov.nasa.giss.panoply.sources.PanSourcesFrame;
import gov.nasa.giss.panoply.sources.PanSourcesFrame.Subpanel;
import gov.nasa.giss.ui.treetable.TreeTable;
import gov.nasa.giss.ui.treetable.TreeTableNode;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JEditorPane;
import javax.swing.JMenuItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import stubs.StubFileServer;

public class PanFileUtilitiesTest {

  /**
   * Gives each test its own directory for the generated netCDF, catalog and junk files; JUnit
   * deletes it after the test.
   */
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  private PanSourcesFrame sframe_;
  /**
   * Set only by tests that need HTTP; it stays null otherwise, which is why tearDown checks before
   * stopping it.
   */
  private StubFileServer server_;

  @Before
  public void setUp() throws Exception {
    sframe_ = PanTestSupport.showEmptySourcesFrame();
  }

  @After
  public void tearDown() throws Exception {
    PanTestSupport.disposeSourcesFrame();
    if (server_ != null)
      server_.stop();
  }

  private JMenuItem fileItem(String name) throws Exception {
    // Runs on the event thread and finds the item by its internal name inside the menu named
    // "file-menu".
    return onEdt(() -> sframe_.getPanMenuBar().getMenuByName("file-menu").getItemByName(name));
  }

  private Component subpanel(Subpanel s) {
    return (Component) sframe_.getSubpanel(s);
  }

  /** The tree table of a tab. */
  private TreeTable treeTable(Subpanel s) {
    // Searches the tab's component tree for its TreeTable.
    return find((java.awt.Container) subpanel(s), TreeTable.class);
  }

  @Test
  public void opensALocalFileFromFileOpenAndShowsTheSelectedNodesDetails() throws Exception {
    File f = new File(NcTestFiles.regular(tmp.getRoot()));
    // The press is queued rather than awaited, so this thread can go on to answer the file chooser
    // titled "Open Dataset" that the item shows.
    clickLater(fileItem("open"));
    answerFileChooser("Open Dataset", f);
    // The dataset is added after the chooser closes, so the test polls until exactly one is listed
    // before touching the frame.
    waitFor("the dataset", () -> datasetCount(sframe_) == 1);

    JEditorPane info = find((java.awt.Container) subpanel(Subpanel.DATASETS), JEditorPane.class);
    onEdt(() -> {
      // A newly opened dataset becomes the frame's selected node, and its location is the file
      // path.
      NcDataset ncd = (NcDataset) sframe_.getSelectedNode();
      assertEquals(f.getPath(), ncd.getLocation());
      assertTrue(info.getText().startsWith("netcdf "));
      // tas stays null if the dataset has no such child; the assertion after selecting it would
      // then fail.
      TreeTableNode tas = null;
      for (TreeTableNode n : ncd.getChildren())
        if (n.getName().equals("tas"))
          tas = n;
      treeTable(Subpanel.DATASETS).setSelectedNode(tas);
      // Selecting a variable narrows the info pane to that variable: its declaration with
      // dimension sizes appears, but another variable's (lat) does not.
      assertTrue(info.getText(), info.getText().contains("float tas(time=2, lev=3, lat=4, lon=8)"));
      assertFalse(info.getText().contains("float lat(lat=4)"));
      assertTrue(info.isShowing());

      // toggle the info pane off and on again
      sframe_.getAction("toggle-info").actionPerformed(null);
      assertFalse(info.isShowing());
      sframe_.getAction("toggle-info").actionPerformed(null);
      // The frame is laid out again before the pane is expected to show once more.
      sframe_.validate();
      assertTrue(info.isShowing());
      return null;
    });
  }

  @Test
  public void opensARemoteDatasetByUrl() throws Exception {
    NcTestFiles.regular(tmp.getRoot());
    // The server serves files from the temporary folder, and url turns a file name into its
    // address on the server.
    server_ = new StubFileServer(tmp.getRoot(), 0, null, null, null);
    clickLater(fileItem("open-remote-dataset"));
    answerInputDialog("Open Remote Dataset", server_.url("regular.nc"));
    waitFor("the remote dataset", () -> datasetCount(sframe_) == 1);
    onEdt(() -> {
      NcDataset ncd = (NcDataset) sframe_.getSelectedNode();
      // A remote dataset keeps the URL as its location, not a local path.
      assertEquals(server_.url("regular.nc"), ncd.getLocation());
      // the data are read through the server
      assertEquals(1037f, ncd.getNjVariable("tas").read("0,1,3,7").getFloat(0), 0f);
      return null;
    });
  }

  @Test
  public void opensACatalogByUrlAndADoubleClickedDatasetOfIt() throws Exception {
    NcTestFiles.catalog(tmp.getRoot());
    server_ = new StubFileServer(tmp.getRoot(), 0, null, null, null);
    clickLater(fileItem("open-remote-catalog"));
    answerInputDialog("Open Remote Catalog", server_.url("catalog.xml"));
    // The catalog loads asynchronously; once an NcCatalog is the selected node, loading is done.
    waitFor("the Catalogs tab with the catalog",
      () -> sframe_.getSelectedNode() instanceof NcCatalog);

    onEdt(() -> {
      NcCatalog catalog = (NcCatalog) sframe_.getSelectedNode();
      assertEquals("Test Catalog", catalog.getName());
      // The dataset is the first child of the catalog's first child.
      TreeTableNode regular = catalog.getChildAt(0).getChildren()[0];
      assertEquals("Regular lon-lat", regular.getName());
      TreeTable tt = treeTable(Subpanel.CATALOGS);
      // Making the node visible gives it a table row, so getRowForNode and getCellRect can locate
      // it for the click.
      tt.makeNodeVisible(regular);
      tt.setSelectedNode(regular);
      assertTrue(sframe_.getAction("open-catalog-data").isEnabled());
      Rectangle r = tt.getCellRect(tt.getRowForNode(regular), 0, true);
      // A MOUSE_CLICKED event with a click count of 2 stands in for a double-click, placed 20
      // pixels right and 2 pixels down inside the node's first cell.
      tt.dispatchEvent(new MouseEvent(tt, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(),
        InputEvent.BUTTON1_DOWN_MASK, r.x + 20, r.y + 2, 2, false, MouseEvent.BUTTON1));
      return null;
    });
    // The double-click opens the dataset asynchronously, like the menu items do.
    waitFor("the catalog's dataset", () -> datasetCount(sframe_) == 1);
    onEdt(() -> {
      // Opening a dataset from a catalog brings the Datasets tab forward and selects the dataset
      // by its server URL.
      assertTrue(subpanel(Subpanel.DATASETS).isShowing());
      assertEquals(server_.url("regular.nc"), ((NcDataset) sframe_.getSelectedNode()).getLocation());
      return null;
    });
  }

  @Test
  public void tellsTheUserWhatCouldNotBeOpened() throws Exception {
    // The file has a .nc name but its content is plain text, so opening it must fail.
    File notNc = tmp.newFile("notes.nc");
    Files.write(notNc.toPath(), "not netCDF".getBytes());
    onEdt(() -> {
      PanFileUtilities.openLocalDataset(sframe_, notNc.toURI());
      return null;
    });
    // closeMessageDialog returns the dialog's text, which must name the file that failed.
    assertTrue(closeMessageDialog("Could Not Open Dataset").contains("notes.nc"));

    onEdt(() -> {
      // This file is never created, so it tests a missing file rather than an unreadable one.
      PanFileUtilities.openLocalDataset(sframe_, new File(tmp.getRoot(), "gone.nc").toURI());
      return null;
    });
    assertTrue(closeMessageDialog("Could Not Open Dataset").contains("gone.nc"));

    server_ = new StubFileServer(tmp.getRoot(), 0, null, null, null);
    clickLater(fileItem("open-remote-catalog"));
    // Nothing exists under "nothing/", so the server cannot supply this catalog.
    answerInputDialog("Open Remote Catalog", server_.url("nothing/catalog.xml"));
    closeMessageDialog("Could Not Open Catalog");
    onEdt(() -> {
      // A failed catalog leaves the frame empty and with no selection.
      assertEquals(0, datasetCount(sframe_));
      assertEquals(null, sframe_.getSelectedNode());
      return null;
    });
  }
}
