/*
 * Pairs a netCDF-Java dimension, which supplies the name and length, with the NcAxis that
 * NcVariable.getDimension built for it.
 */
package gov.nasa.giss.data.nc;

import ucar.nc2.Dimension;

/**
 * One dimension of a variable, with the axis that places its indices.
 */
public class NcDimension {

    private final Dimension dim_;
    private final NcAxis axis_;

    public NcDimension(Dimension dim, NcAxis axis) {
        dim_ = dim;
        axis_ = axis;
    }

    public String getName() { return dim_.getShortName(); }

    public int getLength() { return dim_.getLength(); }

    public NcAxis getAxis() { return axis_; }
}
