/*
 * Holds the arrays and slice indices behind one plot and turns them into a flat grid of pixel
 * values. create looks at the variable's first coordinate system to choose the kind of array and
 * the plot's axis dimensions. setIndex moves the slice, and combine links a second array whose
 * dimensions of the same name follow the first. grid regrids each array onto the subclass's
 * bounds, subtracts them and keeps the result. For a combined plot, getRange reads that kept
 * result, so grid must run first.
 */
package gov.nasa.giss.panoply.data;

import gov.nasa.giss.data.nc.NcArray;
import gov.nasa.giss.data.nc.NcDimension;
import gov.nasa.giss.data.nc.NcException;
import gov.nasa.giss.data.nc.NcVariable;
import gov.nasa.giss.data.nc.array.NcArray2D;
import gov.nasa.giss.data.nc.array.NcArrayLonLatProjected;
import gov.nasa.giss.data.nc.array.NcArrayLonLatReduced2;
import gov.nasa.giss.data.nc.gridder.NcAbstractGridder;
import gov.nasa.giss.nc.array.NcArrayLonLatReduced;

import java.util.List;

import ucar.nc2.dataset.CoordinateAxis;
import ucar.nc2.dataset.CoordinateAxis1D;
import ucar.nc2.dataset.CoordinateAxis2D;
import ucar.nc2.dataset.CoordinateSystem;
import ucar.nc2.dataset.VariableDS;

/**
 * The data of a plot: array 1 and, for a combined plot, array 2 (the plot shows 1 minus 2), each
 * a slice of a variable at the current index of every dimension not on the plot's axes. The
 * slice is gridded through the array's gridder onto the plot's output grid.
 */
public abstract class PanAbstractData {

  private final NcVariable ncvar_;
  /**
   * Slot 0 holds array 1, and slot 1 holds array 2, which is null until combine.
   */
  protected final NcArray[] arrays_ = new NcArray[2];
  /** The dimensions on the plot's axes (a gathered array also leaves its reduced slot null). */
  private final int[] axisDims_;
  /**
   * One current index for each dimension of the variable, sized by its rank.
   */
  private final int[] indices_;
  /** For each dimension of array 1, the dimension of array 2 of the same name, or -1. */
  private int[] dims2_;
  /**
   * The last result of grid, which getRange reads for a combined plot.
   */
  private double[] values_;

  protected PanAbstractData(NcVariable ncvar, NcArray array, int... axisDims) {
    ncvar_ = ncvar;
    arrays_[0] = array;
    axisDims_ = axisDims;
    // Every index starts at 0, the first slice.
    indices_ = new int[ncvar.getNjVariable().getRank()];
  }

  /**
   * Makes the data for a plot of the variable: lon-lat data when it has longitude and latitude
   * axes (regular, CF reduced or gathered onto a curvilinear grid) or projected x/y axes; else
   * x-y data over its last two dimensions, the last one along x.
   *
   * @throws NcException if the variable cannot be plotted.
   */
  public static PanAbstractData create(NcVariable ncvar) {
    VariableDS v = ncvar.getNjVariable();
    List<CoordinateSystem> l = v.getCoordinateSystems();
    // Only the first coordinate system is used. With none at all, the variable is plotted as plain
    // x-y data.
    CoordinateSystem cs = l.isEmpty() ? null : l.get(0);
    if (cs != null) {
      CoordinateAxis lon = cs.getLonAxis();
      CoordinateAxis lat = cs.getLatAxis();
      // 2-D lon/lat on dimensions the variable lacks: gathered through a compress dimension
      if (lon instanceof CoordinateAxis2D && lat instanceof CoordinateAxis2D
          && !v.getDimensions().containsAll(lon.getDimensions()))
        return new PanLonLatData(ncvar, new NcArrayLonLatReduced2(ncvar));
      if (lon instanceof CoordinateAxis1D && lat instanceof CoordinateAxis1D) {
        int x = dimIndex(v, lon);
        int y = dimIndex(v, lat);
        // When both axes lie on the same dimension, each point carries its own lon and lat, so
        // that one dimension covers the whole map.
        if (x >= 0 && x == y)
          return new PanLonLatData(ncvar, new NcArrayLonLatReduced(ncvar), x);
        // A regular grid: lon on dimension x and lat on dimension y. For example, dimensions
        // (time, lat, lon) give x = 2 and y = 1.
        if (x >= 0 && y >= 0)
          return new PanLonLatData(ncvar, new NcArray2D(ncvar, x, y), x, y);
      }
      // Projected x/y coordinates also make lon-lat data, over the dimensions of the two geo axes.
      if (cs.isGeoXY()) {
        int x = dimIndex(v, cs.getXaxis());
        int y = dimIndex(v, cs.getYaxis());
        return new PanLonLatData(ncvar, new NcArrayLonLatProjected(ncvar, x, y), x, y);
      }
    }
    // Fallback: the last dimension goes along x and the one before it along y. A rank-3 variable
    // gives x = 2 and y = 1.
    int r = v.getRank();
    if (r < 2)
      throw new NcException(ncvar.getName() + " needs two dimensions to be plotted.");
    return new PanXYData(ncvar, new NcArray2D(ncvar, r - 1, r - 2), r - 1, r - 2);
  }

  private static int dimIndex(VariableDS v, CoordinateAxis axis) {
    // An axis on more than one dimension has no single dimension index, so it gives -1.
    // findDimensionIndex also gives -1 for a name the variable lacks.
    return (axis.getRank() != 1) ? -1 : v.findDimensionIndex(axis.getDimension(0).getShortName());
  }

  public NcVariable getVariable() { return ncvar_; }

  /** Returns array 1 (i = 0) or array 2 (i = 1, null unless combined). */
  public NcArray getArray(int i) { return arrays_[i]; }

  public NcDimension[] getDimensions() { return arrays_[0].getDimensions(); }

  /** True if the dimension lies on one of the plot's axes, so it has no current index. */
  public boolean isAxisDim(int dim) {
    // A null dimension slot, such as the reduced slot of a gathered array, counts as an axis
    // dimension.
    if (getDimensions()[dim] == null) return true;
    for (int d : axisDims_)
      if (d == dim) return true;
    return false;
  }

  public int getIndex(int dim) { return indices_[dim]; }

  /**
   * Sets the current index of a dimension in array 1, and in the dimension of array 2 of the same
   * name (at most its last index).
   */
  public void setIndex(int dim, int index) {
    indices_[dim] = index;
    arrays_[0].setIndex(dim, index);
    // Array 2 may be shorter along a shared dimension, so the index is clamped to its last one:
    // index 11 on a 10-long dimension sets 9.
    if (arrays_[1] != null && dims2_[dim] >= 0)
      arrays_[1].setIndex(dims2_[dim], Math.min(index, arrays_[1].getDimensions()[dims2_[dim]].getLength() - 1));
  }

  /**
   * Makes array 1 of the other data array 2 of these, so the plot shows array 1 minus array 2.
   * Each dimension of array 2 that has the name of one of array 1 follows its current index.
   *
   * @throws NcException if the other data make another kind of plot.
   */
  public void combine(PanAbstractData other) {
    // Lon-lat data combine with any lon-lat data. Other data need gridders of the same class.
    boolean same = (this instanceof PanLonLatData) ? other instanceof PanLonLatData
        : other.getGridder().getClass() == getGridder().getClass();
    if (!same)
      throw new NcException(other.ncvar_.getName() + " cannot be combined with " + ncvar_.getName() + ".");
    NcDimension[] dims = getDimensions();
    NcDimension[] dims2 = other.getDimensions();
    // Dimension names are matched pairwise. If array 2 has two dimensions with one name, the later
    // one wins.
    dims2_ = new int[dims.length];
    for (int d = 0; d < dims.length; ++d) {
      dims2_[d] = -1;
      for (int k = 0; k < dims2.length; ++k)
        if (dims[d] != null && dims2[k] != null && dims[d].getName().equals(dims2[k].getName()))
          dims2_[d] = k;
    }
    arrays_[1] = other.arrays_[0];
    // Applying each current index again lines array 2 up with array 1's slice straight away.
    for (int d = 0; d < dims.length; ++d)
      if (!isAxisDim(d)) setIndex(d, indices_[d]);
  }

  public NcAbstractGridder getGridder() { return arrays_[0].getGridder(); }

  /** Returns the output bounds {left, top, right, bottom} in the units of the plot's axes. */
  public abstract double[] getBounds();

  /**
   * Grids the slice onto w x h pixels over the bounds, without interpolation (array 1 minus array
   * 2 when there are two, array 2 gridded onto the same pixels through its own gridder); pixels
   * with no data are NaN.
   */
  public double[] grid(int w, int h) {
    // Both arrays are gridded onto the same w x h pixels and bounds, so v[i] and v2[i] are the
    // same pixel. A NaN in either one gives NaN.
    double[] v = grid(arrays_[0], w, h);
    if (arrays_[1] != null) {
      double[] v2 = grid(arrays_[1], w, h);
      for (int i = 0; i < v.length; ++i) v[i] -= v2[i];
    }
    values_ = v;
    return v;
  }

  private double[] grid(NcArray array, int w, int h) {
    double[] b = getBounds();
    NcAbstractGridder gridder = array.getGridder();
    gridder.setSize(w, h);
    gridder.setBounds(b[0], b[1], b[2], b[3]);
    // The values are row-major, w * h in all: pixel (col, row) is v[row * w + col], as the plot
    // reads them.
    double[] v = new double[w * h];
    gridder.regrid(array, v, false);
    return v;
  }

  /** Returns {min, max} of array 1, or of the last gridded values of a combined plot. */
  public double[] getRange() {
    // A single array reports its own minimum and maximum without reading the grid.
    if (arrays_[1] == null)
      return new double[] {arrays_[0].minimumValue(), arrays_[0].maximumValue()};
    double min = Double.POSITIVE_INFINITY;
    double max = Double.NEGATIVE_INFINITY;
    // NaN pixels are skipped. If every pixel is NaN, the result stays {+Infinity, -Infinity}.
    for (double d : values_) {
      if (Double.isNaN(d)) continue;
      min = Math.min(min, d);
      max = Math.max(max, d);
    }
    return new double[] {min, max};
  }
}
