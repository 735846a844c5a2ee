/*
 * A single JLabel is reused for every tree cell. getTableCellRendererComponent stores the handle
 * icon and indent for the node being painted. The getInsets overrides add that indent, so the
 * label's own painting puts the icon and text to the right of it. paintComponent then draws the
 * handle in the 16 pixel slot just left of the icon. setLeftShift moves all of this left, and each
 * new cell resets the shift.
 */
package gov.nasa.giss.ui.treetable;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.table.TableCellRenderer;

/**
 * Renders the tree column of a TreeTable: the node's value indented by its depth, after an
 * expand/collapse handle and the leaf or folder icon. The value given to it is the node itself.
 */
public class TreeTableCellRenderer extends JLabel implements TableCellRenderer
{
    /**
     * The extra indent per level below the top-level rows.
     */
    private static final int LEVEL_INDENT = 16;
    private static final int HANDLE_WIDTH = 16;
    /**
     * An empty one pixel border used for cells without focus in place of the focus border.
     */
    private static final Border NO_FOCUS_BORDER = BorderFactory.createEmptyBorder( 1, 1, 1, 1 );

    private Icon leafIcon_ = UIManager.getIcon( "Tree.leafIcon" );
    private Icon closedIcon_ = UIManager.getIcon( "Tree.closedIcon" );
    private Icon handle_;
    private int indent_;
    private int leftShift_;



    public TreeTableCellRenderer()
    {
        setOpaque( true );
    }



    void setLeafIcon( Icon icon )
    {
        leafIcon_ = icon;
    }



    void setClosedIcon( Icon icon )
    {
        closedIcon_ = icon;
    }



    @Override
    public Component getTableCellRendererComponent( JTable table, Object value,
        boolean isSelected, boolean hasFocus, int row, int column )
    {
        TreeTable tt = (TreeTable) table;
        TreeTableNode node = (TreeTableNode) value;
        // The value handed in is the node, so the text is fetched from the model for this model
        // column.
        Object text = tt.getTreeTableModel().getValueAt( node, table.convertColumnIndexToModel(column) );

        setText( (text == null) ? "" : text.toString() );
        // Any node that allows children gets the closed icon, even when it is expanded.
        setIcon( node.isLeaf() ? leafIcon_ : closedIcon_ );
        setFont( table.getFont() );
        setBackground( isSelected ? table.getSelectionBackground() : table.getBackground() );
        setForeground( isSelected ? table.getSelectionForeground() : table.getForeground() );
        setBorder( hasFocus ? UIManager.getBorder("Table.focusCellHighlightBorder") : NO_FOCUS_BORDER );

        handle_ = null;
        if ( !node.isLeaf() )
            handle_ = UIManager.getIcon( tt.isExpanded(node) ? "Tree.expandedIcon" : "Tree.collapsedIcon" );
        indent_ = indentOf( node );
        // Cleared so a shift set for one painting does not carry over to the next cell.
        leftShift_ = 0;
        return this;
    }



    /**
     * Returns the x at which the node's icon is drawn.
     */
    public int getIconX( JTable table, Object node, Graphics g )
    {
        // Uses the border insets without the stored indent, so the result depends only on the
        // given node and not on the last cell rendered.
        return super.getInsets().left + indentOf( (TreeTableNode) node );
    }



    /**
     * Paints everything the given number of pixels further left, e.g. so that a drag image
     * starts at the icon.
     */
    public void setLeftShift( int px )
    {
        leftShift_ = px;
    }



    /**
     * Room for the handle of every level above the node and its own; the root is not shown.
     */
    static int indentOf( TreeTableNode node )
    {
        // Example: a top-level node has path [root, a] of length 2, giving 0*16+16 = 16; its child
        // gives 32. Math.max keeps the root (length 1) at 16.
        return Math.max( 0, node.getPath().length - 2 ) * LEVEL_INDENT + HANDLE_WIDTH;
    }



    @Override
    public Insets getInsets()
    {
        // Sends the no-argument form through the overload below, so both forms include the indent.
        return getInsets( new Insets(0, 0, 0, 0) );
    }



    @Override
    public Insets getInsets( Insets insets )
    {
        Insets ins = super.getInsets( insets );
        // Example: indent 32 with a shift of 32 puts the icon right at the border's inner edge.
        ins.left += indent_ - leftShift_;
        return ins;
    }



    @Override
    protected void paintComponent( Graphics g )
    {
        super.paintComponent( g );
        if ( handle_ != null )
        {
            // The handle slot ends where the icon begins. The icon is centred in the slot, so an 8
            // pixel wide handle is drawn 4 pixels into it, and it is also centred vertically.
            int x = super.getInsets().left + indent_ - leftShift_ - HANDLE_WIDTH;
            handle_.paintIcon( this, g, x + (HANDLE_WIDTH - handle_.getIconWidth()) / 2,
                (getHeight() - handle_.getIconHeight()) / 2 );
        }
    }
}
