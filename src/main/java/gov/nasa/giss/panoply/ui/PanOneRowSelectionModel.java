/*
 * A list selection model fixed to single selection, so a table or list using it never has more
 * than one selected row.
 */
package gov.nasa.giss.panoply.ui;

import javax.swing.DefaultListSelectionModel;
import javax.swing.ListSelectionModel;

/**
 * Selection model that lets at most one row be selected.
 */
@SuppressWarnings("serial")
public class PanOneRowSelectionModel extends DefaultListSelectionModel {

    public PanOneRowSelectionModel() {
        super();
        setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    }

}
