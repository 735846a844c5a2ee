package gov.nasa.giss.data.nc.ui;

import gov.nasa.giss.data.nc.NcNode;
import gov.nasa.giss.data.nc.NcTransferableVariable;
import gov.nasa.giss.data.nc.NcVariable;
import gov.nasa.giss.ui.DragGhost;
import gov.nasa.giss.ui.treetable.TreeTable;
import gov.nasa.giss.ui.treetable.TreeTableCellRenderer;

import java.awt.Point;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceAdapter;

import javax.swing.BorderFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Listens for drag gestures on an NcTreeTable. When you click (and hold) a
 * variable in the NetCDF tree, it will allow you to drag that variable to a
 * plotting panel, to plot it. If it isn't plottable it doesn't allow the drag.
 */
public class NcTreeTableDragGestureListener
        extends DragSourceAdapter
        implements DragGestureListener {

    private static final Logger LOGGER = LoggerFactory.getLogger(NcTreeTableDragGestureListener.class);
    private TreeTable jtt_;

    /**
     * Constructs a new NcTreeTableDragGestureListener.
     *
     * @param jtt The NetCDF TreeTable on which drag gestures will be detected.
     */
    public NcTreeTableDragGestureListener(TreeTable jtt) {
        jtt_ = jtt;
    }

    /**
     * Called in response to some drag gesture. If the gesture is started on a
     * plottable NcVariable, start the drag process. Otherwise, if you
     * drag-clicked on a node other than a variable, no drag for you!
     *
     * @param dge The drag gesture event.
     */
    @Override
    public void dragGestureRecognized(DragGestureEvent dge) {
        // The drag starts from the selected node, not the node under the pointer. A null selection
        // fails the instanceof check below, so nothing is dragged.
        NcNode node = (NcNode) jtt_.getSelectedNode();
        if (!(node instanceof NcVariable)) {
            return;
        }
        NcVariable ncvar = (NcVariable) node;
        if (!ncvar.isPlottable()) {
            return;
        }
        int row = jtt_.getRowForNode(node);
        // Use the cell renderer component as the drag image.
        TreeTableCellRenderer ttcr = (TreeTableCellRenderer) jtt_.getCellRenderer(row, 0).getTableCellRendererComponent(jtt_, node, false, false, row, 0);
        ttcr.getIconX(jtt_, node, null);
        // The column-0 renderer component is requested unselected and unfocused, and its border is
        // stripped, so the drag image shows only the bare label.
        ttcr.setBorder(BorderFactory.createEmptyBorder());
        // This component has no parent container, so it must be given a size explicitly or it
        // would paint nothing.
        ttcr.setSize(ttcr.getPreferredSize());
        ttcr.setLeftShift(ttcr.getIconX(jtt_, node, null));
        // Offers a copy drag of the variable, with the ghost image offset 5 pixels from the
        // pointer. This listener receives the drag-source events.
        dge.startDrag(DragSource.DefaultCopyDrop,
                new DragGhost(ttcr),
                new Point(5, 5),
                new NcTransferableVariable(ncvar),
                this);
    }

}
