/*
 * Checks that each window's Bookmarks menu is rebuilt from the shared bookmarks list when the
 * window is activated. The test adds bookmarks through the sources frame's bookmarks panel and
 * builds a second PanFrame with its own menu bar. It fires windowActivated on each frame and reads
 * the menu's labels after its fixed items. Path and URL labels are shortened, and a folder becomes
 * a submenu. Because the list is shared, tearDown removes every bookmark except the history list
 * before disposing the frames.
 */
package gov.nasa.giss.panoply.menu;

import static gov.nasa.giss.panoply.PanTestSupport.onEdt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import gov.nasa.giss.panoply.PanTestSupport;
import gov.nasa.giss.panoply.bookmarks.PanBookmark;
import gov.nasa.giss.panoply.bookmarks.PanBookmarkType;
import gov.nasa.giss.panoply.bookmarks.PanBookmarksFolder;
import gov.nasa.giss.panoply.bookmarks.PanBookmarksList;
import gov.nasa.giss.panoply.bookmarks.PanBookmarksTreeTablePanel;
import gov.nasa.giss.panoply.bookmarks.PanHistoryList;
import gov.nasa.giss.panoply.sources.PanSourcesFrame;
import gov.nasa.giss.panoply.ui.PanFrame;
import gov.nasa.giss.ui.treetable.TreeTableNode;

import java.awt.Component;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JSeparator;

import org.junit.After;
import org.junit.Test;

public class PanBookmarksMenuTest {

  /**
   * Created only inside the test; tearDown disposes it if it exists.
   */
  private PanFrame other_;

  @After
  public void tearDown() throws Exception {
    onEdt(() -> {
      PanSourcesFrame sframe = PanSourcesFrame.getSharedInstance();
      // The bookmarks list is a shared instance that outlives the test, so everything the test
      // added is removed; the history list stays.
      for (TreeTableNode n : PanBookmarksList.getSharedInstance().getChildren())
        if (n != PanHistoryList.getSharedInstance())
          sframe.getSubpanel(PanSourcesFrame.Subpanel.BOOKMARKS).removeNode(n);
      if (other_ != null)
        other_.dispose();
      return null;
    });
    PanTestSupport.disposeSourcesFrame();
  }

  /** The labels of the menu after its fixed items; submenus as "name[labels]". */
  private static List<String> labels(JMenu m, int from) {
    List<String> result = new ArrayList<>();
    Component[] items = m.getMenuComponents();
    for (int i = from; i < items.length; i++) {
      if (items[i] instanceof JSeparator)
        result.add("-");
      else if (items[i] instanceof JMenu)
        result.add(((JMenu) items[i]).getText() + labels((JMenu) items[i], 0));
      else
        result.add(((JMenuItem) items[i]).getText());
    }
    return result;
  }

  /** What the window system tells a frame that becomes the active one. */
  private static void activate(PanFrame f) {
    // Calls each listener directly, so the test does not depend on the window system actually
    // giving a frame focus.
    for (WindowListener l : f.getWindowListeners())
      l.windowActivated(new WindowEvent(f, WindowEvent.WINDOW_ACTIVATED));
  }

  @Test
  public void everyWindowListsTheBookmarksWhenActivated() throws Exception {
    PanSourcesFrame sframe = PanTestSupport.showEmptySourcesFrame();
    // Two 30-character directory names make the path long enough to be shortened in its label.
    String d = "d".repeat(30);
    String e = "e".repeat(30);
    onEdt(() -> {
      PanBookmarksTreeTablePanel panel =
          (PanBookmarksTreeTablePanel) sframe.getSubpanel(PanSourcesFrame.Subpanel.BOOKMARKS);
      panel.addNode(new PanBookmark(PanBookmarkType.LOCAL_DATASET,
          new File("/data/" + d + "/" + e + "/tas.nc"), null));
      PanBookmarksFolder folder = (PanBookmarksFolder) panel.addFolder("Data");
      folder.add(new PanBookmark(PanBookmarkType.REMOTE_DATASET, new URI("http://localhost:1/r.nc"), "Named"));
      panel.addNode(new PanBookmark(PanBookmarkType.CATALOG,
          new URI("http://localhost:1/thredds/catalog.xml"), null));

      other_ = new PanFrame();
      other_.setPanMenuBar(new PanMenuBar(other_));
      for (PanFrame f : new PanFrame[] { sframe, other_ }) {
        activate(f);
        JMenu m = f.getPanMenuBar().getMenuByName("bookmarks-menu");
        // Item 2 is enabled in the sources frame and disabled in the other frame.
        assertEquals(f == sframe, m.getItem(2).isEnabled());
        // The first three items are fixed; the labels from index 3 start with a separator and the
        // History submenu.
        List<String> labels = labels(m, 3);
        assertEquals("-", labels.get(0));
        assertTrue(labels.get(1).startsWith("History["));
        // The second long directory is cut to its first 16 characters plus an ellipsis. The
        // catalog label keeps the URL up to its last slash, and a named bookmark shows its name.
        assertEquals(List.of("Local Dataset: /data/" + d + "/" + e.substring(0, 16) + "\u2026/tas.nc",
            "Data[Remote Dataset: Named]", "Catalog: http://localhost:1/thredds/"), labels.subList(2, 5));
      }
      // a change shows at the next activation
      panel.removeNode(PanBookmarksList.getSharedInstance().getChildAt(1));
      JMenu m = other_.getPanMenuBar().getMenuByName("bookmarks-menu");
      activate(other_);
      assertEquals("Data[Remote Dataset: Named]", labels(m, 3).get(2));
      return null;
    });
  }
}
