/*
 * Builds a panel that shows the plot's colour table: a label with the table's name at the top and
 * a ColorTableBinPanel of the same table filling the rest. The table is read once, when the panel
 * is built.
 */
package gov.nasa.giss.panoply.plotui;

import gov.nasa.giss.graphics.colortable.AbstractColorTable;
import gov.nasa.giss.graphics.colortable.ui.ColorTableBinPanel;
import gov.nasa.giss.panoply.plot.PanPlotMeta;

import java.awt.BorderLayout;

import javax.swing.JLabel;

/**
 * The scale of a plot: the colour table it uses.
 */
public class PanScaleControlsPanel extends PanAbstractControlsPanel {

	public PanScaleControlsPanel(PanPlotMeta pmeta) {
		super("scale", pmeta);
		setLayout(new BorderLayout());
		AbstractColorTable ct = getPlot().getColorTable();
		add(new JLabel("Color table: " + ct.getName()), BorderLayout.NORTH);
		add(new ColorTableBinPanel(ct), BorderLayout.CENTER);
	}
}
