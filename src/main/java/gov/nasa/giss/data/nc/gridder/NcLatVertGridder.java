/*
 * Moves each vertical level to a y position and then hands that y axis, with the untouched x axis,
 * to the NcXYGridder overloads. Under LOG10 a level becomes its log10, under INDEX it becomes its
 * index, and under LINEAR it keeps its own value, so the output y bounds must be given in those
 * units.
 */
package gov.nasa.giss.data.nc.gridder;

import gov.nasa.giss.data.nc.NcArray;
import gov.nasa.giss.data.nc.array.NcArray2D;

import ucar.units.Converter;

/**
 * Grids a slice whose x axis is latitude (or any unwrapped axis) and whose y axis is vertical.
 * The levels are placed on y by yAxisMethod_, in the units of the axis.
 */
public class NcLatVertGridder extends NcXYGridder {

    protected NcVertAxisMethod yAxisMethod_ = NcVertAxisMethod.LINEAR;

    public void setVertAxisMethod(NcVertAxisMethod method) {
        yAxisMethod_ = method;
    }

    /**
     * Returns the converter of the levels to other units: none, as they are placed in the units
     * of the axis.
     */
    protected Converter getVertConverter(NcArray2D nca) {
        return null;
    }

    @Override
    public void regridNoInterpolate(NcArray array, double[] target) {
        NcArray2D nca = (NcArray2D) array;
        double[][] b = nca.getYAxis().getBounds();
        // A fresh array, so the axis's own bounds are never written.
        double[][] yb = new double[b.length][2];
        boolean index = (yAxisMethod_ == NcVertAxisMethod.INDEX);
        for (int jj = 0; jj < b.length; ++jj) {
            // Under INDEX, level jj spans jj to jj+1 whatever its real bounds, so four levels fill
            // y from 0 to 4 evenly.
            yb[jj][0] = index ? jj : place(b[jj][0]);
            yb[jj][1] = index ? jj + 1 : place(b[jj][1]);
        }
        regridNoInterpolate(nca, target, nca.getXAxis().getBounds(), yb);
    }

    @Override
    public void regridInterpolate(NcArray array, double[] target) {
        NcArray2D nca = (NcArray2D) array;
        double[] v = nca.getYAxis().getValues();
        double[] yv = new double[v.length];
        for (int jj = 0; jj < v.length; ++jj) {
            // The INDEX centre jj + 0.5 is the middle of the unit cell used when not
            // interpolating, so level 2 sits at 2.5 on both paths.
            yv[jj] = (yAxisMethod_ == NcVertAxisMethod.INDEX) ? jj + 0.5 : place(v[jj]);
        }
        regridInterpolate(nca, target, nca.getXAxis().getValues(), yv);
    }

    /** The y position of a level: its log10 (NaN if not positive) or the level itself. */
    private double place(double v) {
        if (yAxisMethod_ != NcVertAxisMethod.LOG10) return v;
        // A zero or negative level gives NaN, which no comparison in findCell or findInterval
        // accepts, so pixels that would use it stay unwritten; 1000 gives 3.
        return (v > 0.0) ? Math.log10(v) : Double.NaN;
    }
}
