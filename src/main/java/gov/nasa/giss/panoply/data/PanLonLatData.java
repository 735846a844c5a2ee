/*
 * Lon-lat data always span the whole globe, whatever the variable covers: longitude runs from -180
 * on the left to 180 on the right, and latitude from 90 at the top to -90 at the bottom.
 */
package gov.nasa.giss.panoply.data;

import gov.nasa.giss.data.nc.NcArray;
import gov.nasa.giss.data.nc.NcVariable;

/**
 * The data of a lon-lat plot, gridded onto the whole globe.
 */
public class PanLonLatData extends PanAbstractData {

  public PanLonLatData(NcVariable ncvar, NcArray array, int... axisDims) {
    super(ncvar, array, axisDims);
  }

  @Override
  public double[] getBounds() {
    return new double[] {-180.0, 90.0, 180.0, -90.0};
  }
}
