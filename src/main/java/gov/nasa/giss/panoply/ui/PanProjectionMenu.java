package gov.nasa.giss.panoply.ui;

import gov.nasa.giss.panoply.prefs.PanProjectionPrefs;

import javax.swing.JComboBox;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The projection menu. Holds a list of map projections.
 * 
 * 
 */
public class PanProjectionMenu extends JComboBox {

    private static final Logger LOGGER = LoggerFactory.getLogger(PanProjectionMenu.class);

    // ---------------------------------------------------------------------------------------------------

    private boolean visiblesOnly_;
    private boolean includeRegional_;

    // ---------------------------------------------------------------------------------------------------

    /**
     * Constructor.
     * 
     * @param visiblesOnly
     *            If true, only 'visible' projections are included...
     * @param includeRegional
     *            If true, regional projections will be included.
     */
    public PanProjectionMenu(final boolean visiblesOnly, final boolean includeRegional) {
        super();
        // Shows up to 32 projections before the list scrolls.
        setMaximumRowCount(32);
        visiblesOnly_ = visiblesOnly;
        includeRegional_ = includeRegional;
        refresh();
    }

    // ---------------------------------------------------------------------------------------------------

    /**
     * Refreshes the projection menu.
     * 
     */
    public void refresh() {

        // The selection is saved by name before removeAllItems() discards it.
        final Object oldItem = getSelectedItem();
        final String oldName = oldItem == null ? null : oldItem.toString();
        boolean oldIsNew = false;

        removeAllItems();

        // includeRegional_ picks the full list; otherwise only global projections are listed.
        final String[] newList = includeRegional_ ? PanProjectionPrefs.getAll(visiblesOnly_) : PanProjectionPrefs.getGlobal(visiblesOnly_);
        for (final String newItem : newList) {

            addItem(newItem);
            if (oldName != null && newItem.equals(oldName)) {
                setSelectedItem(newItem);
                oldIsNew = true;
            }

        } // end for

        // If the old name is gone from the new list, the selection falls back to Equirectangular.
        if (oldIsNew) {
            return;
        }
        setSelectedItemByName("Equirectangular");

    }

    /**
     * Set selected item to a specified projection.
     * 
     * @param name
     *            The projection name
     */
    public void setSelectedItemByName(final String name) {

        if (name == null) {
            return;
        }

        for (int i = 0; i < getItemCount(); i++) {

            // Matching ignores case, so "equirectangular" selects "Equirectangular".
            if (name.equalsIgnoreCase(getItemAt(i).toString())) {
                setSelectedIndex(i);
                return;
            } // end if

        } // end for

        // A name that matches no item selects Equirectangular instead, when it is listed.
        if (!name.equalsIgnoreCase("Equirectangular")) {
            setSelectedItemByName("Equirectangular");
        }

    }

}
