package gov.nasa.giss.panoply.action;

import gov.nasa.giss.data.nc.NcDataset;
import gov.nasa.giss.data.nc.NcNode;
import gov.nasa.giss.data.nc.NcVariable;
import gov.nasa.giss.panoply.sources.PanSourcesFrame;
import gov.nasa.giss.ui.GuiUtilities;
import gov.nasa.giss.util.task.Task;

import java.io.File;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Task for exporting data to a CDL text file.
 */
public class PanExportCdlTask extends Task {

    private final static Logger LOGGER = LoggerFactory.getLogger(PanExportCdlTask.class);

    private PanSourcesFrame parent_; // container
    private NcNode node_; // node to export
    private File file_; // target file
    private String errorMsg_; // info about error

    /**
     * Constructor.
     * @param parent          parent frame
     * @param node            dataset or variable node to export
     * @param file            target file
     */
    public PanExportCdlTask(PanSourcesFrame parent, NcNode node, File file) {
        super("Writing CDL text file");

        if(node == null) {
            throw new IllegalArgumentException("Cannot print null node.");
        }

        // Only datasets and variables are accepted, so the two branches in beginTask cover every
        // node this task can hold.
        if(!((node instanceof NcDataset) || (node instanceof NcVariable))) {
            throw new IllegalArgumentException("Node must be dataset or variable.");
        }

        parent_ = parent;
        node_ = node;
        file_ = file;
    }

    @Override
    public Object beginTask() {
        // Failures are not rethrown. The message is kept so that finishTask can report it to the
        // user.
        try {
            // just send the data to the given CDL file
            if(node_ instanceof NcDataset) {
                ((NcDataset)node_).printCdl(file_);
            } else if(node_ instanceof NcVariable) {
                ((NcVariable)node_).printCdl(file_);
            }
        } catch(Exception exc) {
            LOGGER.error("Could not write data to a CDL text file.");
            exc.printStackTrace();
            // The message alone: showSlowMessage drops all text before the first ": ", which
            // in toString() would take the lead-in of finishTask along with the class name.
            errorMsg_ = (exc.getMessage() != null) ? exc.getMessage() : exc.toString();
        }

        // The result is always null; success or failure is carried by errorMsg_ alone.
        return null;
    }

    @Override
    public void finishTask() {
        // Nothing is shown when the export succeeded.
        if(errorMsg_ != null) {
            GuiUtilities.showSlowMessage(parent_, "Output Error",
                    "There was an error writing the CDL text file:\n" + errorMsg_);
        }
    }

}

// eof
