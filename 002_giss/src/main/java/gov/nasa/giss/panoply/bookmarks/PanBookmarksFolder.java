package gov.nasa.giss.panoply.bookmarks;

import gov.nasa.giss.ui.treetable.TreeTableNode;

import java.util.Objects;

/**
 * Folder node in the bookmarks tree. Its children can only be PanBookmarksNode instances.
 */
public class PanBookmarksFolder extends PanBookmarksNode {

	/**
	//**  CTOR.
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
		// A folder returns itself, whereas a bookmark returns its URI.
		return this;
	}

	@Override
	public String getName() {

		if(isNameSet())
			return super.getName();

		return "Unnamed Folder";
	}

	@Override
	public String getAddress() {
		int isize = getChildCount();
		// Exactly one child uses the singular form. Zero gives "0 items".
		if(isize == 1)
			return "1 item";
		return getChildCount() + " items";
	}
	
	@Override
	public void add(TreeTableNode child) {
		Objects.requireNonNull(child, "Cannot add a null child.");
		// A non-bookmark child is rejected before it reaches the tree.
		if(!(child instanceof PanBookmarksNode)) {
			throw new IllegalArgumentException("Child must be a PanBookmarksNode.");
		}
		super.add(child);
	}
	
	@Override
	public void add(int index, TreeTableNode child) {
		Objects.requireNonNull(child, "Cannot add a null child.");
		if(!(child instanceof PanBookmarksNode)) {
			throw new IllegalArgumentException("Child must be a PanBookmarksNode.");
		}
		super.add(index, child);
	}
	
}
