/*
 * Keeps the sources frame's tabs and its sources menu in step: every tab switch rebuilds the newly
 * visible subpanel's layout, refreshes its actions, then selects the matching radio item in the
 * frame's sources menu. Every tab component is cast to PanSourcesSubpanel, and the window holding
 * the pane to PanSourcesFrame.
 */
package gov.nasa.giss.panoply.sources;

import gov.nasa.giss.panoply.bookmarks.PanBookmarksTreeTablePanel;
import gov.nasa.giss.panoply.menu.PanMenuBar;
import gov.nasa.giss.ui.menu.GissMenu;
import gov.nasa.giss.ui.tabbedpane.FolderTabbedPane;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JRadioButtonMenuItem;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Tabbed pane class for use in PanSourcesFrame.
 */

public class PanSourcesTabbedPane extends FolderTabbedPane {

	private final static Logger LOGGER = LoggerFactory.getLogger(PanSourcesTabbedPane.class);

	public PanSourcesTabbedPane () {

		setInnerBorder(BorderFactory.createEmptyBorder(4, 0, 0, 0));
		setMinimumSize(new Dimension(600, 300));

		setFixedButtonWidth (false);
		setBackgroundDraggable (true);
	}

	/**
	 * Both selection setters are overridden so either way of switching tabs runs refresh after the
	 * superclass has changed the selection.
	 */
	public void setSelectedIndex (int index) {
		super.setSelectedIndex (index);
		refresh();
	}

	public void setSelectedComponent (Component c) {
		super.setSelectedComponent (c);
		refresh();
	}

	/**
	 * Get visible panel of frame.
	 */
	public PanSourcesSubpanel getVisibleSubpanel () {
		return (PanSourcesSubpanel) getSelectedComponent();
	}

	/**
	 * Act on change to visible panel. Changes the options and set menu item
	 * correctly.
	 */
	private void refresh () {

		PanSourcesSubpanel vsp = getVisibleSubpanel();
		vsp.remakeLayout();
		vsp.refreshActions();

		// if parent null, we shouldn't care...
		Container c = this.getTopLevelAncestor();
		// Before the pane sits in a window there is no menu bar, so only the layout and actions
		// are refreshed.
		if (c == null) {
			return;
		}

		// set menu item
		PanMenuBar mbar = ((PanSourcesFrame) c).getPanMenuBar();
		GissMenu sourcesMenu = mbar.getMenuByName("sources-menu");
		if (sourcesMenu == null) {
			return;
		}

		Object item;
		if (vsp instanceof PanDatasetsPanel) {
			item = sourcesMenu.getItemByName("show-datasets");
		} else if (vsp instanceof PanCatalogsPanel) {
			item = sourcesMenu.getItemByName("show-catalogs");
		} else if (vsp instanceof PanBookmarksTreeTablePanel) {
			item = sourcesMenu.getItemByName("show-bookmarks");
		} else {
			// A subpanel type with no menu entry leaves the menu selection unchanged.
			return;
		}
		((JRadioButtonMenuItem) item).setSelected(true);
	}



}
