/*
 * Subclasses give the columns, their alignment and the cell values for each node, and may store
 * edited values through setValueAt. The root is fixed when the model is made. Listeners sit in an
 * EventListenerList, and nodeInserted and nodeRemoved build one TreeModelEvent for a single child
 * and hand it to each listener in turn. TreeTable registers such a listener and rebuilds all its
 * rows on any event.
 */
package gov.nasa.giss.ui.treetable;

import javax.swing.event.EventListenerList;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;

/**
 * The columns and cell values of a TreeTable over a tree of TreeTableNodes. The column whose
 * class is TreeTableModel.class shows the tree. Callers change the node tree first and then call
 * nodeInserted or nodeRemoved, which only tell the listeners.
 */
public abstract class TreeTableModel
{
    /**
     * Assigned only in the constructor, so the root never changes for the model's life.
     */
    private TreeTableNode root_;
    private EventListenerList listeners_ = new EventListenerList();



    public TreeTableModel( TreeTableNode root )
    {
        root_ = root;
    }



    public TreeTableNode getRoot()
    {
        return root_;
    }



    public boolean isRoot( TreeTableNode node )
    {
        // Identity comparison, not equals.
        return node == root_;
    }



    public abstract int getColumnCount();

    public abstract String getColumnName( int column );

    public abstract Class getColumnClass( int column );

    /**
     * Returns the SwingConstants alignment of the column's values.
     */
    public abstract int getColumnAlignment( int column );

    public abstract Object getValueAt( TreeTableNode node, int column );

    public abstract void setValueAt( Object value, TreeTableNode node, int column );



    public void addTreeModelListener( TreeModelListener listener )
    {
        listeners_.add( TreeModelListener.class, listener );
    }



    /**
     * Tells the listeners that the child was inserted into the parent at the index.
     */
    public void nodeInserted( TreeTableNode parent, int index, TreeTableNode child )
    {
        // The path is built from the parent's links as they are now, so it runs from the tree's
        // root down to the parent.
        TreeModelEvent e = new TreeModelEvent( this, parent.getPath(), new int[] { index },
            new Object[] { child } );
        for ( TreeModelListener l : listeners_.getListeners(TreeModelListener.class) )
            l.treeNodesInserted( e );
    }



    /**
     * Tells the listeners that the child was removed from the parent at the index.
     */
    public void nodeRemoved( TreeTableNode parent, int index, TreeTableNode child )
    {
        // Only the parent's path is used, which still works after remove has cleared the child's
        // parent link.
        TreeModelEvent e = new TreeModelEvent( this, parent.getPath(), new int[] { index },
            new Object[] { child } );
        for ( TreeModelListener l : listeners_.getListeners(TreeModelListener.class) )
            l.treeNodesRemoved( e );
    }
}
