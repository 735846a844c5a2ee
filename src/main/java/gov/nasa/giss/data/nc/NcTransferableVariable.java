/*
 * Wraps one NcVariable so it can be dragged and dropped, offering exactly one flavor. The
 * dataset-and-name constructor builds the variable first, and getTransferData hands back the
 * stored instance itself.
 */
package gov.nasa.giss.data.nc;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;

/**
    Lets us drag'n'drop a NcVariable so that it can be used in another
    context - say be plotted.
*/
public class NcTransferableVariable
    implements Transferable
{
    /**
     * Both flavor checks below compare against this single flavor with equals, so a drop target
     * must request an equal flavor.
     */
    static public final DataFlavor NC_VARIABLE_FLAVOR =
        new DataFlavor(NcVariable.class, "netCDF Variable");

    private NcVariable ncvar_;

    public NcTransferableVariable(NcDataset dataset, String vName)
    {
        this(new NcVariable(dataset, vName));
    }

    public NcTransferableVariable(NcVariable variable)
    {
        ncvar_ = variable;
    }

    @Override
    public DataFlavor[] getTransferDataFlavors()
    {
        return new DataFlavor[] {NC_VARIABLE_FLAVOR};
    }

    @Override
    public boolean isDataFlavorSupported(DataFlavor flavor)
    {
        return flavor.equals(NC_VARIABLE_FLAVOR);
    }

    @Override
    public Object getTransferData(DataFlavor flavor)
        throws UnsupportedFlavorException
    {
        if (flavor.equals(NC_VARIABLE_FLAVOR))
            return ncvar_;

        // Any other flavor, including plain text, is refused here.
        throw new UnsupportedFlavorException(flavor);
    }
}
