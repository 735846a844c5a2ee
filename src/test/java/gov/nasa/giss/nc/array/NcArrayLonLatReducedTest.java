/*
 * Builds a NetCDF variable on a reduced grid, where rows may hold different numbers of longitudes,
 * and regrids one 2° box into a single pixel. The nearest-value case and the interpolated cases
 * check how weights are shared between rows and along each row, including the cell that wraps past
 * 360.
 */
package gov.nasa.giss.nc.array;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import gov.nasa.giss.data.nc.NcDataset;
import gov.nasa.giss.data.nc.NcTestFiles;
import gov.nasa.giss.data.nc.NcVariable;
import gov.nasa.giss.data.nc.gridder.NcAbstractGridder;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class NcArrayLonLatReducedTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** The value of the one pixel of a 2-degree box centred on (lon, lat). */
    private static double at(NcAbstractGridder g, NcArrayLonLatReduced nca, double lon, double lat, boolean interp) {
        double[] t = new double[1];
        // The box is 2° on each side, bounded west, north, east and south around the given point.
        g.setBounds(lon - 1, lat + 1, lon + 1, lat - 1);
        g.regrid(nca, t, interp);
        return t[0];
    }

    @Test
    public void gridsReducedRows() throws Exception {
        NcDataset ds = new NcDataset(NcTestFiles.reducedCF(tmp.getRoot()));
        try {
            NcArrayLonLatReduced nca = new NcArrayLonLatReduced(new NcVariable(ds, "T"));
            assertArrayEquals(new double[] {60, 20, -20, -60}, nca.getYAxis().getValues(), 0);
            assertArrayEquals(new double[] {0, 180}, nca.getXAxis(0).getValues(), 0);
            NcAbstractGridder g = nca.getGridder();
            g.setSize(1, 1);
            assertEquals(3, at(g, nca, 100, 25, false), 0);
            // Latitude 40 is halfway between the rows at 60 and 20, so each row weighs 0.5.
            assertEquals(0.5 * 0.25 + 0.5 * 2.5, at(g, nca, 45, 40, true), 1e-6);
            // both rows interpolate across their wrap cells, 180..360 and 270..360
            assertEquals(0.5 * (1 - 2.0 / 3) + 0.5 * 4.0, at(g, nca, 300, 40, true), 1e-6);
        } finally {
            ds.close();
        }
    }
}
