package gov.nasa.giss.panoply.bookmarks;

import gov.nasa.giss.ui.treetable.TreeTableNode;

public abstract class PanBookmarksNode extends TreeTableNode implements Cloneable {

  private static int nodeCount_;
  
  private int nodeID_;
  private String name_;

  public PanBookmarksNode() {
    // IDs count up from 1 in creation order across all node types and are never reset.
    nodeID_ = ++nodeCount_;
  }
  
  
  

  public int getNodeID() { return nodeID_; }


  @Override
  public String getName() { return name_; }
  
  
  public void setName(String name) { name_ = name; }
  
  
  @Override
  public boolean isEditable() { return true; }

  
  /**
   * A null name means subclasses show a name derived from their content.
   */
  public boolean isNameSet() {return (name_ != null); }
  
  
  public abstract String getAddress();


  
}
