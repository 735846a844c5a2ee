/*
 * Table model for the bookmarks tree, with Name, Type and Address columns read from each node.
 * Only the name column can be edited. Each rename, insertion and removal goes through changed,
 * which writes the shared bookmarks file at once and refreshes the front window's menu bar.
 * addToRoot appends a node at the top level and reports it, and removeNode finds the node's parent
 * through its path before removing it and reporting the removal.
 */
package gov.nasa.giss.panoply.bookmarks;

import gov.nasa.giss.ui.GuiUtilities;
import gov.nasa.giss.ui.treetable.TreeTableModel;
import gov.nasa.giss.ui.treetable.TreeTableNode;

import javax.swing.SwingConstants;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PanBookmarksTreeTableModel extends TreeTableModel implements SwingConstants {
  
  private static final Logger LOGGER = LoggerFactory.getLogger(PanBookmarksTreeTableModel.class);

  private static final String [] COLUMN_NAMES = {"Name", "Type", "Address"};
  private static final Class [] COLUMN_CLASSES = {
    TreeTableModel.class, String.class, String.class};
  private static final int [] COLUMN_ALIGNMENTS =
      { LEFT, LEFT, LEFT};
  
  public PanBookmarksTreeTableModel(PanBookmarksList root) {
    super(root);
  }

  @Override
  public int getColumnCount() {
    return COLUMN_NAMES.length;
  }

  @Override
  public String getColumnName(int col) {
    return COLUMN_NAMES[col];
  }

  @Override
  public Class getColumnClass(int col) {
    return COLUMN_CLASSES[col];
  }
  
  @Override
  public int getColumnAlignment(int col) {return COLUMN_ALIGNMENTS[col]; }

  
  @Override
  public Object getValueAt(TreeTableNode node, int col) {

    if (node == null)
      return "";
    
    PanBookmarksNode o = (PanBookmarksNode)node;

    try {
      switch (col) {
      case 0 : {
        return o.getName();
      }
      case 1 : {
        // Bookmarks map their access type to a label, while folders and history nodes show an
        // ellipsis.
        if (o instanceof PanBookmark) {
          PanBookmarkType btype = ((PanBookmark)o).getAccessType();
          switch (btype) {
            case LOCAL_DATASET: return "Local Dataset";
            case REMOTE_DATASET: return "Remote Dataset";
            case CATALOG: return "Remote Catalog";
            default: return "…"; // Shouldn't get here
          }
        }
        else
          return "…";
      }
      case 2 : {
        return o.getAddress();
      }
      default: return null;
      }
    } catch (Exception ex) {
      return null;
    }
  }

  @Override
  public void setValueAt(Object o, TreeTableNode node, int col) {
    
    // Edits to the Type and Address columns are ignored.
    if (col > 0)
      return;

    PanBookmarksNode bnode = (PanBookmarksNode)node;
    
    // A null value clears the name, so the node derives one, such as a bookmark's path from its
    // URI.
    if (o != null)
      bnode.setName(o.toString());
    else
      bnode.setName(null);  // Will yield a generic name
    changed();
  }
  
  
  @Override
  public void nodeInserted(TreeTableNode parent, int index, TreeTableNode child) {
    // Saving follows the superclass notification, so the file records the tree as it now stands.
    super.nodeInserted(parent, index, child);
    changed();
  }
  
  
  @Override
  public void nodeRemoved(TreeTableNode parent, int index, TreeTableNode child) {
    super.nodeRemoved(parent, index, child);
    changed();
  }
  
  
  /**
   * Each change is saved at once, and the front window's Bookmarks menu shows it.
   */
  private static void changed() {
    PanBookmarksList.saveShared();
    GuiUtilities.refreshFrontFrameMenuBar();
  }
  
  
  public PanBookmarksNode addToRoot(PanBookmarksNode node) {
    
    PanBookmarksList root = (PanBookmarksList)getRoot();
    root.add(node);
    
    // The appended node is the last child, so a root left with 4 children reports index 3.
    int index = root.getChildCount() - 1;
    
    nodeInserted(root, index, node);
    
    return node;
    
  }
  
  public void removeNode(PanBookmarksNode node) {

    // History lists and day folders cannot be removed here and are silently skipped.
    if (!(node instanceof PanBookmark) && !(node instanceof PanBookmarksFolder))
      return;

    TreeTableNode[] ancestry = node.getPath();
    int isize = ancestry.length;
    // A path of length 1 is the root alone, which has no parent to remove it from.
    if (isize < 2) {
      LOGGER.warn("Apparently trying to remove root of bookmarks tree.");
      return;
    }

    // A path that does not start at this model's root means the node is detached or belongs to
    // another tree.
    if (!ancestry[0].equals(this.getRoot())) {
      LOGGER.warn("Apparently trying to remove PanBookmarksNode which is not visible in tree.");
      return;
    }
    
    TreeTableNode parent = ancestry[isize - 2];
    int index = parent.getIndexOfChild(node);
    
    try {
      // The node is removed from its parent before listeners are told, so they see the new
      // structure.
      parent.remove(index);
      nodeRemoved(parent, index, node);
    } catch (Exception exc) {
      LOGGER.error("PanBookmarksTreeTableModel.removeNode : {}", exc.toString());
      exc.printStackTrace();
    }
    
  }
  
  
  
}
