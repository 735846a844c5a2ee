/*
 * Keeps one shared history folder made of day folders. When it is given a tree-table model, it
 * inserts itself as the first child of that model's root and reports every node it adds through
 * nodeInserted. Recording a source turns it into a bookmark and puts the history back if it was
 * removed. It then finds today's folder, or creates it at index 0, and adds the bookmark there.
 */
package gov.nasa.giss.panoply.bookmarks;

import gov.nasa.giss.ui.treetable.TreeTableModel;
import gov.nasa.giss.ui.treetable.TreeTableNode;

import java.util.GregorianCalendar;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The history: one PanHistoryFolder per day, today's first, holding what was opened that day.
 * It is the "History" folder of the Bookmarks tab, and only day folders can be added to it.
 */
public class PanHistoryList extends PanBookmarksFolder {

  private static final Logger LOGGER = LoggerFactory.getLogger(PanHistoryList.class);

  private static PanHistoryList instance_;

  /** The model of the Bookmarks tab, told of what is recorded; null when the tab shows none. */
  private TreeTableModel model_;

  public static PanHistoryList getSharedInstance() {
    if (instance_ == null)
      instance_ = new PanHistoryList();
    return instance_;
  }

  protected PanHistoryList() {
    super(null, "History");
  }

  /**
   * Shows the history in the tab of this model: it becomes the first node of the bookmarks,
   * unless it is already among them.
   */
  public void setModel(TreeTableModel model) {
    model_ = model;
    // Attaching at once places the history in the tree that was just set.
    attach();
  }

  /**
   * Records an opened dataset or catalog in today's folder, which drops an earlier bookmark of the
   * same address, so each shows once a day.
   */
  public void addBookmark(TreeTableNode source) {
    PanBookmark b;
    try {
      // A source that cannot become a bookmark is only logged, and nothing is added.
      b = PanBookmark.of(source);
    } catch (Exception exc) {
      LOGGER.warn("{} not added to the history: {}", source.getName(), exc.toString());
      return;
    }
    // The history is attached before today's folder is looked up, so the nodeInserted calls below
    // refer to nodes already in the tree.
    attach();
    PanHistoryFolder folder = getTodayFolder();
    folder.add(b);
    if (model_ != null)
      model_.nodeInserted(folder, folder.getIndexOfChild(b), b);
  }

  /** A removed history comes back (empty) into the tab with the next item recorded. */
  private void attach() {
    if (model_ == null || getParent() != null)
      return;
    TreeTableNode root = model_.getRoot();
    root.add(0, this);
    model_.nodeInserted(root, 0, this);
  }

  private PanHistoryFolder getTodayFolder() {
    // The add override admits only PanHistoryFolder children, so this cast always holds.
    for (TreeTableNode n : getChildren())
      if (((PanHistoryFolder) n).isTodayFolder())
        return (PanHistoryFolder) n;
    // Calendar months count from 0, hence the +1: March is MONTH 2 and is stored as 3.
    GregorianCalendar today = new GregorianCalendar();
    PanHistoryFolder folder = new PanHistoryFolder(null, today.get(GregorianCalendar.YEAR),
        today.get(GregorianCalendar.MONTH) + 1, today.get(GregorianCalendar.DAY_OF_MONTH));
    // A new day goes in at index 0, which keeps the newest day first.
    add(0, folder);
    if (model_ != null)
      model_.nodeInserted(this, 0, folder);
    return folder;
  }

  /**
   * Only day folders can be added.
   *
   * @throws IllegalArgumentException for any other node.
   */
  @Override
  public void add(int index, TreeTableNode child) {
    if (!(child instanceof PanHistoryFolder))
      throw new IllegalArgumentException("Can only add a day folder to the history.");
    super.add(index, child);
  }
}
