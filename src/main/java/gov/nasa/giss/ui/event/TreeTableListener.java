/*
 * Receives a TreeTablePanel's events through four callbacks, each handed a TreeTableEvent.
 */
package gov.nasa.giss.ui.event;

import java.util.EventListener;

/**
 * Receives the events of a TreeTablePanel.
 */
public interface TreeTableListener extends EventListener
{
    /**
     * A node was added; the event's id is ITEM_ADDED.
     */
    void itemAdded( TreeTableEvent e );

    /**
     * A node was removed; the event's id is ITEM_REMOVED.
     */
    void itemRemoved( TreeTableEvent e );

    /** The user pressed Delete or Backspace on the selected node. */
    void removalRequested( TreeTableEvent e );

    /** The selection changed (SELECTED) or the user asked to open the node (OPEN_REQUESTED). */
    void selectionMade( TreeTableEvent e );
}
