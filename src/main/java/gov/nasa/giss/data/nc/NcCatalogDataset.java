/*
 * Wraps one THREDDS dataset as a tree node. Its children are built on the first getChildren or
 * getChildCount call and kept. getAllowsChildren answers from the catalog without building them.
 * getURI picks the first access among OPeNDAP, HTTP and file, and getDetail builds an escaped HTML
 * page through html, which NcCatalog also uses.
 */
package gov.nasa.giss.data.nc;

import gov.nasa.giss.ui.treetable.TreeTableNode;

import java.net.URI;

import org.apache.commons.lang3.StringEscapeUtils;

import thredds.catalog.InvAccess;
import thredds.catalog.InvDataset;
import thredds.catalog.ServiceType;

/**
 * A dataset of a THREDDS catalog: a collection, a reference to another catalog (both read on
 * first look at their children) or a dataset that can be opened.
 */
public class NcCatalogDataset extends NcCatalogNode {

    /**
     * The order is the preference: the first of these services the dataset offers is the one used.
     */
    private static final ServiceType[] OPENABLE =
        {ServiceType.OPENDAP, ServiceType.HTTPServer, ServiceType.FILE};

    private final InvDataset ds_;
    /**
     * Set once the nested datasets have been added, so they are never added twice.
     */
    private boolean loaded_;

    public NcCatalogDataset(InvDataset ds) {
        ds_ = ds;
    }

    /**
     * Returns the URI to open the dataset with (by OPeNDAP, else HTTP or file access), or null
     * if it has none.
     */
    public URI getURI() {
        for (ServiceType st : OPENABLE) {
            InvAccess access = ds_.getAccess(st);
            if (access != null) return access.getStandardUri();
        }
        return null;
    }

    @Override
    public TreeTableNode[] getChildren() {
        if (!loaded_) {
            // Set before adding, so a call made while the children are being added finds the flag
            // already set.
            loaded_ = true;
            for (InvDataset ds : ds_.getDatasets()) add(new NcCatalogDataset(ds));
        }
        return super.getChildren();
    }

    @Override
    public int getChildCount() { return getChildren().length; }

    @Override
    public boolean getAllowsChildren() { return ds_.hasNestedDatasets(); }

    @Override
    public String getName() { return ds_.getName(); }

    @Override
    public Object getObject() { return ds_; }

    @Override
    public String getLongName() { return ds_.getFullName(); }

    @Override
    public String getDetail() {
        URI uri = getURI();
        String summary = ds_.getDocumentation("summary");
        // A missing summary or URI becomes an empty paragraph, which html skips.
        return html(this, ds_.getFullName(), (summary == null) ? "" : summary,
                    (uri == null) ? "" : uri.toString());
    }

    @Override
    public String getDetailType() { return "text/html"; }

    /** An HTML page with the node's style, a title and paragraphs. */
    static String html(NcCatalogNode node, String title, String... paragraphs) {
        StringBuffer sb = new StringBuffer("<html><head>");
        node.appendDetailStyle(sb);
        // The title and paragraphs are HTML-escaped, so names containing < or & show as text.
        sb.append("</head><body><h2>").append(StringEscapeUtils.escapeHtml4(title)).append("</h2>");
        for (String p : paragraphs) {
            if (!p.isEmpty()) sb.append("<p>").append(StringEscapeUtils.escapeHtml4(p)).append("</p>");
        }
        return sb.append("</body></html>").toString();
    }
}
