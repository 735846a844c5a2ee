/*
 * Asks for a target file for the selected dataset or variable and queues a PanExportCdlTask on the
 * Sources window, so the writing happens outside this method.
 */
package gov.nasa.giss.panoply.action;

import gov.nasa.giss.data.nc.NcDataset;
import gov.nasa.giss.data.nc.NcNode;
import gov.nasa.giss.data.nc.NcVariable;
import gov.nasa.giss.panoply.sources.PanSourcesFrame;
import gov.nasa.giss.panoply.util.PanProperties;
import gov.nasa.giss.ui.treetable.TreeTableNode;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;

/**
 * Action to write the CDL text of the selected dataset or variable to a file the user picks; a
 * PanExportCdlTask on the Sources window's queue does the writing.
 */
public class PanExportCdlAction extends AbstractAction {

    private PanSourcesFrame parent_;

    public PanExportCdlAction(PanSourcesFrame parent) {
        super(PanProperties.SOURCES.getString("export-cdl"));
        parent_ = parent;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        TreeTableNode node = parent_.getSelectedNode();
        // Any other selection, or none, returns before the dialog opens.
        if (!(node instanceof NcDataset || node instanceof NcVariable)) return;
        JFileChooser chooser = new JFileChooser();
        chooser.setDialogTitle("Export CDL");
        // Cancelling or closing the dialog returns without queuing anything.
        if (chooser.showSaveDialog(parent_) != JFileChooser.APPROVE_OPTION) return;
        // The file is passed on as the user picked it, with no check here whether it already
        // exists.
        parent_.addTask(new PanExportCdlTask(parent_, (NcNode) node, chooser.getSelectedFile()));
    }
}
