/*
 * Finds a menu item by component name and offers an empty refresh hook that subclasses fill in.
 */
package gov.nasa.giss.ui.menu;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

/**
 * A menu whose items can be found by their component name.
 */
public class GissMenu extends JMenu
{
    /**
     * Returns the first item whose name (Component.getName) is the given one, or null.
     */
    public JMenuItem getItemByName( String name )
    {
        for ( int i = 0; i < getItemCount(); i++ )
        {
            // getItem gives null for entries that aren't menu items, such as separators, so these
            // are skipped.
            JMenuItem item = getItem( i );
            // name must not be null; items without a name never match.
            if ( (item != null) && name.equals(item.getName()) )
                return item;
        }
        return null;
    }



    /**
     * Brings the items up to date; subclasses that change override it.
     */
    public void refresh()
    {
    }
}
