package gov.nasa.giss.data.nc.ui;

import gov.nasa.giss.data.nc.NcCatalog;
import gov.nasa.giss.data.nc.NcCatalogList;
import gov.nasa.giss.data.nc.NcCatalogNode;
import gov.nasa.giss.ui.treetable.TreeTablePanel;

import java.awt.EventQueue;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.border.CompoundBorder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A panel with a NetCDF TreeTable and scroll pane. Allows for addition and
 * removal of NetCDF catalogs. If you need a plain old TreeTablePanel you can
 * use that, it doesn't know anything about NetCDF files.
 */
public class NcCatalogTreeTablePanel extends TreeTablePanel {

    private static final Logger LOGGER = LoggerFactory.getLogger(NcCatalogTreeTablePanel.class);
    private boolean expandNewNodes_ = true;

    /**
     * Constructs with a new NcCatalogTreeTableModel.
     *
     * @see TreeTablePanel#TreeTablePanel
     */
    public NcCatalogTreeTablePanel() {
        super(new NcCatalogTreeTableModel());
        // Adds a 2-pixel empty margin outside whatever border the panel already had.
        setBorder(new CompoundBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2), getBorder()));
    }

    /**
     * Sets whether new nodes are expanded when added.
     */
    public void setExpandNewNodes(boolean expand) {
        expandNewNodes_ = expand;
    }

    /**
     * Gets the currently loaded catalogs.
     *
     * @return Array of NcCatalog.
     */
    public Object[] getCatalogs() {
        NcCatalogTreeTableModel model = (NcCatalogTreeTableModel) getModel();
        NcCatalogList clist = (NcCatalogList) model.getRoot();
        return clist.getChildren();
    }

    /**
     * Gets the count of currently loaded catalogs.
     *
     * @return Catalog count.
     */
    public int getCatalogCount() {
        return getCatalogs().length;
    }

    /**
     * Removes all nodes from the tree
     */
    @Override
    public void removeAll() {
        // Each catalog goes through removeCatalog, so every removal fires its own event.
        for (Object catalog : getCatalogs()) {
            removeCatalog((NcCatalog) catalog);
        }
    }

    /**
     * Removes the specified catalog node from the tree
     */
    public void removeCatalog(NcCatalog node) {
        NcCatalogTreeTableModel model = (NcCatalogTreeTableModel) getModel();
        model.removeCatalog(node);
        // Listeners are notified even when the model ignored the node because it was not one of
        // its catalogs.
        fireItemRemoved(node);
    }

    /**
     * Adds a NetCDF catalog to the current collection. Retrieves the catalog
     * from the URL, which may be a web-accessible URL or a local file.
     *
     * @param url The URL of the catalog.
     * @return The added catalog node, or null if the URL is null.
     */
    public synchronized NcCatalogNode addCatalog(URL url) throws MalformedURLException, URISyntaxException {
        // A null URL returns null instead of throwing.
        if (url == null) {
            return null;
        }
        // synchronized serializes adds through this panel, so two calls cannot both pass the
        // duplicate check before either one inserts.
        NcCatalogTreeTableModel model = (NcCatalogTreeTableModel) getModel();
        final NcCatalogNode node = model.addCatalog(url);
        if (expandNewNodes_) {
            getTreeTable().expandNode(node);
        }
        // Selection, scrolling and listener notification are posted to the event queue, so they
        // run after the insertion events already queued. The node is declared final so the
        // Runnable can capture it.
        EventQueue.invokeLater(new Runnable() {
            @Override
            public void run() {
                getTreeTable().setSelectedNode(node);
                getTreeTable().makeNodeVisible(node);
                fireItemAdded(node);
            }
        });
        return node;
    }

}
