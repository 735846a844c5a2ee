/*
 * Checks that a reduced (gathered) lon-lat variable read from a small NcTestFiles fixture acts as
 * a full grid. Missing cells read as NaN. Points map to their nearest cell, and cell corners,
 * neighbours and cell text come out as expected. The array's own gridder regrids the cells onto
 * plain 5-degree pixels. Each test opens its dataset in a fresh temporary folder and closes it in
 * a finally block.
 */
package gov.nasa.giss.data.nc.array;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import gov.nasa.giss.data.nc.NcDataset;
import gov.nasa.giss.data.nc.NcTestFiles;
import gov.nasa.giss.data.nc.gridder.NcAbstractGridder;
import gov.nasa.giss.text.PrintfFormat;

import java.awt.Point;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class NcArrayLonLatReduced2Test {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void expandsGatheredPointsAndGridsTheirCells() throws Exception {
        // The fixture is written into the rule's temporary folder, so each run starts from a fresh
        // file, and the dataset is closed in the finally block even when an assertion fails.
        NcDataset ds = new NcDataset(NcTestFiles.reduced2(tmp.getRoot()));
        try {
            NcArrayLonLatReduced2 nca = new NcArrayLonLatReduced2(ds, "sst");
            assertEquals(1, nca.valueAt(0, 0), 0);
            assertEquals(5, nca.valueAt(2, 3), 0);
            // Cell (0,1) has no gathered point, so it reads as NaN and does not enter the minimum
            // of 1 or the maximum of 5.
            assertTrue(Double.isNaN(nca.valueAt(0, 1)));
            assertEquals(1, nca.minimumValue(), 0);
            assertEquals(5, nca.maximumValue(), 0);
            assertNull(nca.getDimensions()[1]);
            // Lon 10.2, lat 19.8 falls inside the cell centred at 10E 20N, which describeCell
            // below reports as [2,3].
            assertEquals(new Point(1, 2), nca.findClosestPoint(10.2, 19.8));
            assertEquals(new Point(2, 3), nca.findClosestPoint(20.5, 29.5));    // the outer half of an edge cell
            // A point no cell reaches gives null rather than a clamped edge cell.
            assertNull(nca.findClosestPoint(100, 80));
            assertEquals(new Point(0, 0), nca.findClosestPoint(359, -1));       // 1W, in the grid's longitudes
            // Cell (1,1) is centred at 10E 10N and its corners lie 5 degrees out on each side,
            // starting south-west and going anticlockwise.
            assertArrayEquals(new double[][] {{5, 5}, {15, 5}, {15, 15}, {5, 15}}, nca.getCellCornerLonLats(1, 1));
            // a corner at the bounds' own fill value is put at the centre
            assertArrayEquals(new double[] {0, 25}, nca.getCellCornerLonLats(0, 3)[0], 0);
            assertTrue(nca.doCellsShareSide(1, 1, 1, 2));
            assertFalse(nca.doCellsShareSide(1, 1, 2, 2));
            assertTrue(nca.doCellsShareCorner(1, 1, 2, 2));
            StringBuilder sb = new StringBuilder();
            nca.describeCell(sb, 1, 2, new PrintfFormat("%.2f"));
            // describeCell prints the indices plus one, the centre with three decimals, and the
            // value through the given format followed by its units.
            assertEquals("Cell [2,3] at [10.000\u00B0E 20.000\u00B0N] (alt-[1,2]), value = 3.00 degC", sb.toString());

            // 5-degree pixels from 10W to 30E, 40N to 10S
            NcAbstractGridder g = nca.getGridder();
            // 8 columns across 40 degrees of longitude and 10 rows across 50 degrees of latitude
            // give 5-degree pixels, stored row by row at row * 8 + col.
            g.setSize(8, 10);
            g.setBounds(-10, 40, 30, -10);
            double[] t = new double[80];
            g.regrid(nca, t, false);
            // Row 8, column 2 is centred at -10 + 2 * 5 + 2.5 = 2.5E and 40 - 8 * 5 - 2.5 = -2.5,
            // so 2.5S. That lies inside cell (0,0), whose corners are 5 degrees either side of
            // 0,0, so the pixel takes its value 1.
            assertEquals(1, t[8 * 8 + 2], 0);      // 2.5E, 2.5S
            assertEquals(2, t[5 * 8 + 4], 0);      // 12.5E, 12.5N
            assertEquals(5, t[2 * 8 + 6], 0);      // 22.5E, 27.5N
            // The pixel centred at 22.5E 12.5N is covered by no cell with a value, so it stays
            // NaN.
            assertTrue(Double.isNaN(t[5 * 8 + 6]));
        } finally {
            ds.close();
        }
    }

    /** Bounds of three corners per cell are not used: the corners are estimated from the centres. */
    @Test
    public void estimatesCornersWhenBoundsAreNotFourCorners() throws Exception {
        // This fixture variant stores three bound corners per cell, yet the corners below must
        // match the four-corner case exactly.
        NcDataset ds = new NcDataset(NcTestFiles.reduced2(tmp.getRoot(), 3));
        try {
            NcArrayLonLatReduced2 nca = new NcArrayLonLatReduced2(ds, "sst");
            assertArrayEquals(new double[][] {{5, 5}, {15, 5}, {15, 15}, {5, 15}}, nca.getCellCornerLonLats(1, 1));
        } finally {
            ds.close();
        }
    }
}
