/*
 * Builds the TreeTable for the model and then turns table activity into TreeTableEvents for the
 * registered listeners. Selection changes become SELECTED, and a left double-click or Enter
 * becomes OPEN_REQUESTED; both go through fireSelectionMade to selectionMade. Delete and Backspace
 * become REMOVAL_REQUESTED, sent to removalRequested. Subclasses report items they have added or
 * removed with fireItemAdded and fireItemRemoved, and show drop targets through setDragHighlight.
 */
package gov.nasa.giss.ui.treetable;

import gov.nasa.giss.ui.event.TreeTableEvent;
import gov.nasa.giss.ui.event.TreeTableListener;

import java.awt.BorderLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractAction;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.EventListenerList;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * A panel holding a TreeTable in a scroll pane, which tells its TreeTableListeners about the
 * selection, open requests (double-click or Enter, OPEN_REQUESTED) and removal requests (Delete or
 * Backspace). Subclasses may override removeAll() to remove their items, so this class never
 * calls it.
 */
public class TreeTablePanel extends JPanel
{
    /**
     * Where a dragged node would be dropped relative to a row; END is after the last row.
     */
    public enum DragMode { NONE, BEFORE, ONTO, AFTER, END }

    private TreeTableModel model_;
    private TreeTable treeTable_;
    /**
     * The last node reported as selected. Comparing against it means a rebuild that reselects the
     * same node reports nothing.
     */
    private TreeTableNode lastSelected_;
    private EventListenerList listeners_ = new EventListenerList();



    public TreeTablePanel( TreeTableModel model )
    {
        super( new BorderLayout() );
        model_ = model;
        treeTable_ = new TreeTable( model );
        add( new JScrollPane(treeTable_), BorderLayout.CENTER );

        treeTable_.getSelectionModel().addListSelectionListener( new ListSelectionListener() {
            @Override
            public void valueChanged( ListSelectionEvent e )
            {
                TreeTableNode node = treeTable_.getSelectedNode();
                // Adjusting events are skipped, so a refreshRows rebuild reports only its final
                // state. A cleared selection is reported once, with a null node.
                if ( e.getValueIsAdjusting() || (node == lastSelected_) )
                    return;
                lastSelected_ = node;
                fireSelectionMade( TreeTableEvent.SELECTED, node, null );
            }
        });

        treeTable_.addMouseListener( new MouseAdapter() {
            @Override
            public void mouseClicked( MouseEvent e )
            {
                int row = treeTable_.rowAtPoint( e.getPoint() );
                // Only a click count of exactly 2 counts, so a triple click sends one request, not
                // two. The click point goes with the event.
                if ( (row >= 0) && (e.getClickCount() == 2) && SwingUtilities.isLeftMouseButton(e) )
                    fireSelectionMade( TreeTableEvent.OPEN_REQUESTED, treeTable_.getNodeForRow(row), e.getPoint() );
            }
        });

        // Bindings in this map act while the table or a component inside it has focus.
        InputMap im = treeTable_.getInputMap( JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT );
        // Putting ENTER here replaces any binding the look and feel gave it in this map.
        im.put( KeyStroke.getKeyStroke("ENTER"), "tt-open" );
        im.put( KeyStroke.getKeyStroke("DELETE"), "tt-remove" );
        im.put( KeyStroke.getKeyStroke("BACK_SPACE"), "tt-remove" );
        treeTable_.getActionMap().put( "tt-open", new AbstractAction() {
            @Override
            public void actionPerformed( ActionEvent e )
            {
                TreeTableNode node = treeTable_.getSelectedNode();
                if ( node != null )
                    fireSelectionMade( TreeTableEvent.OPEN_REQUESTED, node, null );
            }
        });
        treeTable_.getActionMap().put( "tt-remove", new AbstractAction() {
            @Override
            public void actionPerformed( ActionEvent e )
            {
                TreeTableNode node = treeTable_.getSelectedNode();
                if ( node == null )
                    return;
                // The node is not removed here; the listeners decide and change the tree
                // themselves.
                TreeTableEvent tte = new TreeTableEvent( TreeTablePanel.this,
                    TreeTableEvent.REMOVAL_REQUESTED, node, null );
                for ( TreeTableListener l : listeners_.getListeners(TreeTableListener.class) )
                    l.removalRequested( tte );
            }
        });
    }



    public TreeTableModel getModel()
    {
        return model_;
    }



    public TreeTable getTreeTable()
    {
        return treeTable_;
    }



    public void addTreeTableListener( TreeTableListener listener )
    {
        listeners_.add( TreeTableListener.class, listener );
    }



    /**
     * For subclasses to call once they have added a node.
     */
    protected void fireItemAdded( TreeTableNode node )
    {
        TreeTableEvent e = new TreeTableEvent( this, TreeTableEvent.ITEM_ADDED, node, null );
        for ( TreeTableListener l : listeners_.getListeners(TreeTableListener.class) )
            l.itemAdded( e );
    }



    protected void fireItemRemoved( TreeTableNode node )
    {
        TreeTableEvent e = new TreeTableEvent( this, TreeTableEvent.ITEM_REMOVED, node, null );
        for ( TreeTableListener l : listeners_.getListeners(TreeTableListener.class) )
            l.itemRemoved( e );
    }



    /**
     * SELECTED and OPEN_REQUESTED both reach listeners through selectionMade; the event's id tells
     * them apart. The point is null except for a mouse double-click.
     */
    private void fireSelectionMade( int id, TreeTableNode node, Point p )
    {
        TreeTableEvent e = new TreeTableEvent( this, id, node, p );
        for ( TreeTableListener l : listeners_.getListeners(TreeTableListener.class) )
            l.selectionMade( e );
    }



    /**
     * Draws a line before or after the row, a box around it (ONTO) or a line after the last row
     * (END); (-1, NONE) clears it.
     */
    protected void setDragHighlight( int row, DragMode mode )
    {
        treeTable_.setDragHighlight( row, mode );
    }
}
