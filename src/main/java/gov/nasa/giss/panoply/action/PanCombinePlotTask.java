/*
 * Runs in two phases: beginTask builds the variable's data, and finishTask merges it into the
 * plot, tells the plot metadata that "data" changed and refreshes the frame. Errors from either
 * phase are kept in errorMsg_, and a message box appears only once finishTask has run.
 */
package gov.nasa.giss.panoply.action;

import gov.nasa.giss.data.nc.NcVariable;
import gov.nasa.giss.panoply.data.PanAbstractData;
import gov.nasa.giss.panoply.plotui.PanPlotFrame;
import gov.nasa.giss.ui.GuiUtilities;
import gov.nasa.giss.util.task.Task;

/**
 * Task for combining a variable into an existing plot as its array 2: the plot then shows array 1
 * minus array 2, and its array 2 tab the values of the variable.
 */
public class PanCombinePlotTask extends Task {

    private PanPlotFrame pframe_; // plot to combine into
    private NcVariable ncvar_; // variable to add
    private PanAbstractData data_; // the variable's data, made off the event thread
    private String errorMsg_; // info about error

    /**
     * Constructor.
     * @param pframe          plot frame
     * @param ncvar           variable to combine into its plot
     */
    public PanCombinePlotTask(PanPlotFrame pframe, NcVariable ncvar) {
        super("Combining " + ncvar.getName() + " into plot");
        pframe_ = pframe;
        ncvar_ = ncvar;
    }

    @Override
    public Object beginTask() {
        try {
            data_ = PanAbstractData.create(ncvar_);
        } catch(RuntimeException exc) {
            // The exception is kept rather than thrown, so finishTask still runs and reports it.
            errorMsg_ = exc.getMessage();
        }
        return null;
    }

    /**
     * The data are swapped on the event thread, where the plot paints them.
     */
    @Override
    public void finishTask() {
        try {
            // A failed create leaves data_ null, so the plot is left unchanged.
            if(data_ != null) {
                pframe_.getPlot().getData().combine(data_);
                // The combine comes first, so the metadata change and the refresh both follow the
                // new data.
                pframe_.getPlotMeta().parameterChanged("data");
                pframe_.refresh();
            }
        } catch(RuntimeException exc) {
            errorMsg_ = exc.getMessage();
        }
        if(errorMsg_ != null) {
            GuiUtilities.showSlowMessage(pframe_, "Could Not Combine Plot", errorMsg_);
        }
    }

}

// eof
