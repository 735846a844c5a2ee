/*
 * Offers one row per dimension that is not a plot axis, with a spinner counted from 1. A spinner
 * change sets the data's 0-based index, updates the value label, notifies pieces with "data.index"
 * and refreshes the frame, so tables and controls follow. When every dimension is an axis the
 * panel stays empty, and the frame leaves out its tab.
 */
package gov.nasa.giss.panoply.plotui;

import gov.nasa.giss.data.nc.NcAxis;
import gov.nasa.giss.data.nc.NcDimension;
import gov.nasa.giss.panoply.data.PanAbstractData;
import gov.nasa.giss.panoply.plot.PanPlotMeta;

import java.awt.Dimension;
import java.awt.FlowLayout;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * Chooses the index (from 1) of each dimension that is not on the plot's axes; the plot and the
 * array tables follow.
 */
public class PanIndexControlsPanel extends PanAbstractControlsPanel {

	public PanIndexControlsPanel(PanPlotMeta pmeta) {
		super("indices", pmeta);
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		PanAbstractData data = getData();
		NcDimension[] dims = data.getDimensions();
		for (int d = 0; d < dims.length; ++d) {
			if (!data.isAxisDim(d))
				add(makeRow(d, dims[d]));
		}
	}

	private JPanel makeRow(int dim, NcDimension ncd) {
		JPanel row = new JPanel(new FlowLayout(FlowLayout.LEFT));
		row.setOpaque(false);
		// The spinner starts at 1 and runs from 1 to the dimension length in steps of 1.
		JSpinner spinner = new JSpinner(new SpinnerNumberModel(1, 1, ncd.getLength(), 1));
		// Named by the dimension, so it can be found.
		spinner.setName(ncd.getName());
		// Index 0 matches the spinner's starting value of 1.
		JLabel value = new JLabel(valueText(ncd.getAxis(), 0));
		spinner.addChangeListener(e -> {
			// The 1-based spinner becomes a 0-based index, so 3 selects index 2.
			int k = (Integer) spinner.getValue() - 1;
			getData().setIndex(dim, k);
			value.setText(valueText(ncd.getAxis(), k));
			pmeta_.parameterChanged("data.index");
			// There is no frame yet while the panel is being built.
			PanPlotFrame frame = getParentFrame();
			if (frame != null)
				frame.refresh();
		});
		row.add(new JLabel(ncd.getName() + ":"));
		row.add(spinner);
		row.add(new JLabel("of " + ncd.getLength()));
		row.add(value);
		// Capping the height at the preferred height stops BoxLayout stretching rows vertically.
		row.setMaximumSize(new Dimension(Integer.MAX_VALUE, row.getPreferredSize().height));
		return row;
	}

	private static String valueText(NcAxis axis, int k) {
		return "= " + axis.getValues()[k] + ((axis.getUnits() == null) ? "" : " " + axis.getUnits());
	}
}
