/*
 * Shows the shared bookmarks list as a tree table where the user can add bookmarks and folders,
 * remove them, open bookmarks and reorder nodes by dragging. The constructor builds the model on
 * the shared bookmarks list, gives the same model to the shared history list, registers an event
 * listener and sets up drag and drop. A drag carries the selected node as a
 * PanBookmarksNodeSelection. While it moves, drop-target callbacks highlight a row and mode worked
 * out from the pointer position. On drop the node is taken from its old parent and inserted under
 * the new one, and the model is told of each step.
 */
package gov.nasa.giss.panoply.bookmarks;

import gov.nasa.giss.panoply.sources.PanSourcesFrame;
import gov.nasa.giss.panoply.sources.PanSourcesSubpanel;
import gov.nasa.giss.panoply.ui.PanFrame;
import gov.nasa.giss.ui.DragGhost;
import gov.nasa.giss.ui.GuiUtilities;
import gov.nasa.giss.ui.event.TreeTableEvent;
import gov.nasa.giss.ui.event.TreeTableListener;
import gov.nasa.giss.ui.treetable.TreeTable;
import gov.nasa.giss.ui.treetable.TreeTableCellRenderer;
import gov.nasa.giss.ui.treetable.TreeTableModel;
import gov.nasa.giss.ui.treetable.TreeTableNode;
import gov.nasa.giss.ui.treetable.TreeTablePanel;

import java.awt.Color;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceContext;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
This is a UI component for viewing and managing Bookmarks and History items.
*/
public class PanBookmarksTreeTablePanel
	extends TreeTablePanel
	implements PanSourcesSubpanel, DragGestureListener, DragSourceListener, DropTargetListener
	{
	private static final Logger LOGGER = LoggerFactory.getLogger(PanBookmarksTreeTablePanel.class);

	/**
	 * Frame whose actions refreshActions turns on and off; every selection event goes through it,
	 * so it must be set before events can arrive.
	 */
	private PanSourcesFrame parent_;

	public PanBookmarksTreeTablePanel(PanSourcesFrame parent)
		{
		// Because the model wraps the shared singleton list, every panel built this way shows and
		// edits the same bookmarks.
		super(new PanBookmarksTreeTableModel(PanBookmarksList.getSharedInstance()));
		// If the resource is missing, the ImageIcon constructor throws on the null URL; the
		// failure is only logged and the panel is still built.
		try
			{
			URL url = PanSourcesFrame.class.getResource("resources/ttbookmark.png");
			getTreeTable().setLeafIcon(new ImageIcon(url));
			}
		catch(Exception exc)
			{ LOGGER.warn("Could not load TT bookmark icon."); }

		try
			{
			URL url = PanSourcesFrame.class.getResource("resources/ttfolder.png");
			ImageIcon icon = new ImageIcon(url);
			getTreeTable().setClosedIcon(icon);
			}
		catch(Exception exc)
			{ LOGGER.warn("Could not load TT folder icon."); }

		parent_ = parent;
		addTreeTableListener(new TTListener());
		initDragNDrop();
		// The history list is handed this same model, so history entries land in this tree.
		PanHistoryList.getSharedInstance().setModel(getModel());

		setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, Color.GRAY));
		}

	/**
	 * Drags can start only from the tree table, and only as copies. Drop targets go on the panel,
	 * the tree table and each direct child component, so a drop anywhere over the panel reaches
	 * this listener. Each DropTarget attaches itself to its component, so the local array is not
	 * needed to keep them working.
	 */
	private void initDragNDrop()
		{
		TreeTable tt = getTreeTable();
		DragSource.getDefaultDragSource()
			.createDefaultDragGestureRecognizer(tt, DnDConstants.ACTION_COPY, this);
		new DropTarget(this, this);
		new DropTarget(tt, this);
		Component[] c = getComponents();
		DropTarget[] dtx = new DropTarget[c.length];
		for(int i = 0; i < c.length; i++)
			dtx[i] = new DropTarget(c[i], this);
		}

	/**
	 * Appends to the end of the root and returns the same node; a null node adds nothing and
	 * returns null.
	 */
	public synchronized PanBookmarksNode addNode(PanBookmarksNode node)
		{
		if(node == null)
			return null;

		((PanBookmarksTreeTableModel)getModel()).addToRoot(node);
		// Selecting, scrolling to and announcing the node are deferred to the event thread, so
		// they run after the model change.
		EventQueue.invokeLater(new Runnable()
			{
			public void run()
				{
				getTreeTable().setSelectedNode(node);
				getTreeTable().makeNodeVisible(node);
				fireItemAdded(node);
				}
			});

		return node;
		}

	/**
	Bookmark a source of the Sources window (see PanBookmark.of), added last.
	@return The bookmark, or null if none could be made (the user is told why).
	*/
	public PanBookmarksNode addBookmark(TreeTableNode source)
		{
		// PanBookmark.of may throw for a source it cannot bookmark. The user then sees the
		// exception text and gets null back.
		try
			{ return addNode(PanBookmark.of(source)); }
		catch(Exception exc)
			{
			GuiUtilities.showSlowMessage(this, "Could Not Add Bookmark", exc.toString());
			return null;
			}
		}

	public synchronized PanBookmarksNode addFolder(String name)
		{
		if(name == null)
			return null;

		// The folder is built without a parent; addNode attaches it to the root.
		PanBookmarksFolder folder = new PanBookmarksFolder(null, name);
		addNode(folder);

		return folder;
		}

	/**
	Remove a Bookmarks node.
	@param node A PanBookmark or PanBookmarksFolder.
	*/
	public void removeNode(TreeTableNode node)
		{
		// A null node is ignored, and any node that is not a bookmark or folder throws
		// IllegalArgumentException. Actions are refreshed afterwards because the removed node may
		// have been the selection.
		if(node == null)
			return;

		// Allow only bookmarks and folders to be removed.
		if((node instanceof PanBookmark) || (node instanceof PanBookmarksFolder))
			{}
		else
			throw new IllegalArgumentException("Can only remove a bookmark or folder");

		PanBookmarksTreeTableModel model = (PanBookmarksTreeTableModel)getModel();
		model.removeNode((PanBookmarksNode)node);
		refreshActions();
		}

	/**
	 * All of the frame's actions are disabled first; only "remove-one" is turned back on, and only
	 * when a node is selected.
	 */
	public void refreshActions()
		{
		parent_.disableActions();
		TreeTableNode node = getSelectedNode();
		if(node == null)
			return;

		parent_.enableAction("remove-one", true);
		}

	public void remakeLayout()
		{}

	public void clear()
		{}

	public TreeTableNode getSelectedNode()
		{ return getTreeTable().getSelectedNode(); }


// drag & drop ==============================================

	public void dragGestureRecognized(DragGestureEvent dge)
		{
		// The dragged node is the current selection, not necessarily the row under the pointer.
		TreeTable tt = getTreeTable();

		// which node?
		PanBookmarksNode node = (PanBookmarksNode)tt.getSelectedNode();
		if(node == null)
			return;

		// image for dragging
		int row = tt.getRowForNode(node);
		// The row's renderer component becomes the drag ghost image, shifted left by the icon's x
		// offset so the image begins at the icon.
		TreeTableCellRenderer ttcr = ((TreeTableCellRenderer)tt.getCellRenderer(row, 0)
			.getTableCellRendererComponent(tt, node, false, false, row, 0));
		ttcr.getIconX(tt, node, null);
		ttcr.setSize(ttcr.getPreferredSize());
		ttcr.setLeftShift(ttcr.getIconX(tt, node, null));

		// Only copy drags start, matching the copy-only gesture recognizer; the move branch does
		// nothing.
		if(dge.getDragAction() == DnDConstants.ACTION_COPY)
			{
			dge.startDrag(DragSource.DefaultCopyDrop,
				new DragGhost(ttcr), new Point(5, 5),
				new PanBookmarksNodeSelection(node), this
				);
			}
		else if(dge.getDragAction() == DnDConstants.ACTION_MOVE)
			{
			}
		}

	/**
	 * Repaints only after a successful drop.
	 */
	public void dragDropEnd(DragSourceDropEvent event)
		{
		if(!event.getDropSuccess())
			return;

		repaint();
		}

	/**
	 * Copy shows the copy-drop cursor, move shows move-no-drop, and anything else shows
	 * copy-no-drop.
	 */
	public void dragEnter(DragSourceDragEvent event)
		{
		DragSourceContext context = event.getDragSourceContext();
		int action = event.getDropAction();
		if((action & DnDConstants.ACTION_COPY) != 0)
			context.setCursor(DragSource.DefaultCopyDrop);
		else if((action & DnDConstants.ACTION_MOVE) != 0)
			context.setCursor(DragSource.DefaultMoveNoDrop);
		else
			context.setCursor(DragSource.DefaultCopyNoDrop);
		}

	public void dragExit(DragSourceEvent event)
		{}

	public void dragOver(DragSourceDragEvent event)
		{}

	public void dropActionChanged(DragSourceDragEvent event)
		{}

	/**
	 * A drag is accepted only if it carries a bookmarks node. A pointer in the gap below the last
	 * row (-99) highlights the last row in END mode; otherwise the mode comes from the pointer's
	 * place in its row. A rejected drag clears the highlight.
	 */
	public void dragEnter(DropTargetDragEvent event)
		{
		if (isDragOK(event))
			{
			event.acceptDrag(DnDConstants.ACTION_COPY);
			Point p = event.getLocation();
			int row = rowAtPoint(p);
			if (row == -99)
				setDragHighlight(getTreeTable().getRowCount() - 1, DragMode.END);
			else
				setDragHighlight(row, dragMode(p, row));
			repaint();
			}
		else
			{
			setDragHighlight(-1, DragMode.NONE);
			event.rejectDrag();
			}
		}

	public void dragExit(DropTargetEvent event)
		{
		setDragHighlight(-1, DragMode.NONE);
		repaint();
		}

	/**
	 * Repeats the dragEnter test and highlight on every pointer move, so the highlight follows the
	 * pointer.
	 */
	public void dragOver(DropTargetDragEvent event)
		{
		if (isDragOK(event))
			{
			event.acceptDrag(DnDConstants.ACTION_COPY);
			Point p = event.getLocation();
			int row = rowAtPoint(p);
			if (row == -99)
				setDragHighlight(getTreeTable().getRowCount() - 1, DragMode.END);
			else
				setDragHighlight(row, dragMode(p, row));
			repaint();
			}
		else
			{
			setDragHighlight(-1, DragMode.NONE);
			event.rejectDrag();
			}
		}

	public void drop(DropTargetDropEvent event)
		{
		setDragHighlight(-1, DragMode.NONE);

		TreeTable tt = getTreeTable();
		TreeTableModel ttModel = tt.getTreeTableModel();

		Transferable transferable = event.getTransferable();
		int sourceActions = event.getSourceActions();

		// make sure it's a node
		if (!transferable.isDataFlavorSupported(PanBookmarksNodeSelection.FLAVOR))
			{
			event.rejectDrop();
			return;
			}

		// make sure we handle this type of drop
		if((sourceActions & DnDConstants.ACTION_COPY) == 0)
			{
			event.rejectDrop();
			return;
			}

		// get source node
		PanBookmarksNode srcNode = null;
		try
			{
			srcNode = (PanBookmarksNode)transferable.getTransferData(PanBookmarksNodeSelection.FLAVOR);
			}
		catch (Exception ex)
			{
			event.rejectDrop();
			return;
			}

		// make sure it's in this tree
		boolean inSameTree = srcNode.getRoot() == ttModel.getRoot();
		// Nodes from a different tree are refused, so only reordering within this tree is
		// possible.
		if(!inSameTree)
			{
			event.rejectDrop();
			return;
			}

		// target node
		Point p = event.getLocation();
		// Uses the table's own rowAtPoint rather than the panel's, so the gap below the last row
		// gives -1, which appends to the root.
		int row = tt.rowAtPoint(p);
		DragMode mode = dragMode(p, row);
		PanBookmarksNode newParent;
		int dropIndex = 0;

		if(row == -1)
			{
			// dropping at end
			newParent = (PanBookmarksNode)ttModel.getRoot();
			dropIndex = newParent.getChildCount();

			// don't allow the root itself to be dropped
			if(ttModel.isRoot(srcNode))
				{
				event.rejectDrop();
				return;
				}
			}
		else
			{
			// isNodeAncestor is true when the target is the source itself or lies inside it, so
			// this blocks moving a folder into its own subtree.
			PanBookmarksNode targetNode = (PanBookmarksNode)tt.getNodeForRow(row);

			// don't allow drop on itself
			if(targetNode.isNodeAncestor(srcNode))
				{
				event.rejectDrop();
				return;
				}

			// Example: a target at index 2 gives 2 for BEFORE, 3 for AFTER, and 0 for ONTO (first
			// child of the target).
			if (mode == DragMode.BEFORE)
				{
				newParent = (PanBookmarksNode)targetNode.getParent();
				dropIndex = newParent.getIndexOfChild(targetNode);
				}
			else if (mode == DragMode.AFTER)
				{
				newParent = (PanBookmarksNode)targetNode.getParent();
				dropIndex = newParent.getIndexOfChild(targetNode) + 1;
				}
			else if (mode == DragMode.ONTO)
				{
				newParent = targetNode;
				dropIndex = 0;
				}
			else
				{
				// Any other mode fails the drop without moving anything.
				event.dropComplete(false);
				repaint();
				return;
				}
			}

		event.acceptDrop(DnDConstants.ACTION_COPY);

		// perform the node move
		PanBookmarksNode oldParent = (PanBookmarksNode)srcNode.getParent();
		int oldIndex = oldParent.getIndexOfChild(srcNode);
		try
			{
			// check index!
			// if move is in folder, adjust dropIndex for
			// prior removal.
			if(oldParent == newParent)
				{
				// Removing the node first shifts later siblings down by one. Example: moving index
				// 1 to AFTER index 3 gives dropIndex 4, which becomes 3 after removal.
				if(dropIndex > oldIndex)
					{
					if(dropIndex > 0)
						dropIndex--;
					}
				}

			if(oldIndex > -1)
				{
				// Each structural change is reported to the model right after it is made. Any
				// exception marks the drop as failed, and puts the node back.
				oldParent.remove(oldIndex);
				ttModel.nodeRemoved(oldParent, oldIndex, srcNode);
				}

			// Adding into a day folder may also remove an existing child with the same URI, and it
			// throws for anything that is not a bookmark.
			newParent.add(dropIndex, srcNode);
			ttModel.nodeInserted(newParent, dropIndex, srcNode);

			event.dropComplete(true);
			}
		catch (Exception ex)
			{
			// A refused add (a folder into a day folder) left the node with no parent.
			if(srcNode.getParent() == null && oldIndex > -1)
				{
				// Puts the node back at its old index and tells the model, so the tree still
				// matches the data.
				oldParent.add(oldIndex, srcNode);
				ttModel.nodeInserted(oldParent, oldIndex, srcNode);
				}
			event.dropComplete(false);
			}

		repaint();
		}

	public void dropActionChanged(DropTargetDragEvent event)
		{
		repaint();
		}

	/** Is drag ok from this object, based on item flavors. */
	private boolean isDragOK(DropTargetDragEvent event)
		{
		// check flavors
		if (event.isDataFlavorSupported(PanBookmarksNodeSelection.FLAVOR))
			return true;
		else
			return false;
		}

	/** Returns row at given point.  Returns -99 if gap at end. */
	private int rowAtPoint(Point p)
		{
		// Example: if the last row spans y 80 to 100, then a point at y 130 gives -99. A point off
		// the rows but not below them stays -1.
		int row = getTreeTable().rowAtPoint(p);
		if(row == -1)
			{
			// off the list, but is it below the last row?
			Rectangle r = getTreeTable().getCellRect(getTreeTable()
				.getRowCount() - 1, 0, true);
			if(p.y > r.y + r.height)
				row = -99;
			}
		return row;
		}

	/**
	 * Negative rows give BEFORE. A bookmark row splits in half, BEFORE or AFTER. A folder row
	 * gives BEFORE in its top 20%, ONTO in the middle and AFTER in the bottom 20%. Example: row y
	 * 40, height 20, pointer y 45 gives 0.25, so ONTO for a folder and BEFORE for a bookmark.
	 */
	private DragMode dragMode(Point p, int row)
		{
		if(row < 0)
			return DragMode.BEFORE;
		else
			{
			// on row?
			Rectangle r = getTreeTable().getCellRect(row, 0, true);

			// determine divisions within row height
			float percent = (float)(p.y - r.y)/(float)r.height;
			PanBookmarksNode targetNode = (PanBookmarksNode)getTreeTable().getNodeForRow(row);
			if(targetNode instanceof PanBookmark)
				{
				if(percent < 0.5f)
					return DragMode.BEFORE;
				return DragMode.AFTER;
				}
			if(percent < 0.2f)
				return DragMode.BEFORE;
			else if(percent < 0.8f)
				return DragMode.ONTO;
			else
				{
				// On the last row there is no next row to check, so the bottom band means AFTER.
				if(row + 1 >= getTreeTable().getRowCount())
					return DragMode.AFTER;

				// if the next row node is a child of this row node,
				// then go 'into' folder, ie, make it first child.
				PanBookmarksNode nextNode = (PanBookmarksNode)getTreeTable().getNodeForRow(row + 1);
				// If the next row is this folder's child, the folder is expanded, and the bottom
				// edge means first child (ONTO) instead of after the folder.
				if(nextNode.getParent().equals(targetNode))
					return DragMode.ONTO;
				else
					return DragMode.AFTER;
				}
			}
		}


	/**
	 * Passes tree table events on to this panel: removal requests go to removeNode, and selections
	 * refresh actions and open bookmarks.
	 */
	class TTListener
		implements TreeTableListener
		{
		public void itemAdded(TreeTableEvent e)
			{}

		public void itemRemoved(TreeTableEvent e)
			{}

		/**
		 * removeNode throws IllegalArgumentException if the requested node is neither a bookmark
		 * nor a folder.
		 */
		public void removalRequested(TreeTableEvent e)
			{
			if(e == null)
				return;
			TreeTableNode node = e.getNode();
			removeNode(node);
			}

		/**
		 * Actions are refreshed for every selection event, including open requests, before the
		 * node is checked.
		 */
		public void selectionMade(TreeTableEvent e)
			{
			refreshActions();

			PanBookmarksNode node = (PanBookmarksNode)e.getNode();
			if(node == null)
				return;

			int id = e.getID();
			// Only open requests open an item, and only bookmarks; folders are ignored.
			if(id == TreeTableEvent.OPEN_REQUESTED)
				{
				// The bookmark opens in the frame that contains this panel.
				if(node instanceof PanBookmark)
					((PanBookmark)node).open((PanFrame)GuiUtilities.getParentFrame(PanBookmarksTreeTablePanel.this));
				}
			}
		}
	}
