/*
 * Opens the remote dataset behind the catalog entry selected in the sources frame. Only a selected
 * NcCatalogDataset with a non-null URI goes on to be opened. Any other selection returns without
 * action, and a warning is logged only when the node is not a catalog node at all.
 */
package gov.nasa.giss.panoply.action;

import gov.nasa.giss.data.nc.NcCatalogDataset;
import gov.nasa.giss.data.nc.NcCatalogNode;
import gov.nasa.giss.panoply.file.PanFileUtilities;
import gov.nasa.giss.panoply.sources.PanSourcesFrame;
import gov.nasa.giss.panoply.util.PanProperties;
import gov.nasa.giss.ui.GuiUtilities;
import gov.nasa.giss.ui.treetable.TreeTableNode;

import java.awt.event.ActionEvent;
import java.net.URI;

import javax.swing.AbstractAction;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Action class for opening a remote dataset in a catalog tree.
 */
public class PanOpenCatalogDatasetAction extends AbstractAction {

    private final static Logger LOGGER = LoggerFactory.getLogger(PanOpenCatalogDatasetAction.class);

    private PanSourcesFrame parent_;

    public PanOpenCatalogDatasetAction(PanSourcesFrame parent) {
        super(PanProperties.SOURCES.getString("open-catalog-data"));
        parent_ = parent;
    }

    @Override
    public void actionPerformed (ActionEvent e) {
        TreeTableNode node = parent_.getSelectedNode();
        if(node == null) return;

        if(!(node instanceof NcCatalogNode)) {
            // this should never happen
            LOGGER.warn("Trying to open catalog dataset from non-NcCatalogNode");
            return;
        } else if(!(node instanceof NcCatalogDataset)) {
            return;
        }

        // get URI
        URI uri = ((NcCatalogDataset)node).getURI();
        if(uri == null) return;

        // uri.toURL() throws for a URI that is not absolute or whose scheme has no URL handler.
        // That failure and any error from opening the dataset are both logged and shown to the
        // user as the exception's toString, class name included.
        try {
            PanFileUtilities.openDataset(uri.toURL());
        } catch(Exception exc) {
            LOGGER.warn("Catalog dataset {} not opened: {}", uri, exc.toString());
            GuiUtilities.showSlowMessage(parent_, "Could Not Open Dataset", exc.toString());
        }
    }

}

// eof
