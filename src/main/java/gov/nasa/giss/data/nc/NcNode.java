/*
 * Adds to the tree node what the datasets tree shows for each node: a type, a long name and a
 * detail text in plain or enhanced form. The variable sorting is static, so setSorting changes it
 * for every dataset at once, and NcDataset reads it on each getChildren call. getDataset walks up
 * the parents to find the owning dataset.
 */
package gov.nasa.giss.data.nc;

import gov.nasa.giss.ui.treetable.TreeTableNode;

/**
 * The abstract parent of the nodes of the datasets tree: the list of datasets, the datasets and
 * their variables. Each gives a long name and a detail text for the info pane.
 */
public abstract class NcNode extends TreeTableNode {

    /** The order in which every dataset lists its variables. */
    private static NcVarSorting sorting_ = NcVarSorting.NATURAL;

    public static void setSorting(NcVarSorting sorting) {
        sorting_ = sorting;
    }

    public static NcVarSorting getSorting() {
        return sorting_;
    }

    /**
     * Returns a short description of the node's kind, shown in the Type column.
     */
    public abstract String getNcType();

    /**
     * Returns the long name; never null.
     */
    public abstract String getLongName();

    /**
     * Returns the detail text, as of the enhanced dataset or of the file as written.
     */
    public abstract String getDetail(boolean enhanced);

    /**
     * Returns the MIME type of the detail text, "text/plain" or "text/html".
     */
    public abstract String getDetailType();

    /**
     * Returns the dataset this node belongs to: the nearest NcDataset among the node and its
     * ancestors, or null.
     */
    public NcDataset getDataset() {
        // The walk starts at the node itself, so a dataset returns itself; a node outside any
        // dataset gives null.
        TreeTableNode n = this;
        while (n != null && !(n instanceof NcDataset)) n = n.getParent();
        return (NcDataset) n;
    }
}
