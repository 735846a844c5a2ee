/*
 * Removes the selected top-level source from the subpanel that holds it: a dataset from the
 * datasets list, a catalog from the catalogs list, or a bookmarks node from the bookmarks list.
 */
package gov.nasa.giss.panoply.action;

import gov.nasa.giss.data.nc.NcCatalog;
import gov.nasa.giss.data.nc.NcCatalogNode;
import gov.nasa.giss.data.nc.NcDataset;
import gov.nasa.giss.data.nc.NcNode;
import gov.nasa.giss.panoply.bookmarks.PanBookmarksNode;
import gov.nasa.giss.panoply.sources.PanSourcesFrame;
import gov.nasa.giss.panoply.util.PanProperties;
import gov.nasa.giss.ui.treetable.TreeTableNode;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Action class for removing a dataset, catalog tree, or bookmarks item from
 * the sources panel.
 */
public class PanRemoveOneSourceAction extends AbstractAction {

    private PanSourcesFrame parent_;

    public PanRemoveOneSourceAction(PanSourcesFrame parent) {
        super(PanProperties.MENUS.getString("clear"));
        parent_ = parent;
    }

    public void actionPerformed (ActionEvent e) {
        TreeTableNode node = parent_.getSelectedNode();
        if(node == null) return;

        // Nested nodes that are not themselves an NcDataset or an NcCatalog pass the outer type
        // test but fail the inner one, so selecting them removes nothing.
        if(node instanceof NcNode) {
            // for safety, check node type
            if(node instanceof NcDataset) {
                parent_.getSubpanel(PanSourcesFrame.Subpanel.DATASETS).removeNode(node);
            }
        } else if(node instanceof NcCatalogNode) {
            if(node instanceof NcCatalog) {
                parent_.getSubpanel(PanSourcesFrame.Subpanel.CATALOGS).removeNode(node);
            }
        } else if(node instanceof PanBookmarksNode) {
            parent_.getSubpanel(PanSourcesFrame.Subpanel.BOOKMARKS).removeNode(node);
        }
    }

}

// eof
