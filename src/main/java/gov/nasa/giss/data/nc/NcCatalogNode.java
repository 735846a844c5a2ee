package gov.nasa.giss.data.nc;

import gov.nasa.giss.ui.treetable.TreeTableNode;

/**
    The abstract parent of node that describe a dataset catalog.  This is
    split out because of the multiplicity in netcdf entities.  In particular,
    we expect to add entities for dimensions and attributes.  This will
    best be modelled by a tree.  <p>

    Common methods will be those that provide a long name and the detail.
*/
public abstract class NcCatalogNode extends TreeTableNode
    implements Cloneable
{
    /**
     * Counter shared by every subclass. The field initializer pre-increments it, so the first node
     * gets ID 1 and each later node the next integer.
     */
    private static int nodeCount_ = 0;

    // Unique identifier for this variable - useful if we need to reconstruct
    // it.
    private int nodeID_ = ++ nodeCount_;

    /**
     * Object.clone copies this field rather than drawing a new ID, so a clone reports the same ID
     * as its source.
     */
    public int getNodeID() {return nodeID_;}

    /**
        Returns the description of the dataset that should appear in the
        second column of the catalog.
    */
    public abstract String getLongName();

    /**
        Returns the long description of the dataset.
    */
    public abstract String getDetail();

    /**
     * Appends only a style element. The caller places it inside its own HTML; the rules are
     * wrapped in HTML comment markers.
     */
    protected void appendDetailStyle(StringBuffer sb)
    {
        // These may be too big.
        sb.append("<style type=\"text/css\"><!-- ");
        sb.append("body {padding:8px;margin:8px}");
        sb.append("body h2 {font-family:sans-serif;font-size:12px;margin-bottom:0;padding-bottom:0} ");
        sb.append("body p  {font-size:10px;font-family:sans-serif } ");
        sb.append("body pre {font-size:10px } ");
        sb.append("body hr  {border:none;background-color:#999;color:#999;height:1px} ");

        sb.append("// --></style>");
  }

    /**
        Return the detail type for this node.
    */
    public abstract String getDetailType();

}
