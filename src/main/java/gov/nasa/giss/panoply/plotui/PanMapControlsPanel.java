/*
 * Edits the projection of a lon-lat plot. Choosing from the menu replaces the projection through
 * setProjection, which keeps the centre, and then rebuilds the parameter fields. The two centre
 * fields recentre whatever projection is current, and each parameter field repaints the plot.
 * refreshing_ mutes the menu listener while refresh repopulates the menu.
 */
package gov.nasa.giss.panoply.plotui;

import gov.nasa.giss.map.proj.AbstractProjection;
import gov.nasa.giss.map.proj.BooleanParameter;
import gov.nasa.giss.map.proj.DoubleParameter;
import gov.nasa.giss.map.proj.ExtraParameter;
import gov.nasa.giss.map.proj.ui.ProjBooleanField;
import gov.nasa.giss.map.proj.ui.ProjDoubleField;
import gov.nasa.giss.map.proj.ui.ProjField;
import gov.nasa.giss.math.PointLL;
import gov.nasa.giss.panoply.plot.PanLonLatPlot;
import gov.nasa.giss.panoply.plot.PanPlotMeta;
import gov.nasa.giss.panoply.ui.PanProjectionMenu;

import java.awt.FlowLayout;
import java.awt.event.ActionListener;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The map of a lon-lat plot: its projection, the projection's own parameters and its centre.
 */
public class PanMapControlsPanel extends PanAbstractControlsPanel {

	private final PanProjectionMenu menu_ = new PanProjectionMenu(true, true);
	private final JPanel paramBox_ = new JPanel(new FlowLayout(FlowLayout.LEFT));
	/**
	 * The range runs from -180 to 180 degrees east, starting at 0; latitude below runs from -90 to
	 * 90.
	 */
	private final DoubleParameter lon0_ = new DoubleParameter("Longitude of the map centre",
		"Centre lon", "\u00B0E", 0, -180, 180, true, true);
	private final DoubleParameter lat0_ = new DoubleParameter("Latitude of the map centre",
		"lat", "\u00B0N", 0, -90, 90, true, true);
	private final ProjDoubleField lon0Field_ = new ProjDoubleField(lon0_);
	private final ProjDoubleField lat0Field_ = new ProjDoubleField(lat0_);
	/**
	 * True only while menu_.refresh runs, so selection events fired by repopulating the menu don't
	 * replace the projection.
	 */
	private boolean refreshing_;

	public PanMapControlsPanel(PanPlotMeta pmeta) {
		super("map", pmeta);
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		PanLonLatPlot plot = (PanLonLatPlot) getPlot();
		AbstractProjection proj = plot.getProjection();
		menu_.setSelectedItemByName(proj.getName());
		menu_.addActionListener(e -> {
			// The selection can be null while the menu is changing.
			if (refreshing_ || menu_.getSelectedItem() == null)
				return;
			plot.setProjection((String) menu_.getSelectedItem());
			remakeParameterFields();
		});

		ActionListener recentre = e -> {
			// The projection is looked up when the event fires, so recentring works after the
			// projection has been replaced.
			plot.getProjection().setCenter(lon0_.getValue(), lat0_.getValue());
			plot.repaint();
		};
		JPanel top = new JPanel(new FlowLayout(FlowLayout.LEFT));
		top.setOpaque(false);
		top.add(new JLabel("Projection:"));
		top.add(menu_);
		for (ProjDoubleField f : new ProjDoubleField[] { lon0Field_, lat0Field_ }) {
			f.addActionListener(recentre);
			top.add(f);
		}
		paramBox_.setOpaque(false);
		add(top);
		add(paramBox_);
		// Fills the centre fields and parameter fields for the starting projection.
		remakeParameterFields();
	}

	/**
	 * Lists the projections shown now; a projection hidden meanwhile gives way to the menu's
	 * fallback.
	 */
	@Override
	public void refresh() {
		refreshing_ = true;
		menu_.refresh();
		// Once the menu has settled, a changed selection is applied below instead of through the
		// listener.
		refreshing_ = false;
		PanLonLatPlot plot = (PanLonLatPlot) getPlot();
		String name = (String) menu_.getSelectedItem();
		// The projection is replaced only when the name differs, because setProjection always
		// builds a new projection object.
		if (name != null && !name.equals(plot.getProjection().getName())) {
			plot.setProjection(name);
			remakeParameterFields();
		}
	}

	/**
	 * Shows the current projection's centre, and makes a field for each double or boolean
	 * parameter of it.
	 */
	private void remakeParameterFields() {
		PanLonLatPlot plot = (PanLonLatPlot) getPlot();
		AbstractProjection proj = plot.getProjection();
		PointLL c = proj.getCenter();
		// The fields show the projection's actual centre, which may come from the preferences or
		// from a previous projection.
		lon0Field_.setValue(c.getLon());
		lat0Field_.setValue(c.getLat());
		// The previous projection's fields are removed first.
		paramBox_.removeAll();
		for (int i = 0; i < proj.getParameterCount(); ++i) {
			ExtraParameter p = proj.getParameter(i);
			ProjField f;
			if (p instanceof DoubleParameter)
				f = new ProjDoubleField((DoubleParameter) p, ((DoubleParameter) p).getValue());
			else if (p instanceof BooleanParameter)
				f = new ProjBooleanField((BooleanParameter) p, ((BooleanParameter) p).isSelected());
			else
				continue;
			f.addActionListener(e -> plot.repaint());
			paramBox_.add(f);
		}
		// revalidate is needed after removeAll and add, or the box keeps its old layout.
		paramBox_.revalidate();
		paramBox_.repaint();
	}
}
