/*
 * Finds a GissMenu by component name and passes refresh on to every GissMenu in the bar.
 */
package gov.nasa.giss.ui.menu;

import javax.swing.JMenu;
import javax.swing.JMenuBar;

/**
 * A menu bar of GissMenus, found by their component name.
 */
public class GissMenuBar extends JMenuBar
{
    /**
     * Returns the first GissMenu whose name (Component.getName) is the given one, or null.
     */
    public GissMenu getMenuByName( String name )
    {
        for ( int i = 0; i < getMenuCount(); i++ )
        {
            JMenu menu = getMenu( i );
            // Plain JMenus, and null from getMenu for other components, are skipped even when the
            // name matches; name must not be null.
            if ( (menu instanceof GissMenu) && name.equals(menu.getName()) )
                return (GissMenu) menu;
        }
        return null;
    }



    /**
     * Refreshes every GissMenu of the bar.
     */
    public void refresh()
    {
        for ( int i = 0; i < getMenuCount(); i++ )
        {
            // Menus are refreshed left to right; other menus are left alone.
            if ( getMenu(i) instanceof GissMenu )
                ((GissMenu) getMenu(i)).refresh();
        }
    }
}
