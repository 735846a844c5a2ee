/*
 * Base panel for the plot control panels. Each one holds the plot metadata it was built with and
 * reaches the data and the plot through it. flush tears down a whole panel tree: it first flushes
 * child control panels, then removes all components, then releases the metadata. No method that
 * reads the metadata may run after flush.
 */
package gov.nasa.giss.panoply.plotui;

import gov.nasa.giss.panoply.data.PanAbstractData;
import gov.nasa.giss.panoply.plot.PanAbstractPlot;
import gov.nasa.giss.panoply.plot.PanPlotMeta;
import gov.nasa.giss.panoply.prefs.PanPreferences;
import gov.nasa.giss.panoply.ui.PanPanel;

import java.awt.Component;
import java.awt.Container;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base class for all Panoply Plot Controls panels.
 */
public abstract class PanAbstractControlsPanel extends PanPanel {
	private final static Logger LOGGER = LoggerFactory.getLogger(PanAbstractControlsPanel.class);

	protected static final PanPreferences PREFS = PanPreferences.getSharedInstance();

	protected PanPlotMeta  pmeta_;

	public PanAbstractControlsPanel(String name, PanPlotMeta pmeta) {
		setName(name);
		setOpaque(false);

		pmeta_ = pmeta;
	}

	/**
	 * Null until the panel's top-level window is a PanPlotFrame, for example before the panel has
	 * been added to one.
	 */
	protected PanPlotFrame getParentFrame() {
		Container tla = getTopLevelAncestor();

		if (tla != null && tla instanceof PanPlotFrame)
			return (PanPlotFrame) tla;

		return null;
	}
	
	protected PanAbstractData getData() {
		return pmeta_.getData();
	}
	
	protected PanAbstractPlot getPlot() {
		return pmeta_.getPlot();
	}

	public void refresh() {}

	public synchronized void flush() {
		for (Component child : getComponents()) {
			if (child != null && child instanceof PanAbstractControlsPanel)
				((PanAbstractControlsPanel) child).flush();
		}
		removeAll();

		if (pmeta_ != null) {
			pmeta_.flush();
			pmeta_ = null;
		}
	}

}
