package gov.nasa.giss.data.nc.ui;

import gov.nasa.giss.data.nc.NcCatalog;
import gov.nasa.giss.data.nc.NcCatalogList;
import gov.nasa.giss.data.nc.NcCatalogNode;
import gov.nasa.giss.data.nc.NcException;
import gov.nasa.giss.ui.treetable.TreeTableModel;
import gov.nasa.giss.ui.treetable.TreeTableNode;

import java.io.FileNotFoundException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

import javax.swing.SwingConstants;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import thredds.catalog.InvCatalogFactory;

/**
 * A TreeTableModel for NetCDF catalogs.
 */
public class NcCatalogTreeTableModel extends TreeTableModel implements SwingConstants {

    private static final Logger LOGGER = LoggerFactory.getLogger(NcCatalogTreeTableModel.class);
    private static final String[] COLUMN_NAMES = {"Name"};
    private static final Class[] COLUMN_CLASSES = {TreeTableModel.class};

    private static InvCatalogFactory factory_;

    /**
     * Constructs a new catalog tree model whose root is an empty
     * NcCatalogList.
     */
    public NcCatalogTreeTableModel() {
        // The root is an NcCatalogList which holds the open catalogs,
        // shown as a one-column tree table.
        super(new NcCatalogList());
        factory_ = InvCatalogFactory.getDefaultFactory(true);
    }

    @Override
    public int getColumnCount() {
        return COLUMN_NAMES.length;
    }

    @Override
    public String getColumnName(int col) {
        // Only column 0 exists. Any other index throws ArrayIndexOutOfBoundsException.
        return COLUMN_NAMES[col];
    }

    @Override
    public Class getColumnClass(int col) {
        return COLUMN_CLASSES[col];
    }

    @Override
    public int getColumnAlignment(int col) {
        return LEFT;
    }

    @Override
    public Object getValueAt(TreeTableNode node, int col) {
        // A null node shows as an empty cell rather than null.
        if (node == null) {
            return "";
        }

        // This cast sits outside the try, so a node that is not an NcCatalogNode throws here
        // instead of producing a null cell.
        NcCatalogNode o = (NcCatalogNode) node;
        try {
            String name;

            switch (col) {
                case 0:
                    name = o.getName();
                    break;
                default:
                    return null;
            }
            return name;
        } catch (Exception ignore) {
            // Any failure in getName leaves the cell blank.
            return null;
        }
    }

    @Override
    public void setValueAt(Object value, TreeTableNode node, int col) {
        // I don't want to allow editing data here.
    }

    /**
     * Adds a new NcCatalog to the model from the specified URL. The URL can be
     * to a catalog.xml file, or an HTML of a top-level THREDDS catalog file, or
     * the directory above. It tries to find the catalog.xml file.
     *
     * @param url The URL specifying the catalog to add.
     * @return The NcCatalog that was added to the model.
     * @throws MalformedURLException if URL is bad.
     * @throws URISyntaxException if the URL specifies a bad URI.
     */
    public NcCatalogNode addCatalog(URL url) throws MalformedURLException, URISyntaxException {

        String urlString = url.toString();
        URL url2;

        // A lot of URLs here look like this:
        // http://somewhere/foo/catalog.html
        // and I need
        // http://somewhere/foo/catalog.xml
        if (urlString.endsWith("catalog.html")) {
            // lastIndexOf makes sure only the trailing "catalog.html" is replaced, even if that
            // text also appears earlier in the path.
            int index = urlString.lastIndexOf("catalog.html");
            urlString = urlString.substring(0, index) + "catalog.xml";
            url2 = new URL(urlString);
        } else if (urlString.endsWith("/")) {
            urlString = urlString + "catalog.xml";
            url2 = new URL(urlString);
        } else {
            url2 = url;
        }

        // Try the catalog URL with a "catalog.xml".
        // If that fails, try the same URL with "/catalog.xml" appended.
        NcCatalog child = null;

        // On the first try, an "already open" NcException is rethrown at once. A missing file is
        // ignored so the fallback below can run. Other errors are printed and also fall through.
        // NcException is thrown without being declared, so it is unchecked.
        try {
            child = tryCatalogURL(url2);
        } catch (NcException nce) {
            throw nce;
        } catch (java.io.FileNotFoundException fnfe) {
        } catch (Exception exc) {
            exc.printStackTrace();
        }
        if (child == null && !urlString.endsWith("/catalog.xml")) {
            urlString = urlString + "/catalog.xml";
            url2 = new URL(urlString);
            try {
                child = tryCatalogURL(url2);
            } catch (NcException nce) {
                throw nce;
            } catch (java.io.FileNotFoundException fnfe) {
                // On the second try, every failure is turned into an NcException for the caller.
                throw new NcException("No file at that URL.");
            } catch (Exception exc) {
                exc.printStackTrace();
                throw new NcException(exc.toString());
            }
        }

        if (child == null) {
            throw new NcException("No catalog found.");
        }

        // The catalog is appended, so its index is childCount - 1. nodeInserted must follow add so
        // that listeners see the node already in place.
        NcCatalogList root = (NcCatalogList) getRoot();
        root.add(child);
        int isize = root.getChildCount();
        nodeInserted(root, isize - 1, child);

        return child;

    }

    /**
     * Tries to open a catalog from the URL. Throws an exception if there's a
     * problem or if the catalog is already open.
     *
     * @param url The URL.
     * @return The NcCatalog.
     * @throws FileNotFoundException if the URL does not specify a readable file.
     * @throws URISyntaxException if the URL specifies a bad URI.
     */
    public NcCatalog tryCatalogURL(URL url) throws java.io.FileNotFoundException, URISyntaxException {
        URI uri = url.toURI();
        // Duplicates are detected with URI.equals, so only a URI that compares equal is rejected.
        if (containsCatalogWithURI(uri)) {
            throw new NcException("Catalog is already open.");
        }
        return new NcCatalog(null, uri);
    }

    /**
     * Removes the specified catalog from the model.
     *
     * @param child The NcCatalog node.
     */
    public void removeCatalog(NcCatalogNode child) {
        // Nodes that are not whole catalogs, such as their children, are ignored without any
        // notice.
        if (!(child instanceof NcCatalog)) {
            return;
        }
        NcCatalogList root = (NcCatalogList) getRoot();
        int index = root.getIndexOfChild(child);
        if (index < 0) {
            LOGGER.warn("Apparently trying to remove NcCatalogNode which is not child catalog list.");
            return;
        }
        try {
            // The index is captured before removal, so nodeRemoved reports the position the node
            // held.
            root.remove(index);
            nodeRemoved(root, index, child);
        } catch (Exception exc) {
            LOGGER.error("{}", exc.toString());
            exc.printStackTrace();
        }
    }

    /**
     * Checks whether the current list of catalogs contains the specified URI.
     *
     * @param uri The catalog URI.
     * @return true if the URI is already in the list.
     */
    public boolean containsCatalogWithURI(URI uri) {
        NcCatalogList root = (NcCatalogList) getRoot();
        for (TreeTableNode child : root.getChildren()) {
            // The cast relies on the root holding only NcCatalog children, which addCatalog
            // ensures.
            NcCatalog catalog = (NcCatalog) child;
            if (uri.equals(catalog.getURI())) {
                return true;
            }
        }
        return false;
    }

}
