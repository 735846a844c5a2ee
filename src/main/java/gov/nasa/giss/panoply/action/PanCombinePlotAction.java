/*
 * Adds the variable selected in the sources frame to an already open plot window. actionPerformed
 * shows a modal dialog of open plot titles, and on confirmation addToExistingPlot matches the
 * chosen title to an open plot frame and queues a combine task on it. The last task is kept in a
 * field so isBusy can report whether it is still running.
 */
package gov.nasa.giss.panoply.action;

import gov.nasa.giss.data.nc.NcNode;
import gov.nasa.giss.data.nc.NcVariable;
import gov.nasa.giss.panoply.plotui.PanPlotFrame;
import gov.nasa.giss.panoply.sources.PanSourcesFrame;
import gov.nasa.giss.panoply.util.PanProperties;
import gov.nasa.giss.ui.treetable.TreeTableNode;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Action to combine the currently selected variable with another plot.
 */
public class PanCombinePlotAction extends AbstractAction {

    private final static Logger LOGGER = LoggerFactory.getLogger(PanCombinePlotAction.class);

    private PanSourcesFrame parent_;

    private PanCombinePlotTask combiner_;

    /**
     * Constructor.
     * @param parent          parent frame
     */
    public PanCombinePlotAction(PanSourcesFrame parent) {
        super(PanProperties.SOURCES.getString("combine-plot"));
        parent_ = parent;
    }

    /**
     * Reports only on the most recent task, and returns false before any combine has been started.
     */
    public boolean isBusy() {
        if((combiner_ == null) || !combiner_.isBusy()) return false;
        return true;
    }

    @Override
    public void actionPerformed (ActionEvent e) {
        PanCombinePlotDialog cpd = new PanCombinePlotDialog(parent_);
        cpd.setVisible(true);
        // The dialog is modal, so this line runs only after Combine or Cancel hides it; Cancel or
        // closing the window leaves it unsuccessful.
        if(!cpd.isSuccessful()) return;

        addToExistingPlot(cpd.getTarget());
    }

    public void addToExistingPlot(String target) {
        TreeTableNode node = parent_.getSelectedNode();
        if((node == null) || !(node instanceof NcNode)) return;

        if(!(node instanceof NcVariable)) return;
        NcVariable ncvar = (NcVariable) node;

        // find plot frame
        PanPlotFrame pframe = null;
        // Titles are compared exactly, the first frame in list order wins when two plots share a
        // title, and a null target matches nothing, so the method returns without adding a task.
        for(PanPlotFrame frame : PanPlotFrame.getListOfFrames()) {
            if(frame.getTitle().equals(target)) {
                pframe = frame;
                break;
            }
        }
        if(pframe == null) return;

        combiner_ = new PanCombinePlotTask(pframe, ncvar);
        pframe.addTask(combiner_);

        parent_.refresh();
    }

}

// eof
