/*
 * Tests the Bookmarks tab of the Sources window against the shared bookmarks list and its History
 * node. Setup empties the Sources window and removes every bookmark, folder and history entry
 * through the panel, leaving History as the only child of the root. Teardown clears them again and
 * stops the stub server. The tests add bookmarks from open sources, create and rename folders,
 * drag nodes by passing hand-made drop events to the panel, and open bookmarks by double-click and
 * from the Bookmarks menu. They also check today's history and reload the saved file into fresh
 * lists.
 */
package gov.nasa.giss.panoply.bookmarks;

import static gov.nasa.giss.panoply.PanTestSupport.answerInputDialog;
import static gov.nasa.giss.panoply.PanTestSupport.clickLater;
import static gov.nasa.giss.panoply.PanTestSupport.datasetCount;
import static gov.nasa.giss.panoply.PanTestSupport.find;
import static gov.nasa.giss.panoply.PanTestSupport.onEdt;
import static gov.nasa.giss.panoply.PanTestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import gov.nasa.giss.data.nc.NcCatalog;
import gov.nasa.giss.data.nc.NcDataset;
import gov.nasa.giss.data.nc.NcTestFiles;
import gov.nasa.giss.panoply.PanTestSupport;
import gov.nasa.giss.panoply.file.PanFileUtilities;
import gov.nasa.giss.panoply.sources.PanSourcesFrame;
import gov.nasa.giss.panoply.sources.PanSourcesFrame.Subpanel;
import gov.nasa.giss.ui.treetable.TreeTable;
import gov.nasa.giss.ui.treetable.TreeTableNode;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JMenuItem;
import javax.swing.JTextField;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import stubs.StubFileServer;

public class PanBookmarksTreeTablePanelTest {

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  private PanSourcesFrame sframe_;
  private PanBookmarksTreeTablePanel panel_;
  private TreeTable tt_;
  private StubFileServer server_;
  /**
   * Both are shared instances that outlive a single test, which is why setUp and tearDown clear
   * them.
   */
  private final PanBookmarksList root_ = PanBookmarksList.getSharedInstance();
  private final PanHistoryList history_ = PanHistoryList.getSharedInstance();

  @Before
  public void setUp() throws Exception {
    sframe_ = PanTestSupport.showEmptySourcesFrame();
    panel_ = (PanBookmarksTreeTablePanel) sframe_.getSubpanel(Subpanel.BOOKMARKS);
    tt_ = find(panel_, TreeTable.class);
    clearBookmarks();
  }

  @After
  public void tearDown() throws Exception {
    clearBookmarks();
    PanTestSupport.disposeSourcesFrame();
    if (server_ != null)
      server_.stop();
  }

  /** Leaves the History, empty, as the only node. */
  private void clearBookmarks() throws Exception {
    onEdt(() -> {
      // Root children other than History are removed first, then History's day folders, so History
      // itself always stays.
      for (TreeTableNode n : root_.getChildren())
        if (n != history_)
          panel_.removeNode(n);
      for (TreeTableNode n : history_.getChildren())
        panel_.removeNode(n);
      return null;
    });
  }

  private static URI uri(TreeTableNode n) {
    // The cast fails for a node whose object is not a URI.
    return (URI) n.getObject();
  }

  /** Drops the node on the row, the fraction of its height down; "done", "failed" or "rejected". */
  private String drop(PanBookmarksNode node, int row, double fraction) {
    // The drop point is 40 pixels into the row's first cell and the given fraction of the row's
    // height down. For a 20-pixel row at y 100, fraction 0.9 gives y 118. The tests use 0.5 to
    // drop onto a node, 0.1 to drop before it and 0.9 to drop after it.
    Rectangle r = tt_.getCellRect(row, 0, true);
    // Stays "rejected" unless the panel calls dropComplete on the event.
    String[] result = { "rejected" };
    panel_.drop(new DropTargetDropEvent(tt_.getDropTarget().getDropTargetContext(),
        new Point(r.x + 40, r.y + (int) (r.height * fraction)), DnDConstants.ACTION_COPY,
        DnDConstants.ACTION_COPY) {
      // Hands the node straight to the panel as the transferable, since no real drag stands behind
      // this event.
      @Override
      public Transferable getTransferable() {
        return new PanBookmarksNodeSelection(node);
      }

      // Accepting is a no-op here; only the result reported to dropComplete is recorded.
      @Override
      public void acceptDrop(int action) {
      }

      @Override
      public void dropComplete(boolean success) {
        result[0] = success ? "done" : "failed";
      }
    });
    return result[0];
  }

  @Test
  public void bookmarksSourcesAndOrganisesThem() throws Exception {
    NcTestFiles.catalog(tmp.getRoot());
    File nc = new File(tmp.getRoot(), "regular.nc");
    server_ = new StubFileServer(tmp.getRoot(), 0, null, null, null);
    onEdt(() -> {
      PanFileUtilities.openLocalDataset(sframe_, nc.toURI());
      return null;
    });
    waitFor("the dataset", () -> datasetCount(sframe_) == 1);
    onEdt(() -> {
      assertTrue(sframe_.getAction("add-bookmark").isEnabled());
      sframe_.getAction("add-bookmark").actionPerformed(null);
      PanFileUtilities.openRemoteCatalog(sframe_, new URI(server_.url("catalog.xml")));
      return null;
    });
    waitFor("the catalog selected", () -> sframe_.getSelectedNode() instanceof NcCatalog);
    onEdt(() -> {
      sframe_.getAction("add-bookmark").actionPerformed(null);
      assertTrue(((Component) panel_).isShowing());
      return null;
    });
    // History stays at index 0, so the two new bookmarks sit at 1 and 2, in the order they were
    // added.
    PanBookmark local = (PanBookmark) root_.getChildAt(1);
    PanBookmark catalog = (PanBookmark) root_.getChildAt(2);
    assertEquals(PanBookmarkType.LOCAL_DATASET, local.getAccessType());
    assertEquals(nc.toURI(), uri(local));
    assertEquals(PanBookmarkType.CATALOG, catalog.getAccessType());
    assertEquals(server_.url("catalog.xml"), uri(catalog).toString());
    waitFor("the catalog bookmark selected", () -> panel_.getSelectedNode() == catalog);

    // Clicked later because the folder-name input dialog is modal.
    clickLater(sframe_.getPanMenuBar().getMenuByName("bookmarks-menu").getItemByName("add-bookmark-folder"));
    answerInputDialog("New Bookmarks Folder", "Data");
    // Four children: History, the two bookmarks, and the new folder.
    waitFor("the folder", () -> root_.getChildCount() == 4);
    PanBookmarksFolder folder = (PanBookmarksFolder) root_.getChildAt(3);
    assertEquals("Data", folder.getName());

    onEdt(() -> {
      // rename by editing the name cell
      int row = tt_.getRowForNode(local);
      assertTrue(tt_.editCellAt(row, 0));
      ((JTextField) tt_.getEditorComponent()).setText("My data");
      // stopCellEditing commits the typed text as the bookmark's name.
      tt_.getCellEditor().stopCellEditing();
      assertEquals("My data", local.getName());

      // drag: onto a folder, before the History, after a bookmark
      assertEquals("done", drop(local, tt_.getRowForNode(folder), 0.5));
      assertEquals(folder, local.getParent());
      // A drop near the top of History's row places the catalog before History.
      assertEquals("done", drop(catalog, tt_.getRowForNode(history_), 0.1));
      // A drop near the bottom of the catalog's row places the folder after it. The root order
      // becomes catalog, folder, History.
      assertEquals("done", drop(folder, tt_.getRowForNode(catalog), 0.9));
      assertArrayEquals(new Object[] { catalog, folder, history_ }, root_.getChildren());

      // not into itself or its own content
      tt_.expandNode(folder);
      assertEquals("rejected", drop(folder, tt_.getRowForNode(folder), 0.5));
      // Dropping after local would put the folder inside its own content, so the drop is refused.
      assertEquals("rejected", drop(folder, tt_.getRowForNode(local), 0.9));
      // a day folder holds only bookmarks: the refused folder stays where it was
      tt_.expandNode(history_);
      // The day folder comes from the dataset and catalog opened above. The panel completes this
      // drop with failure, and the tree is left unchanged.
      assertEquals("failed", drop(folder, tt_.getRowForNode(history_.getChildAt(0)), 0.5));
      assertArrayEquals(new Object[] { catalog, folder, history_ }, root_.getChildren());
      assertEquals(folder, local.getParent());

      tt_.setSelectedNode(catalog);
      sframe_.getAction("remove-one").actionPerformed(null);
      assertArrayEquals(new Object[] { folder, history_ }, root_.getChildren());
      String msg = null;
      try {
        // The tree's root is the bookmarks list itself, which is neither a bookmark nor a folder.
        panel_.removeNode(tt_.getTreeTableModel().getRoot());
      } catch (IllegalArgumentException exc) {
        msg = exc.getMessage();
      }
      assertEquals("Can only remove a bookmark or folder", msg);
      return null;
    });
  }

  @Test
  public void opensBookmarksInTheirTabsAndRecordsTodaysHistoryOncePerAddress() throws Exception {
    NcTestFiles.catalog(tmp.getRoot());
    File nc = new File(tmp.getRoot(), "regular.nc");
    server_ = new StubFileServer(tmp.getRoot(), 0, null, null, null);
    String remote = server_.url("palette.nc");
    PanBookmark local = new PanBookmark(PanBookmarkType.LOCAL_DATASET, nc, null);
    onEdt(() -> {
      panel_.addNode(local);
      panel_.addNode(new PanBookmark(PanBookmarkType.REMOTE_DATASET, new URI(remote), "Palette"));
      panel_.addNode(new PanBookmark(PanBookmarkType.CATALOG, new URI(server_.url("catalog.xml")), null));
      sframe_.showSubpanel(Subpanel.BOOKMARKS);
      return null;
    });
    waitFor("the local bookmark shown", () -> tt_.getRowForNode(local) >= 0);
    onEdt(() -> {
      Rectangle r = tt_.getCellRect(tt_.getRowForNode(local), 0, true);
      // A single MOUSE_CLICKED with click count 2 acts as a double click, 40 pixels into the name
      // cell and 2 pixels below its top.
      tt_.dispatchEvent(new MouseEvent(tt_, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(),
          InputEvent.BUTTON1_DOWN_MASK, r.x + 40, r.y + 2, 2, false, MouseEvent.BUTTON1));
      return null;
    });
    waitFor("the local dataset", () -> datasetCount(sframe_) == 1);

    List<JMenuItem> items = new ArrayList<>();
    onEdt(() -> {
      gov.nasa.giss.ui.menu.GissMenu menu = sframe_.getPanMenuBar().getMenuByName("bookmarks-menu");
      // Refreshed before its items are read, so they reflect the bookmarks just added. The text
      // filter keeps only the remote dataset and catalog items.
      menu.refresh();
      for (Component c : menu.getMenuComponents())
        if (c instanceof JMenuItem && ((JMenuItem) c).getText().matches("(Remote Dataset|Catalog): .*"))
          items.add((JMenuItem) c);
      return null;
    });
    assertEquals(2, items.size());
    onEdt(() -> {
      // Item 0 is expected to be the remote dataset, because its bookmark was added before the
      // catalog's.
      items.get(0).doClick();
      return null;
    });
    waitFor("the remote dataset", () -> datasetCount(sframe_) == 2);
    onEdt(() -> {
      assertTrue(((Component) sframe_.getSubpanel(Subpanel.DATASETS)).isShowing());
      assertEquals(remote, ((NcDataset) sframe_.getSelectedNode()).getLocation());
      items.get(1).doClick();
      return null;
    });
    waitFor("the catalog", () -> sframe_.getSelectedNode() instanceof NcCatalog);
    onEdt(() -> {
      assertTrue(((Component) sframe_.getSubpanel(Subpanel.CATALOGS)).isShowing());
      assertEquals("Test Catalog", sframe_.getSelectedNode().getName());
      // the local dataset again: still once in the history
      PanFileUtilities.openLocalDataset(sframe_, nc.toURI());
      return null;
    });
    // Three entries means the second opening of the local dataset did not add a fourth. Its entry
    // now comes last, after the remote dataset and the catalog.
    waitFor("the history of the second opening", () -> history_.getChildAt(0).getChildCount() == 3
        && uri(history_.getChildAt(0).getChildAt(2)).equals(nc.toURI()));
    onEdt(() -> {
      PanHistoryFolder today = (PanHistoryFolder) history_.getChildAt(0);
      assertEquals(1, history_.getChildCount());
      assertEquals("Earlier Today", today.getName());
      assertEquals(remote, uri(today.getChildAt(0)).toString());
      assertEquals(server_.url("catalog.xml"), uri(today.getChildAt(1)).toString());
      tt_.expandNode(history_);
      assertTrue(tt_.getRowForNode(today) >= 0);
      return null;
    });
  }

  @Test
  public void aDoubleClickOnTheAddressOpensTheBookmarkWithoutEditingIt() throws Exception {
    PanBookmark local = new PanBookmark(PanBookmarkType.LOCAL_DATASET, NcTestFiles.regular(tmp.getRoot()), null);
    onEdt(() -> {
      panel_.addNode(local);
      return null;
    });
    waitFor("the bookmark shown", () -> tt_.getRowForNode(local) >= 0);
    onEdt(() -> {
      Rectangle r = tt_.getCellRect(tt_.getRowForNode(local), 2, true);
      // Press, release and click, each with click count 2, on column 2, the address column, 5
      // pixels in. This must open the bookmark without starting an edit.
      for (int id : new int[] { MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED })
        tt_.dispatchEvent(new MouseEvent(tt_, id, System.currentTimeMillis(), InputEvent.BUTTON1_DOWN_MASK,
            r.x + 5, r.y + 2, 2, false, MouseEvent.BUTTON1));
      assertFalse(tt_.isEditing());
      return null;
    });
    waitFor("the local dataset", () -> datasetCount(sframe_) == 1);
  }

  @Test
  public void bookmarksFoldersAndHistorySurviveARestart() throws Exception {
    // The space in the folder name tests that the path survives being saved and reloaded.
    File spaced = new File(tmp.newFolder("a b"), "x.nc");
    onEdt(() -> {
      PanBookmarksFolder folder = (PanBookmarksFolder) panel_.addFolder("Data");
      // A folder created with a null name must still have no name of its own after reloading.
      PanBookmarksFolder inner = new PanBookmarksFolder(folder, null);
      folder.add(inner);
      inner.add(new PanBookmark(PanBookmarkType.LOCAL_DATASET, spaced, "Spaced"));
      PanHistoryFolder day = new PanHistoryFolder(null, "20100403");
      history_.add(day);
      day.add(new PanBookmark(PanBookmarkType.REMOTE_DATASET, new URI("http://localhost:1/r.nc"), null));
      // the last change saves all
      panel_.addNode(new PanBookmark(PanBookmarkType.CATALOG, new URI("http://localhost:1/catalog.xml"), null));
      return null;
    });

    // Fresh lists, not the shared ones, so the assertions below see only what was read back from
    // the saved file.
    PanBookmarksList bookmarks = new PanBookmarksList();
    PanHistoryList history = new PanHistoryList();
    bookmarks.load(PanBookmarksList.getSharedFile(), history);

    assertEquals(3, bookmarks.getChildCount());
    // After loading, History is the first child again.
    assertEquals(history, bookmarks.getChildAt(0));
    PanBookmarksFolder folder = (PanBookmarksFolder) bookmarks.getChildAt(1);
    assertEquals("Data", folder.getName());
    PanBookmarksFolder inner = (PanBookmarksFolder) folder.getChildAt(0);
    assertFalse(inner.isNameSet());
    PanBookmark b = (PanBookmark) inner.getChildAt(0);
    assertEquals("Spaced", b.getName());
    assertEquals(PanBookmarkType.LOCAL_DATASET, b.getAccessType());
    assertEquals(spaced.toURI(), uri(b));
    PanBookmark c = (PanBookmark) bookmarks.getChildAt(2);
    assertFalse(c.isNameSet());
    assertEquals(PanBookmarkType.CATALOG, c.getAccessType());
    assertEquals("http://localhost:1/catalog.xml", uri(c).toString());

    assertEquals(1, history.getChildCount());
    PanHistoryFolder day = (PanHistoryFolder) history.getChildAt(0);
    assertEquals("20100403", day.getDateString());
    assertEquals(PanBookmarkType.REMOTE_DATASET, ((PanBookmark) day.getChildAt(0)).getAccessType());
    assertEquals("http://localhost:1/r.nc", uri(day.getChildAt(0)).toString());
    assertFalse(((PanBookmark) day.getChildAt(0)).isNameSet());
  }
}
