/*
 * Checks the Sources window, built empty for each test and disposed after it. The Sources menu's
 * show items and the tab pane must stay in step in both directions. The remove-one and remove-all
 * actions must act on the dataset tree and switch themselves on and off according to the selection
 * and the number of datasets. Dataset files are written into temporary folders, opened through
 * PanFileUtilities, and awaited before the tree is inspected, with all Swing work run on the event
 * thread through onEdt.
 */
package gov.nasa.giss.panoply.sources;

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
import gov.nasa.giss.ui.menu.GissMenu;
import gov.nasa.giss.ui.treetable.TreeTable;

import java.io.File;

import javax.swing.JMenuItem;
import javax.swing.JTabbedPane;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PanSourcesFrameTest {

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

  @Test
  public void sourcesMenuItemsAndTabsFollowEachOther() throws Exception {
    onEdt(() -> {
      GissMenu menu = sframe_.getPanMenuBar().getMenuByName("sources-menu");
      JTabbedPane tabs = find(sframe_.getContentPane(), JTabbedPane.class);
      // Names are in tab order, with 0 for datasets, 1 for catalogs and 2 for bookmarks, so a tab
      // index is also an index into this array.
      String[] items = { "show-datasets", "show-catalogs", "show-bookmarks" };
      assertTrue(menu.getItemByName("show-datasets").isSelected());

      tabs.setSelectedIndex(2);
      assertTrue(menu.getItemByName("show-bookmarks").isSelected());
      tabs.setSelectedIndex(1);
      assertTrue(menu.getItemByName("show-catalogs").isSelected());

      // Starting from tab 1, the order 2, 0, 1 makes every click move away from the tab left by
      // the previous one, and the inner loop checks that only the clicked item stays selected.
      for (int i : new int[] { 2, 0, 1 }) {
        JMenuItem item = menu.getItemByName(items[i]);
        item.doClick();
        assertEquals(i, tabs.getSelectedIndex());
        for (String other : items)
          assertEquals(other.equals(items[i]), menu.getItemByName(other).isSelected());
      }
      return null;
    });
  }

  @Test
  public void removesTheSelectedSourceAndAllSources() throws Exception {
    // Separate folders a and b let the test tell the two datasets apart by their location.
    File a = new File(NcTestFiles.regular(tmp.newFolder("a")));
    File b = new File(NcTestFiles.regular(tmp.newFolder("b")));
    onEdt(() -> {
      PanFileUtilities.openLocalDataset(sframe_, a.toURI());
      PanFileUtilities.openLocalDataset(sframe_, b.toURI());
      return null;
    });
    // The opens are awaited outside onEdt, with waitFor polling until both datasets are listed
    // before the tree is read.
    waitFor("two datasets", () -> datasetCount(sframe_) == 2);

    onEdt(() -> {
      TreeTable tt = find(sframe_.getContentPane(), TreeTable.class);
      PanDatasetsPanel datasets = (PanDatasetsPanel) sframe_.getSubpanel(PanSourcesFrame.Subpanel.DATASETS);
      // Row 0 holds the dataset from folder a, since after it is removed row 0 holds the one from
      // b.
      NcDataset first = (NcDataset) tt.getNodeForRow(0);
      tt.setSelectedNode(first);
      // variables cannot be removed: the action is off
      tt.setSelectedNode(first.getChildAt(0));
      assertFalse(sframe_.getAction("remove-one").isEnabled());
      tt.setSelectedNode(first);
      assertTrue(sframe_.getAction("remove-one").isEnabled());

      sframe_.getAction("remove-one").actionPerformed(null);
      assertEquals(1, datasets.getDatasetCount());
      // Removing the selected dataset leaves the b dataset at row 0.
      assertTrue(((NcDataset) tt.getNodeForRow(0)).getLocation().contains("/b/"));

      assertTrue(sframe_.getAction("remove-all").isEnabled());
      sframe_.getAction("remove-all").actionPerformed(null);
      assertEquals(0, datasets.getDatasetCount());
      // With no datasets left, remove-all switches itself off.
      assertFalse(sframe_.getAction("remove-all").isEnabled());
      return null;
    });
  }
}
