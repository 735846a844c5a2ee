/*
 * One mouse adapter lets the window be dragged by the empty part of the tab strip, when switched
 * on: a press there records the screen point, and each drag moves the window by the difference.
 * doLayout shrinks the selected page by the inner border's insets after the normal layout, and
 * paintComponent draws the border in the strip that frees. The two depend on each other, so the
 * border is painted only around the selected page and only once the layout has run.
 */
package gov.nasa.giss.ui.tabbedpane;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;

/**
 * A tabbed pane whose tabs are as wide as their titles, which may keep its pages inside an inner
 * border, and whose window may be dragged by the empty part of the tab strip.
 */
public class FolderTabbedPane extends JTabbedPane
{
    private Border innerBorder_;
    private boolean backgroundDraggable_;
    private Point dragStart_;



    public FolderTabbedPane()
    {
        MouseAdapter dragger = new MouseAdapter() {
            @Override
            public void mousePressed( MouseEvent e )
            {
                // The strip is everything above the selected page's top; with no page the whole
                // pane counts.
                boolean onStrip = (getSelectedComponent() == null) ||
                    (e.getY() < getSelectedComponent().getY());
                // Screen coordinates stay valid while the window moves; a null start means this
                // press was not on the empty strip and the drag is ignored.
                dragStart_ = ( backgroundDraggable_ && onStrip &&
                    (indexAtLocation(e.getX(), e.getY()) < 0) ) ? e.getLocationOnScreen() : null;
            }

            @Override
            public void mouseDragged( MouseEvent e )
            {
                Window w = SwingUtilities.getWindowAncestor( FolderTabbedPane.this );
                if ( (dragStart_ == null) || (w == null) )
                    return;
                Point p = e.getLocationOnScreen();
                // Example: a start at (500, 300) and the mouse at (510, 305) move the window by
                // (10, 5).
                w.setLocation( w.getX() + p.x - dragStart_.x, w.getY() + p.y - dragStart_.y );
                // The start is reset each time, so every move adds only the last step.
                dragStart_ = p;
            }
        };
        // Presses come through MouseListener and drags through MouseMotionListener, so the adapter
        // is added as both.
        addMouseListener( dragger );
        addMouseMotionListener( dragger );
    }



    /**
     * Tabs always fit their titles; a fixed tab width is not offered.
     */
    public void setFixedButtonWidth( boolean fixed )
    {
    }



    /**
     * Whether dragging the empty part of the tab strip moves the window.
     */
    public void setBackgroundDraggable( boolean draggable )
    {
        backgroundDraggable_ = draggable;
    }



    /**
     * Sets a border that the pages are laid out inside.
     */
    public void setInnerBorder( Border border )
    {
        innerBorder_ = border;
        // Layout must run again for the pages to shrink or grow to the new insets.
        revalidate();
    }



    @Override
    public void doLayout()
    {
        super.doLayout();
        Component c = getSelectedComponent();
        if ( (innerBorder_ == null) || (c == null) )
            return;
        Insets ins = innerBorder_.getBorderInsets( c );
        Rectangle r = c.getBounds();
        // Example: bounds (0, 30, 200, 170) with 4-pixel insets become (4, 34, 192, 162).
        c.setBounds( r.x + ins.left, r.y + ins.top,
            r.width - ins.left - ins.right, r.height - ins.top - ins.bottom );
    }



    @Override
    protected void paintComponent( Graphics g )
    {
        super.paintComponent( g );
        Component c = getSelectedComponent();
        if ( (innerBorder_ == null) || (c == null) )
            return;
        Insets ins = innerBorder_.getBorderInsets( c );
        // Grows the page's bounds back by the insets, so the border fills exactly the space
        // doLayout freed.
        innerBorder_.paintBorder( c, g, c.getX() - ins.left, c.getY() - ins.top,
            c.getWidth() + ins.left + ins.right, c.getHeight() + ins.top + ins.bottom );
    }
}
