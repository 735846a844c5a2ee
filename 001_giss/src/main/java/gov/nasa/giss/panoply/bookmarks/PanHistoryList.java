package gov.nasa.giss.panoply.bookmarks;

import gov.nasa.giss.data.nc.NcCatalog;
import gov.nasa.giss.ui.treetable.TreeTableNode;

import java.util.GregorianCalendar;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Root of the history: one PanHistoryFolder per day, today's first, holding what was opened
 * that day.
 */
public class PanHistoryList extends PanBookmarksList {

  private static final Logger LOGGER = LoggerFactory.getLogger(PanHistoryList.class);

  private static PanHistoryList instance_;

  public static PanHistoryList getSharedInstance() {
    if (instance_ == null)
      instance_ = new PanHistoryList();
    return instance_;
  }

  protected PanHistoryList() {
    setName("history");
  }

  /**
   * Records an opened catalog in today's folder.
   */
  public void addBookmark(NcCatalog catalog) {
    try {
      getTodayFolder().add(new PanBookmark(PanBookmarkType.CATALOG, catalog.getURI(), null));
    } catch (Exception exc) {
      LOGGER.warn("Catalog not added to the history: {}", exc.toString());
    }
  }

  private PanHistoryFolder getTodayFolder() {
    for (TreeTableNode n : getChildren())
      if (((PanHistoryFolder) n).isTodayFolder())
        return (PanHistoryFolder) n;
    GregorianCalendar today = new GregorianCalendar();
    PanHistoryFolder folder = new PanHistoryFolder(null, today.get(GregorianCalendar.YEAR),
        today.get(GregorianCalendar.MONTH) + 1, today.get(GregorianCalendar.DAY_OF_MONTH));
    add(0, folder);
    return folder;
  }
}
