/*
 * Folder node of the bookmarks tree. It accepts only bookmark nodes as children, shows "Unnamed
 * Folder" when it has no name, and fills its address column with a count of its children.
 */
package gov.nasa.giss.panoply.bookmarks;

import gov.nasa.giss.ui.treetable.TreeTableNode;

public class PanBookmarksFolder extends PanBookmarksNode {

  /**
   * CTOR.
   */
  public PanBookmarksFolder(PanBookmarksNode parent, String name) {
    
    setParent(parent);
    setName(name);
  }
  

  
  @Override
  public String toString() {
    return getName();
  }
  
  
  @Override
  public boolean getAllowsChildren() {
    return true;
  }

  
  @Override
  public Object getObject() {
    return this;
  }

  
  @Override 
  public String getName() {
  
    if (isNameSet())
      return super.getName();
    
    else
      return "Unnamed Folder";
  }
  
  
  @Override
  public String getAddress() {
    
    int isize = getChildCount();
    
    // Only one child gives the singular form: 3 children give "3 items" and none give "0 items".
    if (isize == 1)
      return "1 item";
    
    return getChildCount() + " items";
  
  }
  
  @Override
  public void add(TreeTableNode child) {

    // Rejects bad children before they reach the tree, so a wrong type fails at insertion time
    // rather than later when nodes are cast.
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
