/*
 * Carries an event id, the node concerned and an optional mouse point from a TreeTablePanel to its
 * listeners.
 */
package gov.nasa.giss.ui.event;

import gov.nasa.giss.ui.treetable.TreeTableNode;

import java.awt.Point;
import java.util.EventObject;

/**
 * An event of a TreeTablePanel about one node. The id tells a plain selection from a request to
 * open the node (a double-click or Enter).
 */
public class TreeTableEvent extends EventObject
{
    /**
     * The five ids are distinct from 101 to 105; getID returns the one given to the constructor,
     * which is not checked.
     */
    public static final int SELECTED = 101;
    public static final int OPEN_REQUESTED = 102;
    public static final int ITEM_ADDED = 103;
    public static final int ITEM_REMOVED = 104;
    public static final int REMOVAL_REQUESTED = 105;

    private int id_;
    private TreeTableNode node_;
    private Point point_;



    /**
     * @param point where the mouse was, or null for a keyboard or program event.
     */
    public TreeTableEvent( Object source, int id, TreeTableNode node, Point point )
    {
        super( source );
        id_ = id;
        node_ = node;
        // Kept as given, so a caller changing the Point afterwards changes what getPoint returns.
        point_ = point;
    }



    public int getID()
    {
        return id_;
    }



    /**
     * Returns the node, which is null when the selection was cleared.
     */
    public TreeTableNode getNode()
    {
        return node_;
    }



    public Point getPoint()
    {
        return point_;
    }
}
