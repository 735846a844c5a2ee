package gov.nasa.giss.panoply.bookmarks;

import gov.nasa.giss.ui.treetable.TreeTableNode;

/**
 * Base class for nodes in the bookmarks. Defines standard operations.
 *
 */
public abstract class PanBookmarksNode extends TreeTableNode implements Cloneable {

  /**
   * Assigns a unique ID number to each node.
   */
  private static int nodeCount_;
  
  /**
   * This node's unique ID number.
   */
  private int nodeID_;

  /**
   * Name for bookmark or folder. If null, default name must be provided by subclass-specific
   * getName().
   */
  private String name_;

  public PanBookmarksNode() {
    // IDs count up from 1 in creation order across all node types and are never reset.
    nodeID_ = ++nodeCount_;
  }
  
  
  

  /**
   * Gets node's unique ID number.
   */
  public int getNodeID() { return nodeID_; }


  @Override
  public String getName() { return name_; }
  
  
  /**
   * Sets the name of the bookmark.
   */
  public void setName(String name) { name_ = name; }
  
  
  @Override
  public boolean isEditable() { return true; }

  
  /**
   * Returns true if the bookmark's name is not null. Note: Though a name may be set for
   * the bookmark, this method does not provide the name. Use {@link #getName()}.
   * A null name means subclasses show a name derived from their content.
   */
  public boolean isNameSet() {return (name_ != null); }
  
  
  /**
   * Returns the node's address as a display string.
   */
  public abstract String getAddress();


  
}
