package gov.nasa.giss.data.nc;

/**
    Represents the root node of the tree.  Consequently, this node cannot
    be a leaf and does not have a name.  It also doesn't have a dataset parent.
    Javadoc comments in parent are probably inaccurate when applied to this
    class.
*/
public class NcDatasetList extends NcNode
{
    public NcDatasetList()
    {
        this(null);
    }

    /**
     * A null dataset yields an empty root; the add is skipped so no null child is inserted.
     */
    public NcDatasetList(NcDataset ncd)
    {
        if (ncd != null)
            super.add(ncd);
    }

    @Override
    public boolean isLeaf()
    {
        // Counts as a leaf only while it holds no datasets, even though it always allows children.
        return getChildCount() == 0;
    }

    @Override
    public boolean getAllowsChildren()
    {
        return true;
    }

    @Override
    public Object getObject()
    {
        return this;
    }

    @Override
    public String getName()
    {
        return "root";
    }

    @Override
    public String getNcType()
    {
        return "Root";
    }

    @Override
    public String getLongName()
    {
        return "dataset list";
    }

    @Override
    public String getDetail(boolean enhanced)
    {
        // The root carries no detail, so this is an empty string whatever enhanced is.
        return "";
    }

    @Override
    public String getDetailType()
    {
        return "text/plain";
    }

}
