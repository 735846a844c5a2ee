package gov.nasa.giss.panoply.bookmarks;

import gov.nasa.giss.ui.treetable.TreeTableNode;

/**
 * <p>
 * Root node for use with PanBookmarksTreeTableModel.
 * 
 * </p>
 */
public class PanBookmarksList extends PanBookmarksNode {

  /**
   * Created on the first call to getSharedInstance and shared by every later call.
   */
  private static PanBookmarksList instance_;
  
  public static PanBookmarksList getSharedInstance() {
    
    if (instance_ == null)
      instance_ = new PanBookmarksList();
    
    return instance_;
    
  }

  
  /**
   * The name is set, so isNameSet() is true for the root and getName() returns "root".
   */
  protected PanBookmarksList() {
    setName("root");
  }
  
  
  @Override
  public boolean getAllowsChildren() {return true; }
  
  
  @Override
  public Object getObject() {return this; }

  
  @Override 
  public String getAddress() { return "root"; }
  
  /**
   * Same guards as PanBookmarksFolder, so the root only ever holds bookmark nodes.
   */
  @Override
  public void add(TreeTableNode child) {

    if (child == null)
      throw new IllegalArgumentException("Can't insert a null.");
    if (!(child instanceof PanBookmarksNode))
      throw new IllegalArgumentException("Child must be a PanBookmarksNode.");

    super.add(child);
  }

  
  @Override
  public void add(int index, TreeTableNode child) {

    if (child == null)
      throw new IllegalArgumentException("Can't insert a null.");
    if (!(child instanceof PanBookmarksNode))
      throw new IllegalArgumentException("Child must be a PanBookmarksNode.");

    super.add(index, child);
  }

  
}
