/*
 * Selects all text in the focused text component and does nothing for any other component.
 */
package gov.nasa.giss.ui.action;

import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.text.JTextComponent;

/**
 * Selects all the text of the focused text component.
 */
public class SelectAllAction extends AbstractAction
{
    @Override
    public void actionPerformed( ActionEvent e )
    {
        // The permanent focus owner stays the text field even while a menu briefly holds temporary
        // focus.
        Component c = KeyboardFocusManager.getCurrentKeyboardFocusManager().getPermanentFocusOwner();
        if ( c instanceof JTextComponent )
            ((JTextComponent) c).selectAll();
    }
}
