/*
 * Checks that a variable on a projected x-y grid, with 100 km cells, regrids correctly onto
 * lon-lat pixels through the gridder the array supplies. Each pixel centre is projected back with
 * transformLL2XY. A pixel whose centre lands inside the 600 by 500 km grid must carry the value of
 * the cell holding it, and every other pixel must be NaN.
 */
package gov.nasa.giss.data.nc.gridder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import gov.nasa.giss.data.nc.NcDataset;
import gov.nasa.giss.data.nc.NcTestFiles;
import gov.nasa.giss.data.nc.NcVariable;
import gov.nasa.giss.data.nc.array.NcArrayLonLatProjected;

import java.awt.geom.Point2D;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class NcLonLatProjectedGridderTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** ice on a 600 x 500 km Lambert grid, gridded onto 260..270E, 20..30N in 6 x 5 pixels. */
    @Test
    public void gridsProjectedXYOntoLonLat() throws Exception {
        NcDataset projected = new NcDataset(NcTestFiles.projected(tmp.getRoot()));
        NcArrayLonLatProjected nca = new NcArrayLonLatProjected(new NcVariable(projected, "ice"), 1, 0);
        NcAbstractGridder g = nca.getGridder();
        assertTrue(g instanceof NcLonLatProjectedGridder);
        g.setSize(6, 5);
        // 10 degrees across 6 columns and 10 degrees across 5 rows make pixels 10/6 degrees wide
        // and 2 degrees tall, the same steps the centre formula below uses.
        g.setBounds(260, 30, 270, 20);
        double[] t = new double[30];
        g.regrid(nca, t, false);
        int inside = 0;
        for (int row = 0; row < 5; ++row) {
            for (int col = 0; col < 6; ++col) {
                Point2D.Double xy = nca.transformLL2XY(260 + (col + 0.5) * 10 / 6.0, 30 - (row + 0.5) * 2);
                double value = t[row * 6 + col];
                // The grid spans x from -300 to 300 and y from -250 to 250. The expected value is
                // the row-major index of the 100 km cell, counted from the corner at x -300, y
                // -250. For example, xy (0,0) gives 6 * 2 + 3 = 15.
                if (Math.abs(xy.x) < 300 && Math.abs(xy.y) < 250) {
                    ++inside;
                    assertEquals(6 * Math.floor((xy.y + 250) / 100) + Math.floor((xy.x + 300) / 100), value, 0);
                } else {
                    assertTrue(Double.isNaN(value));
                }
            }
        }
        // Requiring at least seven inside pixels keeps an all-NaN result from passing the loop.
        assertTrue(inside > 6);
        projected.close();
    }
}
