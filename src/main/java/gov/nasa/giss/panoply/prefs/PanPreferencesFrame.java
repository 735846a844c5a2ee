/*
 * Builds a single preferences window with three tabs whose controls write straight to the shared
 * PanPreferences, saving each change as it happens. The Sources tab's boxes also refresh the
 * Sources window. The Projections tab's table switches PanProjectionPrefs visibility and then
 * rebuilds this window's projection menu, with refreshing_ set so the rebuild's passing selections
 * are not saved. The Lon-Lat Plots tab keeps its PanOverlayPanel preview in step with every
 * projection, centre and overlay change. Closing only hides the window, so the single instance and
 * its controls are reused.
 */
package gov.nasa.giss.panoply.prefs;

import gov.nasa.giss.map.overlay.MapOverlay;
import gov.nasa.giss.map.proj.DoubleParameter;
import gov.nasa.giss.map.proj.ui.ProjDoubleField;
import gov.nasa.giss.panoply.sources.PanSourcesFrame;
import gov.nasa.giss.panoply.support.PanOverlayPanel;
import gov.nasa.giss.panoply.ui.PanFrame;
import gov.nasa.giss.panoply.ui.PanGuiConstants;
import gov.nasa.giss.panoply.ui.PanProjectionMenu;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionListener;

import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.table.AbstractTableModel;

/**
 * The preferences window (Edit > Preferences), one for the program. Each change is saved at once:
 * the Sources window's options, which projections the projection menus show, and the projection,
 * centre and overlay of new lon-lat plots, previewed in a PanOverlayPanel.
 */
public class PanPreferencesFrame extends PanFrame {

  private static final String NO_OVERLAY = "None";
  /**
   * Paired by index with sourcesBoxes_: box i shows and sets key i.
   */
  private static final String[] SOURCES_KEYS = { "sources:info.visible", "sources:nodes.expanded" };

  private static PanPreferencesFrame instance_;

  private final PanPreferences prefs_ = PanPreferences.getSharedInstance();
  private final JCheckBox[] sourcesBoxes_ = {
    new JCheckBox("Show the info pane beside the tree"), new JCheckBox("Expand new datasets and catalogs") };
  private final PanProjectionMenu projMenu_ = new PanProjectionMenu(true, false);
  private final PanOverlayPanel overlayPanel_ = new PanOverlayPanel();
  /** True while the projection menu is rebuilt, whose passing selections are not choices. */
  private boolean refreshing_;

  /**
   * Built on the first call; later calls return the same window, hidden or shown.
   */
  public static PanPreferencesFrame getSharedInstance() {
    if (instance_ == null)
      instance_ = new PanPreferencesFrame();
    return instance_;
  }

  private PanPreferencesFrame() {
    setTitle("Preferences");
    JTabbedPane tabs = new JTabbedPane();
    tabs.addTab("Sources", makeSourcesPanel());
    tabs.addTab("Projections", makeProjectionsPanel());
    tabs.addTab("Lon-Lat Plots", makePlotPanel());
    setContentPane(tabs);
    pack();
    setLocationRelativeTo(null);
  }

  private JPanel makeSourcesPanel() {
    JPanel p = new JPanel();
    p.setLayout(new BoxLayout(p, BoxLayout.Y_AXIS));
    p.setBorder(PanGuiConstants.STD_BORDER);
    for (int i = 0; i < SOURCES_KEYS.length; ++i) {
      JCheckBox box = sourcesBoxes_[i];
      String key = SOURCES_KEYS[i];
      // The Sources window follows at once: its visible tab is laid out again and reads the option.
      box.addActionListener(e -> {
        // The new state is saved before the Sources window refreshes, so that refresh reads the
        // changed value.
        prefs_.set(key, box.isSelected());
        PanSourcesFrame.getSharedInstance().refresh();
      });
      p.add(box);
    }
    // Sets the boxes from the saved values; setSelected fires no action event, so this does not
    // save again.
    refresh();
    return p;
  }

  /** The Sources window's toolbar also turns the info pane on and off: the boxes follow. */
  @Override
  public void refresh() {
    // Runs each time the window becomes active, so a toggle made in the Sources window shows here
    // the next time this window comes forward.
    for (int i = 0; i < SOURCES_KEYS.length; ++i)
      sourcesBoxes_[i].setSelected(prefs_.getBoolean(SOURCES_KEYS[i]));
  }

  private JPanel makeProjectionsPanel() {
    JPanel p = new JPanel(new BorderLayout(0, PanGuiConstants.STD_SPACING));
    p.setBorder(PanGuiConstants.STD_BORDER);
    p.add(new JLabel("Projections shown in the projection menus:"), BorderLayout.NORTH);
    // The model reads the global projection list once, when this tab is built.
    p.add(new JScrollPane(new PanProjectionsTable(new ProjectionsModel())), BorderLayout.CENTER);
    return p;
  }

  private JPanel makePlotPanel() {
    JPanel p = new JPanel(new BorderLayout());
    p.setBorder(PanGuiConstants.STD_BORDER);
    JPanel rows = new JPanel();
    rows.setLayout(new BoxLayout(rows, BoxLayout.Y_AXIS));

    JPanel proj = new JPanel(new FlowLayout(FlowLayout.LEFT));
    proj.add(new JLabel("Default projection:"));
    // The saved projection is selected before the listener is added, so the initial selection is
    // not saved back.
    projMenu_.setSelectedItemByName(prefs_.getString("plot:lonlat.proj.name"));
    projMenu_.addActionListener(e -> {
      // Ignores the events fired during refreshProjectionMenu's rebuild, and those from an empty
      // menu.
      if (!refreshing_ && projMenu_.getSelectedItem() != null)
        setProjection((String) projMenu_.getSelectedItem());
    });
    proj.add(projMenu_);
    // Both parameters start at 0, within -180 to 180 and -90 to 90; the fields below then show the
    // saved centre.
    DoubleParameter lon0 = new DoubleParameter("Longitude of the map centre", "Centre lon", "\u00B0E",
        0, -180, 180, true, true);
    DoubleParameter lat0 = new DoubleParameter("Latitude of the map centre", "lat", "\u00B0N",
        0, -90, 90, true, true);
    // An action in either field saves both coordinates, which writes the file twice, and moves the
    // preview's centre.
    ActionListener recentre = e -> {
      prefs_.set("plot:lonlat.proj.lon0", lon0.getValue());
      prefs_.set("plot:lonlat.proj.lat0", lat0.getValue());
      overlayPanel_.getProjection().setCenter(lon0.getValue(), lat0.getValue());
      overlayPanel_.repaint();
    };
    for (ProjDoubleField f : new ProjDoubleField[] {
        new ProjDoubleField(lon0, prefs_.getDouble("plot:lonlat.proj.lon0")),
        new ProjDoubleField(lat0, prefs_.getDouble("plot:lonlat.proj.lat0")) }) {
      f.addActionListener(recentre);
      proj.add(f);
    }
    rows.add(proj);

    JPanel over = new JPanel(new FlowLayout(FlowLayout.LEFT));
    over.add(new JLabel("Overlay:"));
    JComboBox<String> overlays = new JComboBox<>();
    overlays.addItem(NO_OVERLAY);
    for (String name : PanPreferences.getOverlayNames())
      overlays.addItem(name);
    Object current = prefs_.get("plot:lonlat.overlay.1.name");
    // A null overlay shows as None; otherwise getString gives the saved file name, which matches
    // one of the combo's items.
    overlays.setSelectedItem((current == null) ? NO_OVERLAY : prefs_.getString("plot:lonlat.overlay.1.name"));
    overlays.addActionListener(e -> {
      // Choosing None asks getOverlay for "None", which is not a shipped name, so it returns null,
      // and null is saved and previewed as no overlay.
      MapOverlay overlay = PanPreferences.getOverlay((String) overlays.getSelectedItem());
      prefs_.set("plot:lonlat.overlay.1.name", overlay);
      overlayPanel_.setOverlay(overlay);
    });
    over.add(overlays);
    // Starts from the saved state; each click saves the new state and passes it to the preview.
    JCheckBox invert = new JCheckBox("Inverted", prefs_.getBoolean("plot:lonlat.overlay.1.invert"));
    invert.addActionListener(e -> {
      prefs_.set("plot:lonlat.overlay.1.invert", invert.isSelected());
      overlayPanel_.setOverlayInverted(invert.isSelected());
    });
    over.add(invert);
    rows.add(over);

    p.add(rows, BorderLayout.NORTH);
    // Kept at its own size: the panel's projection does not follow layout resizes.
    JPanel preview = new JPanel(new FlowLayout(FlowLayout.CENTER, 0, 0));
    preview.add(overlayPanel_);
    p.add(preview, BorderLayout.CENTER);
    return p;
  }

  /**
   * Shared by the menu's listener and the fallback in refreshProjectionMenu, so both save and
   * preview the same way.
   */
  private void setProjection(String name) {
    prefs_.set("plot:lonlat.proj.name", name);
    overlayPanel_.setProjection(name);
  }

  /**
   * Rebuilds the projection menu after a projection was hidden or shown; if the default
   * projection was hidden, the menu's fallback becomes the default.
   */
  private void refreshProjectionMenu() {
    // The flag must be set before the rebuild, whose selection changes fire the menu's listener,
    // and cleared before the comparison below.
    refreshing_ = true;
    projMenu_.refresh();
    refreshing_ = false;
    // For example, if the saved default was just hidden, the rebuilt menu selects another item;
    // its name differs from the saved one, so it is saved as the new default.
    String name = (String) projMenu_.getSelectedItem();
    if (name != null && !name.equals(prefs_.getString("plot:lonlat.proj.name")))
      setProjection(name);
  }

  /** Hides the window, keeping it for the next time. */
  @Override
  public void close() {
    // The single instance is never disposed, so getSharedInstance keeps returning this window with
    // its state.
    setVisible(false);
  }

  /** The global projections, each with a "Shown" box; the equirectangular ones stay shown. */
  private class ProjectionsModel extends AbstractTableModel {

    /**
     * Read once, so projections added to the global list later get no rows.
     */
    private final String[] names_ = PanProjectionPrefs.getGlobal(false);

    @Override
    public int getRowCount() {
      return names_.length;
    }

    @Override
    public int getColumnCount() {
      return 2;
    }

    @Override
    public String getColumnName(int col) {
      return (col == 0) ? "Projection" : "Shown";
    }

    @Override
    public Class<?> getColumnClass(int col) {
      return (col == 0) ? String.class : Boolean.class;
    }

    @Override
    public boolean isCellEditable(int row, int col) {
      // Only the Shown column is editable, and its Boolean values are what setValueAt expects.
      return col == 1;
    }

    @Override
    public Object getValueAt(int row, int col) {
      // The Shown column is read live from PanProjectionPrefs on every call.
      return (col == 0) ? names_[row] : PanProjectionPrefs.isVisible(names_[row]);
    }

    @Override
    public void setValueAt(Object value, int row, int col) {
      // prefs_.save() writes every projection flag along with the other preferences; the menu is
      // rebuilt last so that a hidden default can fall back.
      PanProjectionPrefs.setVisible(names_[row], (Boolean) value);
      prefs_.save();
      fireTableCellUpdated(row, col);
      refreshProjectionMenu();
    }
  }
}
