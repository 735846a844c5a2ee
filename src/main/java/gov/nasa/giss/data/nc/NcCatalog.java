/*
 * Reads a THREDDS catalog from a URI as one node of the catalogs tree, with its top-level datasets
 * as NcCatalogDataset children built at once. The constructor parses and checks the catalog and
 * turns a failed check into one of two exceptions.
 */
package gov.nasa.giss.data.nc;

import java.io.FileNotFoundException;
import java.net.URI;

import thredds.catalog.InvCatalogFactory;
import thredds.catalog.InvCatalogImpl;
import thredds.catalog.InvDataset;

/**
 * A THREDDS catalog read from a URI; its children are its top datasets.
 */
public class NcCatalog extends NcCatalogNode {

    private final URI uri_;
    private final InvCatalogImpl catalog_;

    /**
     * Reads the catalog.
     *
     * @throws FileNotFoundException if there is no document at the URI.
     * @throws IllegalArgumentException if the document is not a valid catalog.
     */
    public NcCatalog(NcCatalogNode parent, URI uri) throws FileNotFoundException {
        setParent(parent);
        uri_ = uri;
        catalog_ = InvCatalogFactory.getDefaultFactory(true).readXML(uri);
        StringBuilder sb = new StringBuilder();
        // check writes its messages into sb; a missing document is told apart from an invalid one
        // only by the exception name in that text.
        if (!catalog_.check(sb, false)) {
            String msg = sb.toString();
            if (msg.contains("FileNotFoundException")) throw new FileNotFoundException(msg);
            throw new IllegalArgumentException("Not a valid catalog: " + msg);
        }
        // Only the top datasets are built here; deeper ones are built when
        // NcCatalogDataset.getChildren is first called.
        for (InvDataset ds : catalog_.getDatasets()) add(new NcCatalogDataset(ds));
    }

    public URI getURI() { return uri_; }

    @Override
    public String getName() { return catalog_.getName(); }

    @Override
    public Object getObject() { return catalog_; }

    @Override
    public boolean getAllowsChildren() { return true; }

    /**
     * The URI serves as the long name.
     */
    @Override
    public String getLongName() { return uri_.toString(); }

    @Override
    public String getDetail() {
        return NcCatalogDataset.html(this, getName(), uri_.toString());
    }

    @Override
    public String getDetailType() { return "text/html"; }
}
