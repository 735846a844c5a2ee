/*
 * Swing tree-table model whose root is an NcDatasetList of open datasets, each listing its
 * variables as children. Datasets are added, with a duplicate location folded into the one already
 * open, removed by node, and refiltered by variable class. Each change to the root's children is
 * followed by nodeInserted or nodeRemoved with the child's index, so the view stays in step. The
 * chosen variable class is kept and applied to datasets added later.
 */
package gov.nasa.giss.data.nc.ui;

import gov.nasa.giss.data.nc.NcDataset;
import gov.nasa.giss.data.nc.NcDatasetList;
import gov.nasa.giss.data.nc.NcNode;
import gov.nasa.giss.data.nc.NcVarClass;
import gov.nasa.giss.ui.treetable.TreeTableModel;
import gov.nasa.giss.ui.treetable.TreeTableNode;

import java.io.IOException;

import javax.swing.SwingConstants;

/**
 * A TreeTableModel of open datasets and their variables: name, long name and type.
 */
public class NcDataTreeTableModel extends TreeTableModel implements SwingConstants {

    private static final String[] COLUMN_NAMES = {"Name", "Long Name", "Type"};
    private static final Class[] COLUMN_CLASSES = {TreeTableModel.class, String.class, String.class};

    /**
     * The class filter last set, applied to each dataset as it is added.
     */
    private NcVarClass varClass_ = NcVarClass.ALL;

    public NcDataTreeTableModel() {
        super(new NcDatasetList());
    }

    @Override
    public int getColumnCount() { return COLUMN_NAMES.length; }

    @Override
    public String getColumnName(int col) { return COLUMN_NAMES[col]; }

    @Override
    public Class getColumnClass(int col) { return COLUMN_CLASSES[col]; }

    @Override
    public int getColumnAlignment(int col) { return LEFT; }

    @Override
    public Object getValueAt(TreeTableNode node, int col) {
        // Every node in this tree must be an NcNode, or this cast throws ClassCastException.
        NcNode n = (NcNode) node;
        switch (col) {
            case 0: return n.getName();
            case 1: return n.getLongName();
            case 2: return n.getNcType();
            default: return null;
        }
    }

    @Override
    public void setValueAt(Object value, TreeTableNode node, int col) {
        // not editable
    }

    /**
     * Adds the dataset, unless one of the same location is open already: then the given one is
     * closed and the open one returned.
     */
    public NcDataset addDataset(NcDataset ncd) throws IOException {
        NcDatasetList root = (NcDatasetList) getRoot();
        for (TreeTableNode n : root.getChildren()) {
            // Datasets are matched by location with equals, not by identity.
            if (((NcDataset) n).getLocation().equals(ncd.getLocation())) {
                // Passing a dataset that is already in the list returns it unchanged. Only a
                // different object for the same location is closed, and its IOException
                // propagates.
                if (n != ncd) ncd.close();
                return (NcDataset) n;
            }
        }
        ncd.setVisibleVarClass(varClass_);
        root.add(ncd);
        // Reports the insert at the last child index.
        nodeInserted(root, root.getChildCount() - 1, ncd);
        return ncd;
    }

    /** Removes a dataset; other nodes are ignored. */
    public void removeDataset(NcNode node) {
        NcDatasetList root = (NcDatasetList) getRoot();
        int index = root.getIndexOfChild(node);
        // A node that is not a direct child of the root, such as a variable, gives -1, and nothing
        // changes.
        if (index < 0) return;
        root.remove(index);
        // The event carries the index the node had before it was removed.
        nodeRemoved(root, index, node);
    }

    /**
     * Shows only the variables of that class in every dataset. Each dataset is reported as
     * removed and inserted again, so the tree shows its new children.
     */
    public void setVisibleVarClass(NcVarClass vclass) {
        varClass_ = vclass;
        NcDatasetList root = (NcDatasetList) getRoot();
        TreeTableNode[] datasets = root.getChildren();
        // The children are read once before the loop. Each dataset is reported as removed and then
        // inserted at the same index i, so order and count do not change.
        for (int i = 0; i < datasets.length; ++i) {
            ((NcDataset) datasets[i]).setVisibleVarClass(vclass);
            nodeRemoved(root, i, datasets[i]);
            nodeInserted(root, i, datasets[i]);
        }
    }
}
