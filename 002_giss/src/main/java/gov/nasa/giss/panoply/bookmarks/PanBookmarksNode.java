package gov.nasa.giss.panoply.bookmarks;

import gov.nasa.giss.ui.treetable.TreeTableNode;

/**
 * Base class for nodes in the Panoply bookmarks. Defines standard operations.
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
	private int nodeID_ = ++nodeCount_;
	
	/**
	 * Name for bookmark or folder. If null, default name must be provided by subclass-specific
	 * getName().
	 */
	private String name_;
	
	/**
	//**  Gets node's unique ID number.
	*/
	public int getNodeID() {
		// IDs come from one static counter shared by all node types and never reset. The first
		// node gets 1. A node whose constructor throws after field initialization still uses up an
		// ID.
		return nodeID_;
	}

	@Override
	public String getName() {
		return name_;
	}
	
	/**
	 * Sets the name of the bookmark.
	 */
	public void setName(String name) {
		name_ = name;
	}

	@Override
	public boolean isEditable() {
		return true;
	}
	
	/**
	 * Returns true if the bookmark's name is not null. Note: Though a name may be set for
	 * the bookmark, this method does not provide the name. Use {@link #getName()}.
	 */
	public boolean isNameSet() {
		// An empty string counts as set, so only null triggers the subclass's default name.
		return name_ != null;
	}

	/**
	 * Returns the node's address as a display string.
	 */
	public abstract String getAddress();
	
}
