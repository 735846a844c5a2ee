/*
 * A plot window built from a variable. The constructor chooses a lon-lat or XY plot from the data
 * type and lays out the plot tab, array tables, control tabs and status bar. It also wires the
 * mouse readout and a drop target that queues a combine task. refresh keeps the array 2 tab, the
 * table contents, the View menu and the control panels in step; the constructor calls it once
 * everything exists, and index changes call it again. close removes the frame from the static list
 * and flushes its panels.
 */
package gov.nasa.giss.panoply.plotui;

import gov.nasa.giss.data.nc.NcTransferableVariable;
import gov.nasa.giss.data.nc.NcVariable;
import gov.nasa.giss.graphics.plot.PlotHolder;
import gov.nasa.giss.panoply.action.PanCombinePlotTask;
import gov.nasa.giss.panoply.action.PanExportKmzDialog;
import gov.nasa.giss.panoply.data.PanAbstractData;
import gov.nasa.giss.panoply.data.PanLonLatData;
import gov.nasa.giss.panoply.menu.PanMenuBar;
import gov.nasa.giss.panoply.plot.PanAbstractPlot;
import gov.nasa.giss.panoply.plot.PanLonLatPlot;
import gov.nasa.giss.panoply.plot.PanPlotMeta;
import gov.nasa.giss.panoply.plot.PanXYPlot;
import gov.nasa.giss.panoply.ui.PanFrame;
import gov.nasa.giss.ui.GuiUtilities;
import gov.nasa.giss.ui.StatusBar;
import gov.nasa.giss.ui.menu.GissMenu;
import gov.nasa.giss.util.task.Task;
import gov.nasa.giss.util.task.TaskQueue;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

/**
 * A plot window: tabs with the plot and tables of array 1 and (in a combined plot) array 2, the
 * controls of the plot below, and a status bar over the window's task queue. The glass pane
 * shows what lies under the mouse.
 */
public class PanPlotFrame extends PanFrame {

	/**
	 * Frames are added when built and removed on close, so the list is in opening order.
	 */
	private static final List<PanPlotFrame> FRAMES = new ArrayList<>();

	private final PanPlotMeta pmeta_;
	private final TaskQueue taskQueue_ = new TaskQueue();
	private final PanPlotGlass glass_ = new PanPlotGlass();
	private final PlotHolder holder_;
	private final PanPlotTabbedPane tabs_;
	private final List<PanAbstractControlsPanel> controls_ = new ArrayList<>();

	/** Returns the open plot windows, oldest first. */
	public static List<PanPlotFrame> getListOfFrames() {
		// A copy is returned, so callers can close frames while looping over it.
		return new ArrayList<>(FRAMES);
	}

	/**
	 * Makes the plot window of a variable: a lon-lat plot, or a 2-D plot of its last two
	 * dimensions (see PanAbstractData.create).
	 *
	 * @throws gov.nasa.giss.data.nc.NcException if the variable cannot be plotted.
	 */
	public PanPlotFrame(NcVariable ncvar) {
		PanAbstractData data = PanAbstractData.create(ncvar);
		pmeta_ = new PanPlotMeta(data);
		// Only PanLonLatData gets a map plot; any other data gets the XY plot.
		PanAbstractPlot plot = (data instanceof PanLonLatData) ? new PanLonLatPlot(pmeta_) : new PanXYPlot(pmeta_);
		setTitle(ncvar.getName() + " in " + ncvar.getDataset().getName());
		setPanMenuBar(new PanMenuBar(this));

		holder_ = new PlotHolder(plot);
		holder_.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		// One adapter serves both motion and exit, so the readout hides when the mouse leaves the
		// holder.
		MouseAdapter readout = new MouseAdapter() {
			@Override
			public void mouseMoved(MouseEvent e) {
				showReadout(e.getPoint());
			}

			@Override
			public void mouseExited(MouseEvent e) {
				glass_.setContentType(PanPlotGlass.ContentType.NONE);
				glass_.repaint();
			}
		};
		holder_.addMouseListener(readout);
		holder_.addMouseMotionListener(readout);
		// GridBagLayout with a single component keeps the holder centred at its preferred size.
		JPanel plotPanel = new JPanel(new GridBagLayout());
		plotPanel.setBackground(pmeta_.getColor("color.background"));
		plotPanel.add(holder_);

		tabs_ = new PanPlotTabbedPane(this);
		tabs_.addTab("Plot", plotPanel);
		// refresh expects every tab after the first to be a JScrollPane around a JTable.
		tabs_.addTab("Array 1", new JScrollPane(new JTable(new PanArrayTableModel(data, 0))));

		JTabbedPane controls = new JTabbedPane();
		// The panel is always built but only added when it has at least one row.
		PanIndexControlsPanel indices = new PanIndexControlsPanel(pmeta_);
		if (indices.getComponentCount() > 0)
			addControls(controls, "Arrays", indices);
		if (plot instanceof PanLonLatPlot)
			addControls(controls, "Map", new PanMapControlsPanel(pmeta_));
		addControls(controls, "Scale", new PanScaleControlsPanel(pmeta_));

		JPanel south = new JPanel(new BorderLayout());
		south.add(controls, BorderLayout.CENTER);
		south.add(new StatusBar(taskQueue_), BorderLayout.SOUTH);
		getContentPane().add(tabs_, BorderLayout.CENTER);
		getContentPane().add(south, BorderLayout.SOUTH);
		// A variable dragged from the Datasets tree is combined into the plot, as Combine Plot does.
		GuiUtilities.makeRecursiveDropTarget(getContentPane(), new DropTargetAdapter() {
			@Override
			public void drop(DropTargetDropEvent e) {
				try {
					// The drop must be accepted before the transferable is read; a failed read
					// reports the drop as incomplete.
					e.acceptDrop(DnDConstants.ACTION_COPY);
					addTask(new PanCombinePlotTask(PanPlotFrame.this,
						(NcVariable) e.getTransferable().getTransferData(NcTransferableVariable.NC_VARIABLE_FLAVOR)));
					e.dropComplete(true);
				} catch (UnsupportedFlavorException | IOException exc) {
					e.dropComplete(false);
				}
			}
		});
		setGlassPane(glass_);
		glass_.setVisible(true);
		// The frame is listed before refresh, so a refresh that looks at the frame list already
		// finds it.
		FRAMES.add(this);
		// This runs after the tabs and controls exist, so it can add an array 2 tab if the data
		// already has a second array.
		refresh();
		pack();
		setLocationByPlatform(true);
	}

	private void addControls(JTabbedPane controls, String title, PanAbstractControlsPanel panel) {
		controls_.add(panel);
		controls.addTab(title, panel);
	}

	public PanAbstractPlot getPlot() {
		return pmeta_.getPlot();
	}

	public PanPlotMeta getPlotMeta() {
		return pmeta_;
	}

	/**
	 * Asks for the KMZ options and a file, then writes the lon-lat plot there as a KMZ file.
	 */
	public void exportKmz() {
		PanExportKmzDialog options = new PanExportKmzDialog(this);
		options.setVisible(true);
		// The method returns on a cancelled dialog, before any file is chosen.
		if (!options.isSuccessful())
			return;
		JFileChooser chooser = new JFileChooser();
		chooser.setDialogTitle("Export KMZ");
		if (chooser.showSaveDialog(this) != JFileChooser.APPROVE_OPTION)
			return;
		File file = chooser.getSelectedFile();
		// The check ignores case: "map" becomes "map.kmz", while "Map.KMZ" is kept.
		if (!file.getName().toLowerCase().endsWith(".kmz"))
			file = new File(file.getPath() + ".kmz");
		try {
			((PanLonLatPlot) getPlot()).writeKmz(file, options.isTransparentFill(), options.isBorderVisible());
		} catch (IOException exc) {
			GuiUtilities.showSlowMessage(this, "Output Error", "There was an error writing the KMZ file:\n" + exc.getMessage());
		}
	}

	/** Queues a task; the status bar shows it while it runs. */
	public void addTask(Task task) {
		taskQueue_.add(task);
	}

	/** Shows tab 0 (the plot), 1 (array 1) or 2 (array 2). */
	public void showTab(int index) {
		// An index past the last tab is ignored, such as 2 when there is no array 2.
		if (index < tabs_.getTabCount())
			tabs_.setSelectedIndex(index);
	}

	/** Shows in the glass pane the position and value under a point of the plot holder. */
	void showReadout(Point p) {
		// The point is moved from holder coordinates to plot coordinates by the plot's location in
		// the holder.
		Point loc = getPlot().getLocation();
		String text = getPlot().getReadout(p.x - loc.x, p.y - loc.y);
		// A null readout, off the data, hides the box.
		glass_.setContentType((text == null) ? PanPlotGlass.ContentType.NONE : PanPlotGlass.ContentType.TEXT_BOX);
		glass_.setText(text);
		// The glass pane has its own coordinates, so the point is converted for it.
		glass_.setPoint(SwingUtilities.convertPoint(holder_, p, glass_));
		glass_.repaint();
	}

	/**
	 * Adds the array 2 tab once the data have a second array, brings the tables up to date and
	 * makes the View menu follow the tabs.
	 */
	@Override
	public void refresh() {
		// Called by the tabbed pane while the frame is still being built.
		if (tabs_ == null || pmeta_.getData() == null)
			return;
		// Checking for fewer than 3 tabs adds the array 2 tab only once.
		if (tabs_.getTabCount() < 3 && pmeta_.getData().getArray(1) != null)
			tabs_.addTab("Array 2", new JScrollPane(new JTable(new PanArrayTableModel(pmeta_.getData(), 1))));
		// Starting at 1 skips the plot tab; every table is told its data changed, because index
		// changes alter the values shown.
		for (int i = 1; i < tabs_.getTabCount(); ++i) {
			Component c = ((JScrollPane) tabs_.getComponentAt(i)).getViewport().getView();
			((AbstractTableModel) ((JTable) c).getModel()).fireTableDataChanged();
		}
		// The menu bar, menu and item are each null-checked.
		GissMenu view = (getPanMenuBar() == null) ? null : getPanMenuBar().getMenuByName("view-menu");
		JMenuItem item = (view == null) ? null : view.getItemByName("show-array-2");
		if (item != null)
			item.setEnabled(tabs_.getTabCount() > 2);
		tabs_.refresh();
		// Panels are refreshed in the order they were added.
		for (PanAbstractControlsPanel panel : controls_)
			panel.refresh();
	}

	@Override
	public void close() {
		// Removing the frame from the list, flushing the panels and disposing happen in that
		// order.
		FRAMES.remove(this);
		for (PanAbstractControlsPanel panel : controls_)
			panel.flush();
		dispose();
	}
}
