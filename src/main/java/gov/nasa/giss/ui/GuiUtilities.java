package gov.nasa.giss.ui;

import gov.nasa.giss.ui.menu.GissMenuBar;
import gov.nasa.giss.ui.tabbedpane.FolderTabbedPane;
import gov.nasa.giss.util.PlatformUtilities;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.KeyboardFocusManager;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetListener;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.TitledBorder;

/**
 * Utility methods for use with AWT/Swing GUI components.
 */
public final class GuiUtilities
{
    /**
     * Each variant maps to the Mac "JComponent.sizeVariant" value regular, small or mini, or to a
     * font scale for tables and plain tabbed panes.
     */
    private enum SizeVariant { REGULAR, SMALL, MINI };


    /**
     * Compared with UIManager's "Focus.color" in fillPopupSelectionBackground to choose the
     * graphite gradient over the blue one.
     */
    private static final Color GRAPHITE_FOCUS_COLOR =
            new Color( 94, 107, 121 );



    /**
     * Static helpers only; the class is never instantiated.
     */
    private GuiUtilities()
    {
    }



    /**
     * Attaches the action to a component under the specified key stroke. This
     * method creates an entry in the component's input map and an entry in its
     * action map.
     */
    public static void attachAction( JComponent jc, AbstractAction action, String keyStroke )
    {
        // WHEN_IN_FOCUSED_WINDOW makes the key stroke fire whenever jc's window has focus, not
        // only when jc itself has focus.
        InputMap im = jc.getInputMap( JComponent.WHEN_IN_FOCUSED_WINDOW );
        ActionMap am = jc.getActionMap();

        // The action's NAME links the input map entry to the action map entry, so two actions with
        // the same name on one component replace each other.
        im.put( KeyStroke.getKeyStroke(keyStroke), action.getValue(Action.NAME) );
        am.put( action.getValue(Action.NAME), action );
    }



    /** Returns the frame that is currently active, or null if the active
     *  window is not a JFrame.
     */
    public static JFrame getActiveFrame()
    {
        KeyboardFocusManager kfm = KeyboardFocusManager.getCurrentKeyboardFocusManager();
        if ( kfm == null )
            return null;

        Window front = kfm.getActiveWindow();
        // instanceof is false for null, so having no active window also returns null, as does an
        // active JDialog.
        if ( !(front instanceof JFrame) )
            return null;

        return (JFrame) front;
    }



    /** Returns the parent JFrame of the specified component, or null if
     *  the component doesn't have a parent JFrame.
     */
    public static JFrame getParentFrame( JComponent jc )
    {
        Container tla = jc.getTopLevelAncestor();
        if ( tla == null )
        {
            // tla will be null for a component inside a popup menu, so
            // grab the popup's invoker and query that instead.
            
            Component parent = jc.getParent();
            // Only the direct parent is checked; a component nested deeper inside the popup keeps
            // a null result.
            if ( parent instanceof JPopupMenu )
            {
                Component invoker = ((JPopupMenu)parent).getInvoker();
                if ( (invoker != null) && (invoker instanceof JComponent) )
                    tla = ((JComponent)invoker).getTopLevelAncestor();
            }
        }

        if ( (tla != null) && (tla instanceof JFrame) )
            return (JFrame)tla;

        return null;
    }



    /** Returns the parent Window of the specified component, or null if
     *  the component doesn't have a parent Window.
     */
    public static Window getParentWindow( JComponent jc )
    {
        Container tla = jc.getTopLevelAncestor();
        if ( tla == null )
        {
            // tla will be null for a component inside a popup menu, so
            // grab the popup's invoker and query that instead.

            Component parent = jc.getParent();
            if ( parent instanceof JPopupMenu )
            {
                Component invoker = ((JPopupMenu)parent).getInvoker();
                if ( (invoker != null) && (invoker instanceof JComponent) )
                    tla = ((JComponent)invoker).getTopLevelAncestor();
            }
        }

        // Unlike getParentFrame, a JDialog or JWindow ancestor is also returned here.
        if ( (tla != null) && (tla instanceof Window) )
            return (Window)tla;

        return null;
    }



    /**
     * Refreshes the menu bar of the currently active frame on the event
     * dispatch thread, if that menu bar is a GissMenuBar.
     */
    public static void refreshFrontFrameMenuBar()
    {
        // The frame is captured now, so the later refresh applies to this frame even if another
        // frame has become active in the meantime.
        final JFrame front = getActiveFrame();
        if ( front == null )
            return;

        EventQueue.invokeLater( new Runnable() {
          @Override
            public void run()
            {
                // The menu bar is read when the runnable runs, not when it is scheduled.
                JMenuBar mbar = front.getJMenuBar();
                if ( ( mbar != null ) && ( mbar instanceof GissMenuBar ) )
                    ((GissMenuBar)mbar).refresh();
            }
        });
    }



    /**
     * Returns the default screen's bounds, or null if the default device has no default
     * configuration.
     */
    public static Rectangle getMainScreenBounds()
    {
        GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
        GraphicsDevice gd = ge.getDefaultScreenDevice();
        GraphicsConfiguration gc = gd.getDefaultConfiguration();
        if ( gc == null )
            return null;
        return gc.getBounds();
    }



    /**
     * Uses the screen holding the active frame, and falls back to the main screen when no JFrame
     * is active.
     */
    public static Rectangle getActiveScreenBounds()
    {
        JFrame jf = getActiveFrame();
        if ( jf != null )
        {
            GraphicsConfiguration gc = jf.getGraphicsConfiguration();
            return gc.getBounds();
        }
        else
            return getMainScreenBounds();
    }



    /**
     * Checks whether the specified component's parent Window
     * currently has keyboard focus. This is useful where selection
     * colors depend on whether or not the window of interest
     * currently has focus. This method returns false if the
     * component does not have a parent Window.
     */
    public static boolean isParentWindowFocused( Component c )
    {
        // getWindowAncestor gives null for a component not placed in any window, which makes the
        // result false.
        Window window = SwingUtilities.getWindowAncestor( c );
        return ( (window != null) && window.isFocused() );
    }



    /**
     * Applies the "brushed metal" look to the specified frame and returns
     * true. This is only done on Mac OS X; elsewhere this method returns
     * false.
     */
    public static boolean applyBrushMetalLook( JFrame frame )
    {
        if ( PlatformUtilities.isMacintosh() )
        {
            // The property is set only on the Mac, so other platforms never receive it.
            frame.getRootPane().putClientProperty("apple.awt.brushMetalLook",
                                                  Boolean.TRUE);
            return true;
        }
        else
            return false;
    }



    /**
     * Fixes the minimum and maximum size of the component to its freshly
     * computed preferred size.
     */
    public static void restrictSize( JComponent jc )
    {
        // this reset is to force the next call to getPreferredSize to recalculate
        // the minimum required size of the component. if we don't do this, then
        // getPreferredSize will always return the current preferred size, even if
        // the size of the component has changed since the last call.

        jc.setPreferredSize(null);

        // After these calls minimum, maximum and preferred size are all equal, so a layout that
        // honours them can neither stretch nor shrink jc.
        jc.setMinimumSize(jc.getPreferredSize());
        jc.setMaximumSize(jc.getPreferredSize());
    }



    /**
     * Reduces the font size of the component by the specified number of
     * points. This is only done on the Mac.
     **/
    public static void reduceComponentFont( Component component, int reduction )
    {
        if ( PlatformUtilities.isMacintosh() )
        {
            Font f = component.getFont();
            if ( f != null )
            {
                // With 13 pt and a reduction of 2 the font becomes 11 pt; a negative reduction
                // enlarges it.
                component.setFont( f.deriveFont((float)(f.getSize() - reduction)) );
            }
        }
    }



    /**
     * Sets the component and all of its children to the regular size variant.
     */
    public static void setSizeRegular( JComponent jc )
    {
        setSizeVariant( jc, SizeVariant.REGULAR );
    }



    public static void setSizeRegular( Border border )
    {
        setSizeVariant( border, SizeVariant.REGULAR );
    }



    /**
     * Sets the component and all of its children to the small size variant.
     */
    public static void setSizeSmall( JComponent jc )
    {
        setSizeVariant( jc, SizeVariant.SMALL );
    }



    public static void setSizeSmall( Border border )
    {
        setSizeVariant( border, SizeVariant.SMALL );
    }



    /**
     * Sets the component and all of its children to the mini size variant.
     */
    public static void setSizeMini( JComponent jc )
    {
        setSizeVariant( jc, SizeVariant.MINI );
    }



    public static void setSizeMini( Border border )
    {
        setSizeVariant( border, SizeVariant.MINI );
    }


    /**
     * Children are handled first, depth first, and then the component itself; a null component is
     * ignored.
     */
    private static void setSizeVariant( JComponent jc, SizeVariant size )
    {
        if ( jc == null )
            return;

        // getComponents lists only direct children; the recursion reaches the deeper ones.
        for ( Component c: jc.getComponents() )
        {
            if ( c instanceof JComponent )
                setSizeVariant( (JComponent) c, size );
        }

        if ( PlatformUtilities.isMacintosh() )
        {
            // we don't use the sizeVariant client property on JTable and
            // JTabbedPane (unless it is a folder tab pane); we adjust their
            // font sizes manually instead.

            if ( jc instanceof JSpinner )
            {
                // adjust the size of the spinner's text editor

                JComponent jce = ((JSpinner)jc).getEditor();
                // A default editor gets the variant on its text field; any other editor gets it
                // directly.
                if ( jce instanceof JSpinner.DefaultEditor )
                {
                    JTextField jtf = ((JSpinner.DefaultEditor)jce).getTextField();
                    setSizeVariant( jtf, size );
                }
                else
                    setSizeVariant( jce, size );
            }

            // subclasses of JTable/JTabbedPane are handled like their
            // superclasses, except FolderTabbedPane, which uses the
            // sizeVariant property.

            if ( ( jc instanceof JTable ) ||
                 ( ( jc instanceof JTabbedPane ) && ! ( jc instanceof FolderTabbedPane ) ) )
            {
                // SMALL and MINI both scale by 0.9 and the result is floored, so 13 pt becomes
                // floor(11.7) = 11 pt. The current font is scaled each time, so a second call
                // gives 9 pt.
                double multiple = 1;
                if ( size == SizeVariant.SMALL )
                    multiple = 0.9;
                else if ( size == SizeVariant.MINI )
                    multiple = 0.9;

                // adjust the size of the component

                Font f = jc.getFont();
                if ( f != null )
                {
                    float fsize = (float)Math.floor( multiple * f.getSize() );
                    jc.setFont( f.deriveFont(fsize) );
                }
            }
            else
            {
                String value = "regular";
                if ( size == SizeVariant.SMALL )
                    value = "small";
                else if ( size == SizeVariant.MINI )
                    value = "mini";

                // The client property is set only on the Mac, and only on components that did not
                // get the font scaling.
                jc.putClientProperty( "JComponent.sizeVariant", value );
            }
        }

        // at this point we've changed the size of the widget but its
        // preferred/min/max sizes may not have changed, so we
        // explicitly reset them.

        if ( ( jc instanceof JTextField ) ||
             ( jc instanceof JSpinner ) ||
             ( jc instanceof JComboBox ) ||
             ( jc instanceof JLabel ) ||
             ( jc instanceof JCheckBox ) ||
             ( jc instanceof JButton ) ||
             ( jc instanceof JToggleButton ) )
        {
            // This runs on every platform, so these widget types always have min and max pinned to
            // their preferred size.
            restrictSize( jc );
        }
    }



    /**
     * Does nothing off the Mac. On the Mac every TitledBorder inside the border tree loses 2 pt
     * whatever the variant, and repeated calls keep shrinking it.
     */
    private static void setSizeVariant( Border border, SizeVariant size )
    {
        if ( PlatformUtilities.isMacintosh() )
        {
            // only the title font of titled borders is adjusted; compound
            // borders are searched for titled borders.

            if ( border == null )
                return;

            if ( border instanceof TitledBorder )
            {
                TitledBorder tb = (TitledBorder)border;
                Font f = tb.getTitleFont();
                if ( f != null )
                {
                    tb.setTitleFont( f.deriveFont( (float)(f.getSize() - 2) ) );
                }
            }
            else if ( border instanceof CompoundBorder )
            {
                CompoundBorder cb = (CompoundBorder)border;
                // Both halves are searched, so nested compound borders such as those built by
                // repeated padBorder calls are covered.
                setSizeVariant( cb.getOutsideBorder(), size );
                setSizeVariant( cb.getInsideBorder(), size );
            }
        }
    }



    /**
     * Adds padding around the component's existing border, such that its
     * contents are inset from the top, left, bottom, and right edges by the
     * specified number of pixels.
     */
    public static void padBorder( JComponent jc, int top, int left, int bottom, int right )
    {
        // The existing border may be null. Each call wraps another layer, so repeated calls add up
        // the padding.
        Border innerBorder = jc.getBorder();
        Border outerBorder = BorderFactory.createEmptyBorder( top, left, bottom, right );
        // The empty border is the outer one, so the padding lies outside the existing border.
        jc.setBorder( new CompoundBorder(outerBorder, innerBorder) );
    }



    /**
     * Creates a titled border with padding inside it.
     */
    public static CompoundBorder createPaddedTitleBorder( String s )
    {
        Border outerBorder = BorderFactory.createTitledBorder( s );
        // Padding between the titled frame and the contents: top 2, left 4, bottom 4, right 4.
        Border innerBorder = BorderFactory.createEmptyBorder( 2, 4, 4, 4 );
        return new CompoundBorder( outerBorder, innerBorder );
    }



    /**
     * Creates a titled border with a white title and padding inside it.
     */
    public static CompoundBorder createPaddedHudTitleBorder( String s )
    {
        TitledBorder outerBorder = new TitledBorder( s );
        Border innerBorder = BorderFactory.createEmptyBorder( 2, 4, 4, 4 );
        // Apart from the white title, this builds the same border as createPaddedTitleBorder.
        outerBorder.setTitleColor( Color.WHITE );
        return new CompoundBorder( outerBorder, innerBorder );
    }



    /**
     * Fills the background of a pop-up menu item with the selection color.
     * On the Mac a gradient is drawn, using graphite colors if the focus color
     * is the graphite one. Elsewhere the LaF's popup menu selection background
     * is used, or the menu item selection background if none is specified.
     * The Graphics object should be the Graphics object of the JMenuItem that
     * needs to be redrawn.
     */
    public static void fillPopupSelectionBackground( Graphics g, int x, int y,
        int width, int height )
    {
        if ( PlatformUtilities.isMacintosh() )
        {
            // the focus color tells whether graphite mode is in use, in
            // which case graphite selection colors are drawn.

            Color selBg = UIManager.getColor( "Focus.color" );
            Graphics2D g2d = (Graphics2D) g;

            // Only an exact RGB match with the graphite color picks the graphite gradient; every
            // other focus color gets the blue one.
            if ( selBg.equals(GRAPHITE_FOCUS_COLOR) )
            {
                GradientPaint paint = new GradientPaint(
                    x + 1, y, new Color(0x81, 0x88, 0x8F),
                    x + 1, y + height, new Color(0x6E, 0x76, 0x81) );
                g2d.setPaint( paint );
                g2d.fillRect( x, y, width, height );
                
                g.setColor( new Color(0x75, 0x7C, 0x84) );
                // The edge lines lie inside the filled area: with y = 0 and height = 20 they are
                // drawn on rows 0 and 19.
                g.drawLine( x, y, x + width - 1, y );

                g.setColor( new Color(0x5D, 0x67, 0x72) );
                g.drawLine( x, y + height - 1, x + width - 1, y + height - 1);
            }
            else
            {
                GradientPaint paint = new GradientPaint(
                    x, y, new Color(112, 133, 247),
                    x, y + height, new Color(67, 88, 244) );
                g2d.setPaint( paint );
                g2d.fillRect( x, y, width, height );
                
                g.setColor( new Color(102, 122, 237) );
                g.drawLine( x, y, x + width - 1, y );

                g.setColor( new Color(58, 75, 236) );
                g.drawLine( x, y + height - 1, x + width - 1, y + height - 1 );
            }
        }
        else
        {
            Color selBg = UIManager.getColor( "PopupMenu.selectionBackground" );
            // Used when the look and feel defines no popup-specific selection color.
            if ( selBg == null )
                selBg = UIManager.getColor( "MenuItem.selectionBackground" );

            g.setColor( selBg );
            g.fillRect( x, y, width, height );
        }
    }



    /**
     * If the component isn't enabled, the Graphics2D object is set to draw
     * at half opacity.
     */
    public static void updateGraphicsIfDisabled( Graphics2D g2d, Component component )
    {
        if ( ! component.isEnabled() )
        {
            // The half-opacity composite stays on g2d for all later drawing with it. An enabled
            // component leaves the current composite unchanged.
            g2d.setComposite( AlphaComposite.getInstance(AlphaComposite.SRC_OVER,
                0.5F) );
        }
    }



    /**
     * Recursively assigns a drop target to the specified component and
     * all of its children, so that a drop anywhere on the component is
     * received by the listener.
     */
    public static void makeRecursiveDropTarget( Component component,
        DropTargetListener listener )
    {
        // the DropTarget isn't kept; once constructed it is registered
        // with the component and stays active.

        new DropTarget( component, listener );

        // Only children present now are covered; components added later get no drop target.
        if ( component instanceof Container )
        {
            for ( Component c : ((Container) component).getComponents() )
            {
                // Every child gets its own DropTarget sharing the same listener, so the listener
                // receives drops from any of them.
                makeRecursiveDropTarget( c, listener );
            }
        }
    }



    /**
     * Shows an error dialog with the specified title and message later on the
     * event dispatch thread, so the caller doesn't wait for it. If the message
     * contains ": ", only the text after the first occurrence is shown.
     */
    public static void showSlowMessage( final Component parent, final String title,
        final String message )
    {
        // The dialog is modal, but it runs later from the event queue, so this method returns at
        // once.
        EventQueue.invokeLater( new Runnable() {
          @Override
            public void run()
            {
                String message2 = null;

                // take only the text after the first colon followed by a space

                int colon = message.indexOf( ": " );
                // "java.io.IOException: File not found" shows as "File not found", and "A: B: C"
                // as "B: C".
                if ( colon > -1 )
                    message2 = message.substring( colon + 2 );
                else
                    message2 = message;

                JOptionPane.showMessageDialog( parent,
                    message2, title, JOptionPane.ERROR_MESSAGE );
            }
        });
    }
}
