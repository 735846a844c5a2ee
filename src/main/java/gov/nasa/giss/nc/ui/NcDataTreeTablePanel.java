package gov.nasa.giss.nc.ui;

import gov.nasa.giss.data.nc.NcDataset;
import gov.nasa.giss.data.nc.NcDatasetList;
import gov.nasa.giss.data.nc.NcNode;
import gov.nasa.giss.data.nc.NcVarClass;
import gov.nasa.giss.data.nc.NcVarSorting;
import gov.nasa.giss.data.nc.ui.NcDataTreeTableModel;
import gov.nasa.giss.data.nc.ui.NcTreeTableDragGestureListener;
import gov.nasa.giss.ui.treetable.SearchableTreeTablePanel;
import gov.nasa.giss.ui.treetable.TreeTableNode;

import java.awt.EventQueue;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A TreeTablePanel for NetCDF variables and datasets
 * 
 */
public class NcDataTreeTablePanel extends SearchableTreeTablePanel {

  private final static Logger LOGGER = LoggerFactory.getLogger(NcDataTreeTablePanel.class);
  private boolean expandNewNodes_ = true;

  

  /**
   * Lets rows of the tree table be dragged out as copy operations.
   */
  public NcDataTreeTablePanel() {
    super(new NcDataTreeTableModel());

    DragGestureListener dsa =
      new NcTreeTableDragGestureListener(getTreeTable());

    DragSource.getDefaultDragSource().createDefaultDragGestureRecognizer(
      getTreeTable(),
      DnDConstants.ACTION_COPY,
      dsa);
  }
  
  
  /**
   * Sets the sorting of data nodes to the sorting matching the given name.
   * @param sname
   */
  public void setSorting(String sname)
  {
    // The sorting is set on NcNode itself rather than on this panel's model.
    NcVarSorting sorting = NcVarSorting.matching(sname);
    NcNode.setSorting(sorting);
  }
  
  /**
   * Only affects datasets added after this call.
   */
  public void setExpandNewNodes(boolean expand)
  {
    expandNewNodes_= expand;
  }
  
  public void setVisibleVarClass(NcVarClass vclass)
  {
    ((NcDataTreeTableModel)getModel()).setVisibleVarClass(vclass);
  }
  
  public Object[] getDatasets()
  {
    NcDataTreeTableModel model = (NcDataTreeTableModel)getModel();
    return ((NcDatasetList) model.getRoot()).getChildren();
  }
  
  public int getDatasetCount()
  {
    return getDatasets().length;
  }

  @Override
  public void removeAll()
  {
    for(Object dataset:getDatasets())
    {
      removeDataset((NcNode)dataset);
    }
  }
  
  public void removeDataset(NcNode node)
  {
    ((NcDataTreeTableModel)getModel()).removeDataset(node);
    fireItemRemoved(node);
  }
  
  public NcDataset addDataset(NcDataset ncd) throws IOException
  {
    if(ncd == null) return null;

    NcDataTreeTableModel model = (NcDataTreeTableModel)getModel();
    // The model may hand back a different dataset than the one given. Expansion happens only when
    // it returned this very instance.
    final NcDataset ncdx = model.addDataset(ncd);

    if((ncdx==ncd) && expandNewNodes_) {
      getTreeTable().expandNode(ncd);

      TreeTableNode[] nodes = ncd.getChildren();
      for(TreeTableNode node:nodes)
      {
        getTreeTable().expandNode(node);
      }
    }

    // Select and show the dataset later on the event thread.
    EventQueue.invokeLater(new Runnable()
    {
      @Override
      public void run()
      {
        // Selection, visibility, the listeners and the return value all use the dataset the
        // model returned.
        getTreeTable().setSelectedNode(ncdx);
        getTreeTable().makeNodeVisible(ncdx);

        // Listeners hear of the addition only on the event thread, after addDataset has returned.
        fireItemAdded(ncdx);
      }
    });

    return ncdx;
  }

  
  /**
   * Simple implementation that matches if the search term is contained in the Name or LongName of the NcNode.
   */
  @Override
  protected boolean nodeMatches(TreeTableNode node, String sterm)
  {
    // Matching is a case-insensitive substring test.
    String lcterm = sterm.toLowerCase();
    
    NcNode ncnode = (NcNode)node;
    return ncnode.getName().toLowerCase().contains(lcterm) ||
           ncnode.getLongName().toLowerCase().contains(lcterm);
  }

  


}
