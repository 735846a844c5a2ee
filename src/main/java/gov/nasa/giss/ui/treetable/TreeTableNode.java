/*
 * Holds one level of an ordered tree as a parent link plus an owned list of children. add and
 * remove keep the two directions in step by also setting the child's parent. The lookups
 * getChildAt and getIndexOfChild go through getChildren, so a subclass that overrides it changes
 * what they see. getPath walks parent links up to the top and gives the root-first path; getRoot
 * and the tree column's indent are built on that path.
 */
package gov.nasa.giss.ui.treetable;

import java.util.ArrayList;
import java.util.List;

/**
 * A node of the tree shown in the tree column of a TreeTable. It keeps its parent and an ordered
 * list of children; the tree table shows what getChildCount and getChildren report.
 */
public abstract class TreeTableNode
{
    private TreeTableNode parent_;
    /**
     * Changed only by add and remove.
     */
    private List<TreeTableNode> children_ = new ArrayList<TreeTableNode>();



    /**
     * Returns the name shown in the tree column.
     */
    public abstract String getName();



    /**
     * Returns the object this node stands for.
     */
    public abstract Object getObject();



    public abstract boolean getAllowsChildren();



    public TreeTableNode getParent()
    {
        return parent_;
    }



    public void setParent( TreeTableNode parent )
    {
        // Sets the link only; no child list changes, so calling it directly leaves the two
        // directions to the caller.
        parent_ = parent;
    }



    /**
     * Whether the cells of this node may be edited; false unless a subclass says otherwise.
     */
    public boolean isEditable()
    {
        return false;
    }



    /**
     * A node that does not allow children is a leaf.
     */
    public boolean isLeaf()
    {
        return !getAllowsChildren();
    }



    public int getChildCount()
    {
        return children_.size();
    }



    public TreeTableNode[] getChildren()
    {
        // Returns a copy, so changes to the array do not reach the child list.
        return children_.toArray( new TreeTableNode[children_.size()] );
    }



    /**
     * Goes through getChildren, so a subclass that overrides it is seen the same way here.
     */
    public TreeTableNode getChildAt( int index )
    {
        // An index outside the array throws ArrayIndexOutOfBoundsException.
        return getChildren()[index];
    }



    /**
     * Returns the index of the child among getChildren, or -1 if it is not a child of this node.
     */
    public int getIndexOfChild( TreeTableNode child )
    {
        TreeTableNode[] children = getChildren();
        // Tolerates a subclass whose getChildren returns null, treating it as having no children.
        for ( int i = 0; (children != null) && (i < children.length); i++ )
        {
            if ( children[i] == child )
                return i;
        }
        return -1;
    }



    /**
     * Appends the child and makes this node its parent.
     */
    public void add( TreeTableNode child )
    {
        add( children_.size(), child );
    }



    public void add( int index, TreeTableNode child )
    {
        // The index must be from 0 to the current child count. Only this list and the child's
        // parent link change, so the child should first be removed from any previous parent.
        children_.add( index, child );
        child.setParent( this );
    }



    /**
     * Removes the child at the index and clears its parent.
     */
    public void remove( int index )
    {
        // ArrayList.remove returns the removed child, whose parent link is then cleared.
        children_.remove( index ).setParent( null );
    }



    /**
     * Returns the nodes from the root down to this node.
     */
    public TreeTableNode[] getPath()
    {
        List<TreeTableNode> path = new ArrayList<TreeTableNode>();
        // Each ancestor is put at the front. A top-level child of the root gives [root, child],
        // and a detached node gives just [node].
        for ( TreeTableNode n = this; n != null; n = n.getParent() )
            path.add( 0, n );
        return path.toArray( new TreeTableNode[path.size()] );
    }



    public TreeTableNode getRoot()
    {
        return getPath()[0];
    }



    /**
     * True if the other node is this node or one of its ancestors.
     */
    public boolean isNodeAncestor( TreeTableNode other )
    {
        // Starts at this node, so a node counts as its own ancestor.
        for ( TreeTableNode n = this; n != null; n = n.getParent() )
        {
            if ( n == other )
                return true;
        }
        return false;
    }
}
