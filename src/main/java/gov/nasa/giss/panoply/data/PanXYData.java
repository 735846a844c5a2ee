/*
 * Plots any two axes of a variable over their full edge extent. The bounds come from the first and
 * last cell edges, and y is flipped when the vertical axis is positive down.
 */
package gov.nasa.giss.panoply.data;

import gov.nasa.giss.data.nc.NcAxis;
import gov.nasa.giss.data.nc.NcAxisType;
import gov.nasa.giss.data.nc.NcVariable;
import gov.nasa.giss.data.nc.array.NcArray2D;

import ucar.nc2.constants.CF;
import ucar.nc2.dataset.CoordinateAxis;
import ucar.nc2.dataset.VariableDS;

/**
 * The data of a 2-D plot of any two axes (lat-time, time-lat, lon-time, lon-vertical,
 * lat-vertical or plain x-y), gridded over the extent of the two axes.
 */
public class PanXYData extends PanAbstractData {

  private final boolean yDown_;

  public PanXYData(NcVariable ncvar, NcArray2D array, int xDim, int yDim) {
    super(ncvar, array, xDim, yDim);
    // A vertical axis that is positive down (pressure) has its smallest value at the top.
    VariableDS cv = ncvar.getDataset().getNjCoordinateVariable(ncvar.getNjVariable().getDimension(yDim));
    // Only a vertical y axis whose coordinate variable says positive down is flipped. Any other
    // case keeps y increasing upward.
    yDown_ = array.getYAxis().getType() == NcAxisType.VERT && cv instanceof CoordinateAxis
        && CF.POSITIVE_DOWN.equalsIgnoreCase(((CoordinateAxis) cv).getPositive());
  }

  public NcAxis getXAxis() { return ((NcArray2D) arrays_[0]).getXAxis(); }

  public NcAxis getYAxis() { return ((NcArray2D) arrays_[0]).getYAxis(); }

  /** x runs from the smallest to the largest edge; y has its largest edge at the top. */
  @Override
  public double[] getBounds() {
    double[] x = extent(getXAxis());
    double[] y = extent(getYAxis());
    // With y running from 10 to 1000 hPa and yDown_ true, the top bound is 10. Otherwise the top
    // is the larger edge.
    return yDown_ ? new double[] {x[0], y[0], x[1], y[1]} : new double[] {x[0], y[1], x[1], y[0]};
  }

  private static double[] extent(NcAxis axis) {
    double[][] b = axis.getBounds();
    double e1 = b[0][0];
    // The edges are the first cell's lower bound and the last cell's upper bound, then put in
    // order, so decreasing axes work too.
    double e2 = b[b.length - 1][1];
    return new double[] {Math.min(e1, e2), Math.max(e1, e2)};
  }
}
