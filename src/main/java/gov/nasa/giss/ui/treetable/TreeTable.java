/*
 * Keeps rows_, a flat list of the visible nodes, and serves it to Swing through an inner
 * AbstractTableModel, where row i is rows_.get(i). Visibility comes from expanded_: a node's
 * children are rows only if the node and all its ancestors are in that set. Any TreeModel event,
 * expand or collapse, or makeNodeVisible calls refreshRows, which rebuilds rows_ on the event
 * thread and puts the selection back on the same node. In the tree column the cell value is the
 * node itself, so the renderer and editor turn it into text through the TreeTableModel. dragRow_
 * and dragMode_ hold a drop marker that paintComponent draws over the table.
 */
package gov.nasa.giss.ui.treetable;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.EventQueue;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

import javax.swing.DefaultCellEditor;
import javax.swing.Icon;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * A JTable whose rows are the visible nodes of a TreeTableModel (the root itself is not shown)
 * and whose tree column draws the tree. Clicking a node's handle expands or collapses it.
 */
public class TreeTable extends JTable
{
    private TreeTableModel treeModel_;
    /**
     * Replaced as a whole by refreshRows; row indexes passed to the inner model are positions in
     * this list.
     */
    private List<TreeTableNode> rows_ = new ArrayList<TreeTableNode>();
    /**
     * Identity-based, so nodes that are equal but distinct are tracked separately. Collapsing a
     * node removes only that node, so its descendants reopen as they were.
     */
    private Set<TreeTableNode> expanded_ =
        Collections.newSetFromMap( new IdentityHashMap<TreeTableNode, Boolean>() );
    /**
     * Model index of the tree column; it stays 0 when no column has the class
     * TreeTableModel.class.
     */
    private int treeColumn_;
    private TreeTableCellRenderer treeRenderer_ = new TreeTableCellRenderer();
    private DefaultTableCellRenderer cellRenderer_ = new DefaultTableCellRenderer();
    private TableCellEditor treeEditor_;
    /**
     * -1 with NONE means no marker; both are changed only through setDragHighlight.
     */
    private int dragRow_ = -1;
    private TreeTablePanel.DragMode dragMode_ = TreeTablePanel.DragMode.NONE;



    public TreeTable( TreeTableModel model )
    {
        treeModel_ = model;
        // Walking down from the last column leaves the lowest matching index in treeColumn_ when
        // several columns qualify.
        for ( int i = model.getColumnCount() - 1; i >= 0; i-- )
        {
            if ( model.getColumnClass(i) == TreeTableModel.class )
                treeColumn_ = i;
        }
        // The root must be in the set before visibleNodes runs, otherwise addVisibleChildren stops
        // at the root and the table starts empty.
        expanded_.add( model.getRoot() );
        rows_ = visibleNodes();

        setModel( new AbstractTableModel() {
            @Override
            public int getRowCount()
            {
                return rows_.size();
            }

            @Override
            public int getColumnCount()
            {
                return treeModel_.getColumnCount();
            }

            @Override
            public String getColumnName( int column )
            {
                return treeModel_.getColumnName( column );
            }

            @Override
            public Object getValueAt( int row, int column )
            {
                TreeTableNode node = rows_.get( row );
                // Handing back the node rather than its text lets the renderer compute the indent
                // and handle from it.
                return ( column == treeColumn_ ) ? node : treeModel_.getValueAt( node, column );
            }

            @Override
            public boolean isCellEditable( int row, int column )
            {
                // Only the tree column can be edited, and only for nodes whose isEditable returns
                // true.
                return ( column == treeColumn_ ) && rows_.get( row ).isEditable();
            }

            @Override
            public void setValueAt( Object value, int row, int column )
            {
                treeModel_.setValueAt( value, rows_.get(row), column );
            }
        });

        // the tree column's editor starts from the cell's text, not from the node; a double-click
        // opens the node, so editing starts from the keyboard (e.g. F2)
        DefaultCellEditor editor = new DefaultCellEditor( new JTextField() ) {
            @Override
            public java.awt.Component getTableCellEditorComponent( JTable table, Object value,
                boolean isSelected, int row, int column )
            {
                // The incoming value is the node, because getValueAt returns it for the tree
                // column; it is replaced by the model's value so the text field shows text.
                Object text = treeModel_.getValueAt( (TreeTableNode) value, column );
                return super.getTableCellEditorComponent( table, text, isSelected, row, column );
            }
        };
        editor.setClickCountToStart( Integer.MAX_VALUE );
        treeEditor_ = editor;

        // Single selection matches getSelectedNode and setSelectedNode, which deal with one row
        // only.
        setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
        setShowGrid( false );
        setFillsViewportHeight( true );

        // Every kind of change rebuilds all rows from the tree; the event's indexes and children
        // are not read.
        model.addTreeModelListener( new TreeModelListener() {
            @Override
            public void treeNodesChanged( TreeModelEvent e )
            {
                refreshRows();
            }

            @Override
            public void treeNodesInserted( TreeModelEvent e )
            {
                refreshRows();
            }

            @Override
            public void treeNodesRemoved( TreeModelEvent e )
            {
                refreshRows();
            }

            @Override
            public void treeStructureChanged( TreeModelEvent e )
            {
                refreshRows();
            }
        });

        addMouseListener( new MouseAdapter() {
            @Override
            public void mousePressed( MouseEvent e )
            {
                int row = rowAtPoint( e.getPoint() );
                int column = columnAtPoint( e.getPoint() );
                // The view column is converted because the user may reorder columns. Presses
                // outside any row or outside the tree column are left to the table.
                if ( (row < 0) || (convertColumnIndexToModel(column) != treeColumn_) )
                    return;
                TreeTableNode node = rows_.get( row );
                // x is measured from the cell's left edge. The handle occupies the 16 pixels just
                // before the node's indent. Example: a grandchild of the root has indent 32, so a
                // press with 16 <= x < 32 toggles it. Leaves have no handle, so presses on them
                // never toggle.
                int x = e.getX() - getCellRect( row, column, false ).x;
                int indent = TreeTableCellRenderer.indentOf( node );
                if ( !node.isLeaf() && (x < indent) && (x >= indent - 16) )
                    setExpanded( node, !isExpanded(node) );
            }
        });
    }



    public TreeTableModel getTreeTableModel()
    {
        return treeModel_;
    }



    @Override
    public TableCellRenderer getCellRenderer( int row, int column )
    {
        int mcol = convertColumnIndexToModel( column );
        if ( mcol == treeColumn_ )
            return treeRenderer_;
        // The one shared renderer is realigned on every call, so each non-tree cell gets its own
        // column's alignment before it is painted.
        cellRenderer_.setHorizontalAlignment( treeModel_.getColumnAlignment(mcol) );
        return cellRenderer_;
    }



    @Override
    public TableCellEditor getCellEditor( int row, int column )
    {
        if ( convertColumnIndexToModel(column) == treeColumn_ )
            return treeEditor_;
        return super.getCellEditor( row, column );
    }



    /**
     * Keeps the selection on the pressed row while the mouse is dragged, so that a drag gesture
     * takes the pressed node.
     */
    @Override
    public void changeSelection( int row, int column, boolean toggle, boolean extend )
    {
        // getCurrentEvent is the event being dispatched right now. It is null outside dispatch,
        // and then the change always goes through. During a drag the call is dropped, so the row
        // pressed stays selected.
        AWTEvent e = EventQueue.getCurrentEvent();
        if ( (e == null) || (e.getID() != MouseEvent.MOUSE_DRAGGED) )
            super.changeSelection( row, column, toggle, extend );
    }



    public void setLeafIcon( Icon icon )
    {
        treeRenderer_.setLeafIcon( icon );
    }



    public void setClosedIcon( Icon icon )
    {
        treeRenderer_.setClosedIcon( icon );
    }



    /**
     * Returns the selected node, or null if none is selected.
     */
    public TreeTableNode getSelectedNode()
    {
        int row = getSelectedRow();
        // A negative selected row means no selection; any other row indexes rows_.
        return ( row < 0 ) ? null : rows_.get( row );
    }



    /**
     * Selects the node if it is visible; otherwise (or for null) clears the selection.
     */
    public void setSelectedNode( TreeTableNode node )
    {
        // For null, or for a node inside a collapsed branch, getRowForNode gives -1, so the
        // selection is cleared.
        int row = getRowForNode( node );
        if ( row < 0 )
            clearSelection();
        else
            setRowSelectionInterval( row, row );
    }



    /**
     * Returns the node's row, or -1 if the node is not visible.
     */
    public int getRowForNode( TreeTableNode node )
    {
        // A linear scan with identity comparison, so the cost grows with the number of visible
        // rows.
        for ( int i = 0; i < rows_.size(); i++ )
        {
            if ( rows_.get(i) == node )
                return i;
        }
        return -1;
    }



    public TreeTableNode getNodeForRow( int row )
    {
        // Like any ArrayList access, a row outside 0 to getRowCount()-1 throws
        // IndexOutOfBoundsException.
        return rows_.get( row );
    }



    public boolean isExpanded( TreeTableNode node )
    {
        // The root is in the set from construction, so it counts as expanded unless it is
        // collapsed through setExpanded.
        return expanded_.contains( node );
    }



    public void expandNode( TreeTableNode node )
    {
        setExpanded( node, true );
    }



    /**
     * Expands the node's ancestors and scrolls the node into view.
     */
    public void makeNodeVisible( TreeTableNode node )
    {
        // Only the ancestors are expanded; the node keeps its own state. For the root the loop
        // adds nothing, and since the root never has a row, nothing scrolls.
        for ( TreeTableNode n = node.getParent(); n != null; n = n.getParent() )
            expanded_.add( n );
        refreshRows();
        int row = getRowForNode( node );
        if ( row >= 0 )
            scrollRectToVisible( getCellRect(row, 0, true) );
    }



    /**
     * Both directions end in a full rebuild, so rows_ and the row count follow the new state.
     */
    private void setExpanded( TreeTableNode node, boolean expanded )
    {
        if ( expanded )
            expanded_.add( node );
        else
            expanded_.remove( node );
        refreshRows();
    }



    /**
     * Rebuilds the rows on the event thread, keeping the selected node selected if it is still
     * visible. Selection listeners see only the final change (the others are adjusting).
     */
    private void refreshRows()
    {
        // Called from another thread, this queues itself on the event thread and returns at once,
        // so the rows change later.
        if ( !EventQueue.isDispatchThread() )
        {
            EventQueue.invokeLater( this::refreshRows );
            return;
        }
        // Editing is cancelled because after the rebuild the editing row may belong to a different
        // node.
        if ( isEditing() )
            getCellEditor().cancelCellEditing();
        // Read before rows_ is replaced, since getSelectedNode looks up the old row in rows_.
        TreeTableNode selected = getSelectedNode();
        ListSelectionModel lsm = getSelectionModel();
        // no data-changed event: the table would clear the selection, which listeners would see
        lsm.setValueIsAdjusting( true );
        rows_ = visibleNodes();
        // If the node is now hidden or gone, getRowForNode is -1 and the selection is cleared
        // instead.
        setSelectedNode( selected );
        lsm.setValueIsAdjusting( false );
        // The row count changed without a table model event, so layout and painting are asked for
        // explicitly.
        revalidate();
        repaint();
    }



    private List<TreeTableNode> visibleNodes()
    {
        List<TreeTableNode> rows = new ArrayList<TreeTableNode>();
        addVisibleChildren( treeModel_.getRoot(), rows );
        return rows;
    }



    private void addVisibleChildren( TreeTableNode node, List<TreeTableNode> rows )
    {
        // A node that is not expanded adds none of its children. The node itself was already added
        // by its parent's loop.
        if ( !expanded_.contains(node) )
            return;
        for ( int i = 0; i < node.getChildCount(); i++ )
        {
            TreeTableNode child = node.getChildAt( i );
            rows.add( child );
            // Recursing right after each add gives preorder, so each node sits directly above its
            // visible descendants.
            addVisibleChildren( child, rows );
        }
    }



    /**
     * Shows where a dragged node would go; (-1, NONE) clears it.
     */
    void setDragHighlight( int row, TreeTablePanel.DragMode mode )
    {
        dragRow_ = row;
        dragMode_ = mode;
        repaint();
    }



    @Override
    protected void paintComponent( Graphics g )
    {
        super.paintComponent( g );
        // The bounds check also covers a marker row left over from before a rebuild shrank the
        // table.
        if ( (dragMode_ == TreeTablePanel.DragMode.NONE) || (dragRow_ < 0) || (dragRow_ >= getRowCount()) )
            return;
        Rectangle r = getCellRect( dragRow_, convertColumnIndexToView(treeColumn_), true );
        // Lines start at the node's indent, which is where the icon sits, so the marker shows the
        // level the drop applies to.
        int x = r.x + TreeTableCellRenderer.indentOf( rows_.get(dragRow_) );
        Color c = UIManager.getColor( "Table.focusCellForeground" );
        g.setColor( (c == null) ? Color.BLACK : c );
        switch ( dragMode_ )
        {
            case BEFORE:
                g.fillRect( x, r.y, getWidth() - x, 2 );
                break;
            case ONTO:
                g.drawRect( r.x, r.y, getWidth() - r.x - 1, r.height - 1 );
                break;
            case AFTER:
                g.fillRect( x, r.y + r.height - 2, getWidth() - x, 2 );
                break;
            // Only END reaches this branch, since NONE returned earlier. Its line runs under
            // dragRow_ from the cell's left edge instead of the indent.
            default:
                g.fillRect( r.x, r.y + r.height - 2, getWidth() - r.x, 2 );
                break;
        }
    }
}
