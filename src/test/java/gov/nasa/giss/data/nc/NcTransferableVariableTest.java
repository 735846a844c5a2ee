/*
 * Wraps tas in an NcTransferableVariable and checks that it offers exactly one flavour, hands back
 * the very same NcVariable for it, and refuses the string flavour.
 */
package gov.nasa.giss.data.nc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.UnsupportedFlavorException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class NcTransferableVariableTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void carriesTheDraggedVariable() throws Exception {
        NcDataset ds = new NcDataset(NcTestFiles.regular(tmp.getRoot()));
        try {
            NcVariable tas = new NcVariable(ds, "tas");
            assertTrue(tas.isPlottable());
            NcTransferableVariable t = new NcTransferableVariable(tas);
            assertArrayEquals(new DataFlavor[] {NcTransferableVariable.NC_VARIABLE_FLAVOR}, t.getTransferDataFlavors());
            // assertSame: the transfer returns the wrapped object itself, not an equal copy.
            assertSame(tas, t.getTransferData(NcTransferableVariable.NC_VARIABLE_FLAVOR));
            try {
                t.getTransferData(DataFlavor.stringFlavor);
                // Reached only when no exception came; AssertionError is not caught by the catch
                // below, so the test fails.
                throw new AssertionError("string flavour given");
            } catch (UnsupportedFlavorException expected) {
                // only the variable flavour is offered
            }
        } finally {
            ds.close();
        }
    }
}
