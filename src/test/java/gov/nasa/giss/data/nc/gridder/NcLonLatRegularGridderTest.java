/*
 * Checks regular lon-lat regridding of an 8 by 12 global grid, with and without interpolation.
 * Interpolation must wrap in longitude and blend a polar cap into the top and bottom rows. The
 * array's own gridder and a standalone NcGridderLonLatRegular run through the same assertions.
 * Both use one dataset that is opened before the class and closed after it.
 */
package gov.nasa.giss.data.nc.gridder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import gov.nasa.giss.data.nc.NcDataset;
import gov.nasa.giss.data.nc.NcTestFiles;
import gov.nasa.giss.data.nc.NcVariable;
import gov.nasa.giss.data.nc.array.NcArray2D;
import gov.nasa.giss.nc.gridder.NcGridderLonLatRegular;

import java.util.Arrays;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class NcLonLatRegularGridderTest {

    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Shared by every test in the class. It is written and opened once in writeFiles and closed in
     * close.
     */
    private static NcDataset regular;

    @BeforeClass
    public static void writeFiles() throws Exception {
        regular = new NcDataset(NcTestFiles.regular(tmp.getRoot()));
    }

    @AfterClass
    public static void close() throws Exception {
        regular.close();
    }

    /**
     * Returns a copy of the width values that start at row * width, so one grid row can be
     * compared as an array.
     */
    private static double[] row(double[] grid, int row, int width) {
        return Arrays.copyOfRange(grid, row * width, (row + 1) * width);
    }

    /** tas at time 0, level 0 on an 8 x 12 globe: pixel centres 22.5..337.5E, 82.5N..82.5S. */
    @Test
    public void gridsRegularLonLatWithWrapAndPolarCaps() {
        NcArray2D nca = new NcArray2D(new NcVariable(regular, "tas"), 3, 2);
        NcAbstractGridder g = nca.getGridder();
        assertTrue(g instanceof NcLonLatRegularGridder);
        // Both gridders must give identical numbers. The loop reuses the same target array t, so
        // each regrid overwrites the previous results.
        for (NcAbstractGridder gridder : new NcAbstractGridder[] {g, new NcGridderLonLatRegular()}) {
            gridder.setSize(8, 12);
            // 360 degrees over 8 columns and 180 over 12 rows give 45 by 15 degree pixels, so row
            // 1 is centred at 67.5N.
            gridder.setBounds(0, 90, 360, -90);
            double[] t = new double[96];

            gridder.regrid(nca, t, false);
            assertArrayEquals(new double[] {31, 32, 33, 34, 35, 36, 37, 30}, row(t, 1, 8), 1e-9);
            // Index 7 * 8 + 1 is row 7, column 1.
            assertTrue(Double.isNaN(t[7 * 8 + 1]));     // the fill value at 90E, 22.5S

            // The third argument switches on interpolation, which replaces the whole of t.
            gridder.regrid(nca, t, true);
            // the row on the northmost centre, wrapping from 315E to 360E at the last column
            assertArrayEquals(new double[] {30.5, 31.5, 32.5, 33.5, 34.5, 35.5, 36.5, 33.5}, row(t, 1, 8), 1e-9);
            // the polar cap: 2/3 of the pole value 33.5 (mean of the row) and 1/3 of the row
            assertEquals(32.5, t[0], 1e-9);
            // The expression works out to 0.5 + 2 = 2.5.
            assertEquals(0.5 + 2.0 / 3 * (3.5 - 0.5), t[11 * 8], 1e-9);
        }
    }
}
