/*
 * Tab pane for a plot frame. It asks the frame to refresh on every tab change, and its own refresh
 * marks the view-menu radio item that matches the selected tab.
 */
package gov.nasa.giss.panoply.plotui;

import gov.nasa.giss.panoply.menu.PanMenuBar;
import gov.nasa.giss.ui.menu.GissMenu;
import gov.nasa.giss.ui.tabbedpane.FolderTabbedPane;

import javax.swing.JRadioButtonMenuItem;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Tabbed pane of a plot frame; keeps the view menu selection in sync with the selected tab.
 */
public class PanPlotTabbedPane extends FolderTabbedPane {

	private PanPlotFrame pframe_;

	public PanPlotTabbedPane(PanPlotFrame pframe) {
		super();

		pframe_ = pframe;

		setFixedButtonWidth(false);
		setBackgroundDraggable(true);

		addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent e) {
				pframe_.refresh();
			}
		});
	}

	public void refresh() {
		PanMenuBar mbar = pframe_.getPanMenuBar();
		// Either the menu bar or its view menu can be absent; the menu selection is then left as
		// it is.
		if (mbar == null)
			return;
		
		GissMenu viewMenu =  mbar.getMenuByName("view-menu");
		if (viewMenu == null)
			return;
		
		int index = getSelectedIndex();

		// Only the first three tabs map to menu items; any other index, including -1 when nothing
		// is selected, changes nothing.
		if (index == 0)
			((JRadioButtonMenuItem) viewMenu.getItemByName("show-plot")).setSelected(true);

		else if (index == 1)
			((JRadioButtonMenuItem) viewMenu.getItemByName("show-array-1")).setSelected(true);

		else if (index == 2)
			((JRadioButtonMenuItem) viewMenu.getItemByName("show-array-2")).setSelected(true);
	}

}
