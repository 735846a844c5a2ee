/*
 * Lets PanSourcesFrame treat its tabs alike: it lays out, refreshes actions, clears or removes
 * nodes in the visible tab through these methods, casting each tab to Component to add it.
 */
package gov.nasa.giss.panoply.sources;

import gov.nasa.giss.ui.treetable.TreeTableNode;

/**
 * A tab of the Sources window. Implementations are Components.
 */
public interface PanSourcesSubpanel {

  /** Lays the tab out again, e.g. with or without its info pane. */
  void remakeLayout();

  /** Enables the Sources window's named actions that fit this tab and its selection. */
  void refreshActions();

  /** Removes all of the tab's items. */
  void clear();

  TreeTableNode getSelectedNode();

  void removeNode(TreeTableNode node);
}
