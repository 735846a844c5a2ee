/*
 * Serves one array of the plot's data to a JTable. The array is looked up on every call, so the
 * table follows index changes once fireTableDataChanged is called. Three array kinds are handled,
 * and anything that is neither NcArray2D nor NcArrayLonLatReduced2 is treated as
 * NcArrayLonLatReduced, whose x axis is looked up per row. Column 0 holds y values and the rest
 * hold one x position each.
 */
package gov.nasa.giss.panoply.plotui;

import gov.nasa.giss.data.nc.NcArray;
import gov.nasa.giss.data.nc.NcAxis;
import gov.nasa.giss.data.nc.array.NcArray2D;
import gov.nasa.giss.data.nc.array.NcArrayLonLatReduced2;
import gov.nasa.giss.nc.array.NcArrayLonLatReduced;
import gov.nasa.giss.panoply.data.PanAbstractData;

import javax.swing.table.AbstractTableModel;

/**
 * The values of one array of a plot at the current indices: one row per y value (given in the
 * first column) and one column per x value. Rows of a CF reduced grid have their own x values,
 * so its columns are numbered instead. Missing values are blank.
 */
public class PanArrayTableModel extends AbstractTableModel {

	private final PanAbstractData data_;
	private final int arrayIndex_;

	public PanArrayTableModel(PanAbstractData data, int arrayIndex) {
		data_ = data;
		arrayIndex_ = arrayIndex;
	}

	/**
	 * Fetched on each call rather than kept, so a new array after a data change is picked up.
	 */
	private NcArray array() { return data_.getArray(arrayIndex_); }

	private NcAxis xAxis(int row) {
		NcArray a = array();
		if (a instanceof NcArray2D) return ((NcArray2D) a).getXAxis();
		if (a instanceof NcArrayLonLatReduced2) return ((NcArrayLonLatReduced2) a).getXAxis();
		// Only this kind has a separate x axis per row.
		return ((NcArrayLonLatReduced) a).getXAxis(row);
	}

	private NcAxis yAxis() {
		NcArray a = array();
		if (a instanceof NcArray2D) return ((NcArray2D) a).getYAxis();
		if (a instanceof NcArrayLonLatReduced2) return ((NcArrayLonLatReduced2) a).getYAxis();
		return ((NcArrayLonLatReduced) a).getYAxis();
	}

	@Override
	public int getRowCount() {
		// No array means an empty table.
		return (array() == null) ? 0 : yAxis().getLength();
	}

	@Override
	public int getColumnCount() {
		int n = 0;
		// Every row is scanned because rows of a reduced grid differ in length; rows of 4 and 8
		// points give 8 + 1 = 9 columns.
		for (int row = 0; row < getRowCount(); ++row)
			n = Math.max(n, xAxis(row).getLength());
		return n + 1;
	}

	@Override
	public String getColumnName(int col) {
		if (col == 0) return yAxis().getName();
		if (array() instanceof NcArrayLonLatReduced) return Integer.toString(col);
		// Regular grids share one x axis, so row 0's gives the header.
		return String.valueOf(xAxis(0).getValues()[col - 1]);
	}

	@Override
	public Object getValueAt(int row, int col) {
		if (col == 0) return yAxis().getValues()[row];
		NcArray a = array();
		// Cells past the end of a short row are blank.
		if (col > xAxis(row).getLength()) return null;
		double v;
		// valueAt takes the x index first, then the row.
		if (a instanceof NcArray2D) v = ((NcArray2D) a).valueAt(col - 1, row);
		else if (a instanceof NcArrayLonLatReduced2) v = ((NcArrayLonLatReduced2) a).valueAt(col - 1, row);
		else v = ((NcArrayLonLatReduced) a).valueAt(col - 1, row);
		return a.isMissingOrInvalid(v) ? null : v;
	}
}
