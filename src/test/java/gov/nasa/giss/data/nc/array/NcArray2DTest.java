/*
 * Each test builds an NcArray2D on two dimensions of tas, x first and y second, checks which
 * gridder it picks, regrids onto a small target and compares values traced from the formula. The
 * class rule and BeforeClass write and open regular.nc once for all tests, which share tas, and
 * AfterClass closes it. The expected values take every unplotted dimension at index 0, except
 * latitude index 2 after setIndex(2, 2).
 */
package gov.nasa.giss.data.nc.array;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import gov.nasa.giss.data.nc.NcDataset;
import gov.nasa.giss.data.nc.NcTestFiles;
import gov.nasa.giss.data.nc.NcVariable;
import gov.nasa.giss.data.nc.gridder.NcAbstractGridder;
import gov.nasa.giss.data.nc.gridder.NcLatTimeGridder;
import gov.nasa.giss.data.nc.gridder.NcLatVertGridder;
import gov.nasa.giss.data.nc.gridder.NcLonTimeGridder;
import gov.nasa.giss.data.nc.gridder.NcLonVertGridder;
import gov.nasa.giss.data.nc.gridder.NcTimeLatGridder;
import gov.nasa.giss.data.nc.gridder.NcVertAxisMethod;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Slices of tas(time, lev, lat, lon) = 100*t + 1000*l + 10*j + i, gridded by the gridder each
 * slice chooses.
 */
public class NcArray2DTest {

    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    private static NcDataset regular;
    private static NcVariable tas;

    @BeforeClass
    public static void writeFile() throws Exception {
        regular = new NcDataset(NcTestFiles.regular(tmp.getRoot()));
        tas = new NcVariable(regular, "tas");
    }

    @AfterClass
    public static void close() throws Exception {
        regular.close();
    }

    /**
     * The target fills row by row, w values per row; l, t, r and b are the data values of the
     * left, top, right and bottom edges, and each output cell is sampled at its centre.
     */
    private static double[] grid(NcArray2D nca, NcAbstractGridder g, int w, int h,
                                 double l, double t, double r, double b, boolean interpolate) {
        g.setSize(w, h);
        g.setBounds(l, t, r, b);
        double[] target = new double[w * h];
        g.regrid(nca, target, interpolate);
        return target;
    }

    @Test
    public void gridsLatTimeAndTimeLat() {
        // Latitude runs across and time down: rows at days 7.75 and 23.25 are a quarter and three
        // quarters of the 31-day step, so row 1 is 25 + 10*j and row 2 is 75 + 10*j.
        NcArray2D latTime = new NcArray2D(tas, 2, 0);
        assertTrue(latTime.getGridder() instanceof NcLatTimeGridder);
        // output rows at days 7.75 and 23.25; the outer columns lie beyond the outer latitudes
        assertArrayEquals(new double[] {25, 35, 45, 55, 75, 85, 95, 105},
                          grid(latTime, latTime.getGridder(), 4, 2, -90, 0, 90, 31, true), 1e-9);

        NcArray2D timeLat = new NcArray2D(tas, 0, 2);
        assertTrue(timeLat.getGridder() instanceof NcTimeLatGridder);
        // A top edge of 90 puts north first, so rows run latitude index 3 down to 0, and the
        // columns are times 0.25 and 0.75.
        assertArrayEquals(new double[] {55, 105, 45, 95, 35, 85, 25, 75},
                          grid(timeLat, timeLat.getGridder(), 2, 4, 0, 90, 31, -90, true), 1e-9);
        // Without interpolation the nearest time, 0 or 1, is taken, giving 100*t + 10*j.
        assertArrayEquals(new double[] {30, 130, 20, 120, 10, 110, 0, 100},
                          grid(timeLat, timeLat.getGridder(), 2, 4, 0, 90, 31, -90, false), 1e-9);
    }

    @Test
    public void gridsLonTimeAcrossTheWrap() {
        NcArray2D lonTime = new NcArray2D(tas, 3, 0);
        lonTime.setIndex(2, 2);
        assertTrue(lonTime.getGridder() instanceof NcLonTimeGridder);
        double[] t = grid(lonTime, lonTime.getGridder(), 8, 2, 0, 0, 360, 31, true);
        // Column 0 centres on 22.5 E, halfway between longitudes 0 and 1, at time 0.25: 25 + 20 +
        // 0.5.
        assertEquals(45.5, t[0], 1e-9);
        // Column 7 at 337.5 E blends longitude 7 (27) with the wrapped longitude 0 (20), giving
        // 23.5 at time 0 and 123.5 at time 1.
        assertEquals(0.75 * 23.5 + 0.25 * 123.5, t[7], 1e-9);
        t = grid(lonTime, lonTime.getGridder(), 8, 2, 0, 0, 360, 31, false);
        // The tie between 315 E and the wrapped 0 E goes to the eastern neighbour, longitude 0,
        // and time goes to index 0, so 20.
        assertEquals(20, t[7], 0);
    }

    @Test
    public void gridsLonVertOnLogAndIndexAxes() throws Exception {
        NcArray2D lonVert = new NcArray2D(tas, 3, 1);
        lonVert.setIndex(2, 2);
        NcLatVertGridder g = (NcLatVertGridder) lonVert.getGridder();
        assertTrue(g instanceof NcLonVertGridder);

        g.setVertAxisMethod(NcVertAxisMethod.LOG10);
        double[] t = grid(lonVert, g, 8, 4, 0, 2, 360, 3, true);   // log10 100 hPa to 1000 hPa
        // Rows split log10 2..3 into quarters; row 3 centres on 2.875, a fraction 0.125 / log10 2
        // of the way from 1000 hPa (level 0) to 500 hPa (level 1), each level adding 1000, and
        // column 0 gives 20.5.
        assertEquals(20.5 + 1000 * (0.125 / Math.log10(2)), t[3 * 8], 1e-6);

        g.setVertAxisMethod(NcVertAxisMethod.INDEX);
        t = grid(lonVert, g, 8, 3, 0, 0, 360, 3, false);
        // INDEX gives each level one unit, so row 0 is level 0; the 22.5 E tie goes to the eastern
        // neighbour, longitude 1, giving 21.
        assertEquals(21, t[0], 0);
        // Row 2 is level 2, and 337.5 E goes to the wrapped longitude 0.
        assertEquals(2020, t[2 * 8 + 7], 0);
        t = grid(lonVert, g, 8, 3, 0, 0, 360, 3, true);
        assertEquals(2020.5, t[2 * 8], 1e-9);                       // the row on the last level

        // levels 100, 500, 1000 hPa: the first has no log10 cell, the others still take their rows
        NcDataset slices = new NcDataset(NcTestFiles.slices(tmp.getRoot()));
        NcArray2D fromTop = new NcArray2D(new NcVariable(slices, "pv"), 1, 0);
        g = (NcLatVertGridder) fromTop.getGridder();
        g.setVertAxisMethod(NcVertAxisMethod.LOG10);
        t = grid(fromTop, g, 8, 3, 0, 2.5, 360, 3.1, false);        // rows at log10 400, 630, 1000 hPa
        // Rows centre on log10 2.6, 2.8 and 3.0; the first two are nearest 500 hPa (index 1) and
        // the last is 1000 hPa (index 2), while column 0 takes longitude 1.
        assertArrayEquals(new double[] {101, 101, 201}, new double[] {t[0], t[8], t[16]}, 0);
        slices.close();
    }

    @Test
    public void gridsLatVertOnLinearAndLogAxes() {
        NcArray2D latVert = new NcArray2D(tas, 2, 1);
        NcLatVertGridder g = (NcLatVertGridder) latVert.getGridder();
        // Exact class check: latitude against level uses the base gridder itself, not a subclass.
        assertTrue(g.getClass() == NcLatVertGridder.class);

        double[] t = grid(latVert, g, 4, 3, -90, 0, 90, 1200, false);   // rows at 200, 600, 1000 hPa
        // The nearest levels, 100, 500 and 1000 hPa, are indexes 2, 1 and 0, top row first.
        assertArrayEquals(new double[] {2000, 2010, 2020, 2030, 1000, 1010, 1020, 1030, 0, 10, 20, 30}, t, 0);

        g.setVertAxisMethod(NcVertAxisMethod.LOG10);
        t = grid(latVert, g, 4, 4, -90, 2, 90, 3, true);
        // Row 3 sits at log10 2.875 as in the longitude case; column 2 centres on 22.5 N, latitude
        // index 2, giving 20.
        assertEquals(20 + 1000 * (0.125 / Math.log10(2)), t[3 * 4 + 2], 1e-6);
    }
}
