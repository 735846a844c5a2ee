package gov.nasa.giss.data.nc.gridder;

import gov.nasa.giss.data.nc.NcArray;
import gov.nasa.giss.data.nc.array.NcArray2D;

import ucar.nc2.units.SimpleUnit;
import ucar.units.Converter;

/**
 * Grids a slice whose x axis is latitude (or any unwrapped axis) and whose y axis is vertical.
 * The levels are placed on y by yAxisMethod_, after conversion to the vertical units if set.
 */
public class NcLatVertGridder extends NcXYGridder {

    protected NcVertAxisMethod yAxisMethod_ = NcVertAxisMethod.LINEAR;
    private String vertUnits_;

    public void setVertAxisMethod(NcVertAxisMethod method) {
        yAxisMethod_ = method;
    }

    /** Sets the units the levels are shown in; null keeps the axis units. */
    public void setVertUnits(String units) {
        vertUnits_ = units;
    }

    /**
     * Returns the converter from the y axis units to the vertical units, or null if none is set
     * or the units do not convert.
     */
    protected Converter getVertConverter(NcArray2D nca) {
        if (vertUnits_ == null) return null;
        try {
            return SimpleUnit.factoryWithExceptions(nca.getYAxis().getUnits()).getUnit()
                .getConverterTo(SimpleUnit.factoryWithExceptions(vertUnits_).getUnit());
        } catch (Exception exc) {
            return null;
        }
    }

    @Override
    public void regridNoInterpolate(NcArray array, double[] target) {
        NcArray2D nca = (NcArray2D) array;
        Converter conv = getVertConverter(nca);
        double[][] b = nca.getYAxis().getBounds();
        double[][] yb = new double[b.length][2];
        boolean index = (yAxisMethod_ == NcVertAxisMethod.INDEX);
        for (int jj = 0; jj < b.length; ++jj) {
            yb[jj][0] = index ? jj : place(b[jj][0], conv);
            yb[jj][1] = index ? jj + 1 : place(b[jj][1], conv);
        }
        regridNoInterpolate(nca, target, nca.getXAxis().getBounds(), yb);
    }

    @Override
    public void regridInterpolate(NcArray array, double[] target) {
        NcArray2D nca = (NcArray2D) array;
        Converter conv = getVertConverter(nca);
        double[] v = nca.getYAxis().getValues();
        double[] yv = new double[v.length];
        for (int jj = 0; jj < v.length; ++jj) {
            yv[jj] = (yAxisMethod_ == NcVertAxisMethod.INDEX) ? jj + 0.5 : place(v[jj], conv);
        }
        regridInterpolate(nca, target, nca.getXAxis().getValues(), yv);
    }

    /** The y position of a level: converted, then log10 (NaN if not positive) or as is. */
    private double place(double v, Converter conv) {
        if (conv != null) v = conv.convert(v);
        if (yAxisMethod_ != NcVertAxisMethod.LOG10) return v;
        return (v > 0.0) ? Math.log10(v) : Double.NaN;
    }
}
