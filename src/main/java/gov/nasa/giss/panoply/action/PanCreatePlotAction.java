/*
 * Opens a new plot window for the variable selected in the Sources window. Selecting anything else
 * does nothing, and a failure while building the plot is shown in a message box on that window.
 */
package gov.nasa.giss.panoply.action;

import gov.nasa.giss.data.nc.NcVariable;
import gov.nasa.giss.panoply.plotui.PanPlotFrame;
import gov.nasa.giss.panoply.sources.PanSourcesFrame;
import gov.nasa.giss.panoply.util.PanProperties;
import gov.nasa.giss.ui.GuiUtilities;
import gov.nasa.giss.ui.treetable.TreeTableNode;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Action to open a plot window of the selected variable: a lon-lat plot, or the 2-D plot of its
 * two axes.
 */
public class PanCreatePlotAction extends AbstractAction {

    private PanSourcesFrame parent_;

    public PanCreatePlotAction(PanSourcesFrame parent) {
        super(PanProperties.SOURCES.getString("create-plot"));
        parent_ = parent;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        TreeTableNode node = parent_.getSelectedNode();
        // Any other node, or no selection, fails the instanceof test and returns silently.
        if (!(node instanceof NcVariable)) return;
        try {
            new PanPlotFrame((NcVariable) node).setVisible(true);
        } catch (RuntimeException exc) {
            // Only RuntimeException is caught, and the message shows its class and text.
            GuiUtilities.showSlowMessage(parent_, "Could Not Create Plot", exc.toString());
        }
    }
}
