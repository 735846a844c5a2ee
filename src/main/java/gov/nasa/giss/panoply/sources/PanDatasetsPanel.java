/*
 * Fills the Datasets tab. An NcDataTreeTablePanel, created as the superclass's tree box, holds the
 * open datasets, and this class listens to its events. Each added item or new selection recomputes
 * which Sources window actions apply and refreshes the info pane from the selected node. Removing
 * a dataset takes it out of the tree, closes it and recomputes the actions; clear does this for
 * every dataset.
 */
package gov.nasa.giss.panoply.sources;

import gov.nasa.giss.data.nc.NcDataset;
import gov.nasa.giss.data.nc.NcNode;
import gov.nasa.giss.data.nc.NcVariable;
import gov.nasa.giss.nc.ui.NcDataTreeTablePanel;
import gov.nasa.giss.panoply.prefs.PanPreferences;
import gov.nasa.giss.ui.event.TreeTableEvent;
import gov.nasa.giss.ui.treetable.TreeTableNode;

import java.awt.Color;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.JComponent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The Datasets tab of the Sources window: the open datasets with their variables, and the info
 * pane showing the selected node's details.
 */
public class PanDatasetsPanel extends PanSourcesSplitSubpanel {

  private static final Logger LOGGER = LoggerFactory.getLogger(PanDatasetsPanel.class);

  public PanDatasetsPanel(PanSourcesFrame parent) {
    super(parent);
  }

  /**
   * Runs from the superclass constructor, before infoPane_ exists.
   */
  @Override
  protected JComponent makeTreeBox() {
    NcDataTreeTablePanel panel = new NcDataTreeTablePanel();
    // Stored in the inherited field that the other methods cast back to NcDataTreeTablePanel.
    ttPanel_ = panel;
    panel.setOpaque(true);
    panel.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, Color.GRAY));
    // This panel receives the tree's add, removal-request and selection events.
    panel.addTreeTableListener(this);
    return panel;
  }

  /**
   * Adds the dataset, or returns the open one of the same location (closing this one).
   */
  public NcDataset addDataset(NcDataset ncd) throws IOException {
    // Read again for each dataset, as the catalogs tab does, so a changed preference reaches it.
    ((NcDataTreeTablePanel) ttPanel_).setExpandNewNodes(PanPreferences.getSharedInstance().getBoolean("sources:nodes.expanded"));
    return ((NcDataTreeTablePanel) ttPanel_).addDataset(ncd);
  }

  public int getDatasetCount() {
    return ((NcDataTreeTablePanel) ttPanel_).getDatasetCount();
  }

  @Override
  public void refreshActions() {
    // Starts with every action off, then turns on those that fit. For example, a selected
    // plottable variable gives toggle-info, remove-all, export-cdl, create-plot and combine-plot,
    // but not remove-one or add-bookmark.
    parent_.disableActions();
    parent_.enableAction("toggle-info", true);
    parent_.enableAction("remove-all", getDatasetCount() > 0);
    TreeTableNode node = getSelectedNode();
    if (node instanceof NcDataset) {
      parent_.enableAction("remove-one", true);
      parent_.enableAction("add-bookmark", true);
    }
    parent_.enableAction("export-cdl", node instanceof NcDataset || node instanceof NcVariable);
    if (node instanceof NcVariable && ((NcVariable) node).isPlottable()) {
      parent_.enableAction("create-plot", true);
      parent_.enableAction("combine-plot", true);
    }
    // The info pane follows the same selection, so selection events need only this one call.
    refreshInfoBox();
  }

  @Override
  protected void refreshInfoBox() {
    TreeTableNode node = getSelectedNode();
    if (node == null) {
      // With nothing selected the pane is emptied as plain text, which drops any earlier content
      // type.
      infoPane_.setContentType("text/plain");
      infoPane_.setText("");
      return;
    }
    NcNode ncnode = (NcNode) node;
    // The details of the file as written, like the header "ncdump -h" prints.
    String text = ncnode.getDetail(false);
    // Unchanged text is not set again, so the pane keeps its scroll position; new text is scrolled
    // to the top.
    if (!text.equals(infoPane_.getText())) {
      infoPane_.setContentType(ncnode.getDetailType());
      infoPane_.setText(text);
      infoPane_.setCaretPosition(0);
    }
  }

  @Override
  public void clear() {
    // Each removal closes its dataset and recomputes the actions, so that happens once per
    // dataset.
    for (Object o : ((NcDataTreeTablePanel) ttPanel_).getDatasets())
      removeNode((TreeTableNode) o);
  }

  /**
   * Removes and closes a dataset.
   *
   * @throws IllegalArgumentException if the node is not a dataset.
   */
  @Override
  public void removeNode(TreeTableNode node) {
    if (node == null)
      return;
    // Variables and other nodes cannot be removed on their own; callers must pass a dataset or
    // null.
    if (!(node instanceof NcDataset))
      throw new IllegalArgumentException("Can only remove a dataset");
    ((NcDataTreeTablePanel) ttPanel_).removeDataset((NcDataset) node);
    // The dataset has already left the tree, so it is gone from view even if closing fails; a
    // failure is only logged.
    try {
      ((NcDataset) node).close();
    } catch (IOException exc) {
      LOGGER.warn("Could not close {}: {}", node.getName(), exc.toString());
    }
    refreshActions();
  }

  @Override
  public void itemAdded(TreeTableEvent e) {
    refreshActions();
    repaint();
  }

  @Override
  public void removalRequested(TreeTableEvent e) {
  }

  @Override
  public void selectionMade(TreeTableEvent e) {
    refreshActions();
  }
}
