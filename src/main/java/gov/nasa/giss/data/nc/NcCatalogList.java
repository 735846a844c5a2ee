/*
 * Serves as the fixed root of the catalogs tree: it holds no data, names itself "root" and gives
 * an empty plain-text detail.
 */
package gov.nasa.giss.data.nc;

/**
 * The root of the catalogs tree; its children are the open catalogs.
 */
public class NcCatalogList extends NcCatalogNode {

    @Override
    public String getName() { return "root"; }

    @Override
    public Object getObject() { return this; }

    @Override
    public boolean getAllowsChildren() { return true; }

    @Override
    public String getLongName() { return "catalog list"; }

    @Override
    public String getDetail() { return ""; }

    @Override
    public String getDetailType() { return "text/plain"; }
}
