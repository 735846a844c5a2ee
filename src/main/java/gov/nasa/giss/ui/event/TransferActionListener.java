/*
 * Tracks the permanent focus owner through a KeyboardFocusManager property listener, keeping it
 * only when it is a JComponent. When a menu item fires, its action command is used as the key into
 * that component's ActionMap and the found action is run with the component as source. Focus
 * tracking starts in the constructor, so the listener must be made before focus moves.
 */
package gov.nasa.giss.ui.event;

import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Action;
import javax.swing.JComponent;

/**
 * Sends a menu item's cut, copy or paste to the component that has the keyboard focus: the
 * item's action command names the action ("cut", "copy", "paste" of TransferHandler) that is
 * looked up in the focused component's action map.
 */
public class TransferActionListener implements ActionListener, PropertyChangeListener
{
    private JComponent focusOwner_;



    public TransferActionListener()
    {
        // Registered with the current focus manager for its whole life; there is no call that
        // removes it.
        KeyboardFocusManager.getCurrentKeyboardFocusManager()
            .addPropertyChangeListener( "permanentFocusOwner", this );
    }



    @Override
    public void propertyChange( PropertyChangeEvent e )
    {
        Object o = e.getNewValue();
        // A focus owner that isn't a JComponent, or focus leaving the application (null), clears
        // the target.
        focusOwner_ = ( o instanceof JComponent ) ? (JComponent) o : null;
    }



    @Override
    public void actionPerformed( ActionEvent e )
    {
        // With no tracked component the menu item does nothing.
        if ( focusOwner_ == null )
            return;
        Action a = focusOwner_.getActionMap().get( e.getActionCommand() );
        if ( a != null )
            a.actionPerformed( new ActionEvent(focusOwner_, ActionEvent.ACTION_PERFORMED, null) );
    }
}
