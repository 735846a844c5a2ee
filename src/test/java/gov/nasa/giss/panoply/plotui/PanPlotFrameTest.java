/*
 * Exercises PanPlotFrame end to end on generated netCDF files. It covers creating a lon-lat plot
 * from the sources window, changing the projection and its parameters, dropping variables onto the
 * plot, stepping time and level, the mouse read-out, projected and reduced grids, two-dimensional
 * slices, and the array tab. Most checks render the plot into an image and count pixels of a given
 * colour, or ask readoutAt for the value at a lon-lat point. Settings are redirected once for the
 * class, and every test's plot frames are closed afterwards. Shared preferences changed by a test
 * are restored in a finally block.
 */
package gov.nasa.giss.panoply.plotui;

import static gov.nasa.giss.panoply.PanTestSupport.MAP_ORIGIN;
import static gov.nasa.giss.panoply.PanTestSupport.all;
import static gov.nasa.giss.panoply.PanTestSupport.find;
import static gov.nasa.giss.panoply.PanTestSupport.onEdt;
import static gov.nasa.giss.panoply.PanTestSupport.readoutAt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import gov.nasa.giss.data.nc.NcAxisType;
import gov.nasa.giss.data.nc.NcDataset;
import gov.nasa.giss.data.nc.NcTestFiles;
import gov.nasa.giss.data.nc.NcTransferableVariable;
import gov.nasa.giss.data.nc.NcVariable;
import gov.nasa.giss.graphics.plot.PlotHolder;
import gov.nasa.giss.map.overlay.CNOBOverlay;
import gov.nasa.giss.map.proj.AbstractProjection;
import gov.nasa.giss.map.proj.ui.ProjDoubleField;
import gov.nasa.giss.panoply.PanTestSupport;
import gov.nasa.giss.panoply.data.PanXYData;
import gov.nasa.giss.panoply.plot.PanAbstractPlot;
import gov.nasa.giss.panoply.plot.PanLonLatPlot;
import gov.nasa.giss.panoply.plot.PanXYPlot;
import gov.nasa.giss.panoply.prefs.PanPreferences;
import gov.nasa.giss.panoply.sources.PanDatasetsPanel;
import gov.nasa.giss.panoply.sources.PanSourcesFrame;
import gov.nasa.giss.panoply.prefs.PanProjectionPrefs;
import gov.nasa.giss.panoply.ui.PanProjectionMenu;
import gov.nasa.giss.ui.menu.GissMenu;
import gov.nasa.giss.ui.treetable.TreeTable;
import gov.nasa.giss.ui.treetable.TreeTableNode;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.util.Arrays;

import javax.swing.Action;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTable;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ucar.unidata.geoloc.ProjectionImpl;

public class PanPlotFrameTest {

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @BeforeClass
  public static void settings() throws Exception {
    // Runs once before all the tests in the class rather than before each one.
    PanTestSupport.useTempSettings();
  }

  @After
  public void closePlots() throws Exception {
    PanTestSupport.closePlots();
  }

  private PanPlotFrame plot(String path, String var) throws Exception {
    NcVariable ncvar = new NcVariable(new NcDataset(path), var);
    // The variable is built on the calling thread; the frame itself is built on the event thread.
    return onEdt(() -> new PanPlotFrame(ncvar));
  }

  /**
   * Paints the plot at its current size into a new RGB image.
   */
  private static BufferedImage render(PanAbstractPlot plot) {
    BufferedImage img = new BufferedImage(plot.getWidth(), plot.getHeight(), BufferedImage.TYPE_INT_RGB);
    Graphics2D g = img.createGraphics();
    plot.paint(g);
    g.dispose();
    return img;
  }

  /**
   * Counts only exact RGB matches, so a colour must be drawn unblended to be counted.
   */
  private static int count(BufferedImage img, Color c) {
    int n = 0;
    for (int y = 0; y < img.getHeight(); ++y)
      for (int x = 0; x < img.getWidth(); ++x)
        if (img.getRGB(x, y) == c.getRGB()) ++n;
    return n;
  }

  @Test
  public void plotsALonLatVariableChosenInTheSourcesWindow() throws Exception {
    String path = NcTestFiles.regular(tmp.getRoot());
    PanSourcesFrame sframe = PanTestSupport.showEmptySourcesFrame();
    PanPreferences prefs = PanPreferences.getSharedInstance();
    // The overlay preference is shared, so its previous value is kept and put back in the finally
    // block.
    Object before = prefs.get("plot:lonlat.overlay.1.name");
    prefs.set("plot:lonlat.overlay.1.name",
        new CNOBOverlay(getClass().getResource("/gov/nasa/giss/map/overlay/placeholder-outlines.cnob")));
    try {
      PanPlotFrame f = onEdt(() -> {
        PanDatasetsPanel panel = (PanDatasetsPanel) sframe.getSubpanel(PanSourcesFrame.Subpanel.DATASETS);
        NcDataset ncd = panel.addDataset(new NcDataset(path));
        TreeTableNode tas = Arrays.stream(ncd.getChildren()).filter(n -> n.getName().equals("tas")).findFirst().get();
        find(panel, TreeTable.class).setSelectedNode(tas);
        Action a = sframe.getAction("create-plot");
        assertTrue(a.isEnabled());
        a.actionPerformed(null);
        // The create-plot action opens a new frame, which is taken as the first in the frame list.
        return PanPlotFrame.getListOfFrames().get(0);
      });
      onEdt(() -> {
        assertTrue(f.isShowing());
        assertEquals("tas in regular.nc", f.getTitle());
        AbstractProjection proj = ((PanLonLatPlot) f.getPlot()).getProjection();
        assertEquals("Equirectangular", proj.getName());
        BufferedImage plain = render(f.getPlot());
        // the title, in black, in the band above the map
        assertTrue(count(plain.getSubimage(0, 0, plain.getWidth(), 30), Color.BLACK) > 20);
        // tas(lon 45, lat 67.5) = 31 of the range 0..37 (the fill value left out): colour 20 of 24
        assertTrue(readoutAt(f, 45, 67.5).endsWith("Value: 31.00 K"));
        Point2D.Double p = proj.transformLL2XY(45, 67.5);
        Color c31 = f.getPlot().getColorTable().getColorAt(20);
        // A map point's image pixel is MAP_ORIGIN plus the projected coordinates, truncated to
        // int.
        assertEquals(c31.getRGB(), plain.getRGB(MAP_ORIGIN.x + (int) p.x, MAP_ORIGIN.y + (int) p.y));
        // the colour bar shows every colour of the table
        for (int i = 0; i < 24; ++i)
          assertTrue(count(plain, f.getPlot().getColorTable().getColorAt(i)) > 50);
        // overlay, grid and border, each in its own colour
        proj.setPathColor(new Color(1, 2, 3));
        proj.setGridColor(Color.MAGENTA);
        proj.setBorderColor(Color.CYAN);
        BufferedImage img = render(f.getPlot());
        for (Color k : new Color[] {new Color(1, 2, 3), Color.MAGENTA, Color.CYAN})
          assertTrue(k.toString(), count(img, k) > 100);
        return null;
      });
    } finally {
      // Runs even when an assertion fails, so later tests see the original overlay.
      prefs.set("plot:lonlat.overlay.1.name", before);
      PanTestSupport.disposeSourcesFrame();
    }
  }

  @Test
  public void changingTheProjectionItsParameterAndCentreRedrawsTheMap() throws Exception {
    PanPlotFrame f = plot(NcTestFiles.regular(tmp.getRoot()), "tas");
    onEdt(() -> {
      PanLonLatPlot plot = (PanLonLatPlot) f.getPlot();
      BufferedImage before = render(plot);
      find(f.getContentPane(), PanProjectionMenu.class).setSelectedItem("Hammer Oblique");
      AbstractProjection proj = plot.getProjection();
      assertEquals("Hammer Oblique", proj.getName());
      BufferedImage hammer = render(plot);
      // Whole pixel arrays are compared, so any change in the drawing counts as a redraw.
      assertFalse(Arrays.equals(pixels(before), pixels(hammer)));

      ProjDoubleField lon0 = null;
      ProjDoubleField rotation = null;
      for (ProjDoubleField pdf : all(f.getContentPane(), ProjDoubleField.class)) {
        // The rotation field edits parameter 0 of the Hammer Oblique projection; the centre field
        // is found by its label.
        if (pdf.getParameter() == proj.getParameter(0)) rotation = pdf;
        if (pdf.getParameter().getLabel().equals("Centre lon")) lon0 = pdf;
      }
      rotation.setValue(30);
      BufferedImage rotated = render(plot);
      assertFalse(Arrays.equals(pixels(hammer), pixels(rotated)));

      lon0.setValue(90);
      // The centre-lon field writes through to the projection's centre.
      assertEquals(90, proj.getCenter().getLon(), 1e-9);
      assertFalse(Arrays.equals(pixels(rotated), pixels(render(plot))));

      // A projection hidden in the preferences leaves the open plot's menu when it is refreshed.
      PanProjectionPrefs.setVisible("Hammer Oblique", false);
      try {
        // On refresh, the plot drops the hidden projection and both the menu and the plot fall
        // back to Equirectangular.
        f.refresh();
        PanProjectionMenu menu = find(f.getContentPane(), PanProjectionMenu.class);
        assertEquals("Equirectangular", menu.getSelectedItem());
        assertEquals("Equirectangular", plot.getProjection().getName());
      } finally {
        PanProjectionPrefs.setVisible("Hammer Oblique", true);
      }
      return null;
    });
  }

  @Test
  public void theCentreFieldsShowTheCentreOfTheProjectionNowDrawn() throws Exception {
    PanPlotFrame f = plot(NcTestFiles.regular(tmp.getRoot()), "tas");
    onEdt(() -> {
      PanProjectionMenu menu = find(f.getContentPane(), PanProjectionMenu.class);
      // After a detour through another projection, both the plot's centre and the centre-lon field
      // must read -120, so the field matches the projection actually drawn.
      menu.setSelectedItem("Snyder GS50");
      menu.setSelectedItem("Equirectangular");
      assertEquals(-120, ((PanLonLatPlot) f.getPlot()).getProjection().getCenter().getLon(), 1e-9);
      for (ProjDoubleField pdf : all(f.getContentPane(), ProjDoubleField.class))
        if (pdf.getParameter().getLabel().equals("Centre lon"))
          assertEquals(-120, pdf.getValue(), 1e-9);
      return null;
    });
  }

  @Test
  public void aVariableDroppedOnThePlotIsCombinedIntoIt() throws Exception {
    NcDataset ncd = new NcDataset(NcTestFiles.regular(tmp.getRoot()));
    PanPlotFrame f = onEdt(() -> new PanPlotFrame(new NcVariable(ncd, "tas")));
    // Drops are sent straight to the plot holder's DropTarget instead of through a real drag.
    DropTarget dt = find(f.getContentPane(), PlotHolder.class).getDropTarget();
    // lat is dropped first and must be refused; tas is dropped second and must become the plot's
    // second array.
    for (String name : new String[] {"lat", "tas"}) {
      onEdt(() -> {
        // getTransferable is overridden so the drop carries the variable directly, with no
        // clipboard or drag source.
        dt.drop(new DropTargetDropEvent(dt.getDropTargetContext(), new Point(50, 50),
            DnDConstants.ACTION_COPY, DnDConstants.ACTION_COPY) {
          @Override
          public Transferable getTransferable() {
            return new NcTransferableVariable(new NcVariable(ncd, name));
          }
        });
        return null;
      });
    }
    assertTrue(PanTestSupport.closeMessageDialog("Could Not Combine Plot").contains("lat"));
    // The combined array appears asynchronously, so the test polls for array index 1.
    PanTestSupport.waitFor("array 2", () -> f.getPlot().getData().getArray(1) != null);
  }

  private static double number(String s) {
    // Keeps only digits and dots, so "Lon: 80.00°W" gives 80.0; the sign is lost, so hemisphere is
    // checked by the suffix instead.
    return Double.parseDouble(s.replaceAll("[^0-9.]", ""));
  }

  private static int[] pixels(BufferedImage img) {
    // Returns every pixel as packed RGB, row by row, so two images can be compared with
    // Arrays.equals.
    return img.getRGB(0, 0, img.getWidth(), img.getHeight(), null, 0, img.getWidth());
  }

  @Test
  public void steppingTheTimeAndLevelChangesThePlottedValuesAndTheArrayTab() throws Exception {
    PanPlotFrame f = plot(NcTestFiles.regular(tmp.getRoot()), "tas");
    onEdt(() -> {
      JTable table = find(f.getContentPane(), JTable.class);
      render(f.getPlot());
      // The first JSpinner found is set to 2, and the value at the same point changes from 31 to
      // 131.
      find(f.getContentPane(), JSpinner.class).setValue(2);
      assertTrue(readoutAt(f, 45, 67.5).endsWith("Value: 131.0 K"));
      for (JSpinner c : all(f.getContentPane(), JSpinner.class))
        if (c.getName().equals("lev")) c.setValue(3);
      assertTrue(readoutAt(f, 45, 67.5).endsWith("Value: 2131 K"));
      // Row 3 is lat 67.5 and column 2 is lon 45.0 (see the array-tab test), so the table cell
      // matches the read-out.
      assertEquals(2131.0, table.getValueAt(3, 2));
      return null;
    });
  }

  @Test
  public void theReadOutUnderTheMouseShowsLonLatAndValue() throws Exception {
    PanPlotFrame f = plot(NcTestFiles.regular(tmp.getRoot()), "tas");
    onEdt(() -> {
      PlotHolder holder = find(f.getContentPane(), PlotHolder.class);
      Point2D.Double p = ((PanLonLatPlot) f.getPlot()).getProjection().transformLL2XY(280, -20);
      Point at = f.getPlot().getLocation();
      // Holder coordinates are the plot's location plus MAP_ORIGIN plus the projected point.
      at.translate(MAP_ORIGIN.x + (int) p.x, MAP_ORIGIN.y + (int) p.y);
      holder.dispatchEvent(new MouseEvent(holder, MouseEvent.MOUSE_MOVED, 0, 0, at.x, at.y, 0, false));
      // getReadout takes coordinates relative to the plot, so the plot's location is subtracted
      // again.
      String[] r = f.getPlot().getReadout(at.x - f.getPlot().getLocation().x, at.y - f.getPlot().getLocation().y)
          .split("\n");
      // within a pixel (0.57 degrees) of 80W, 20S
      assertTrue(r[0], r[0].startsWith("Lon: ") && r[0].endsWith("\u00B0W") && Math.abs(number(r[0]) - 80) < 0.6);
      assertTrue(r[1], r[1].startsWith("Lat: ") && r[1].endsWith("\u00B0S") && Math.abs(number(r[1]) - 20) < 0.6);
      assertEquals("Value: 16.00 K", r[2]);
      // the glass pane shows the read-out box
      PanPlotGlass glass = (PanPlotGlass) f.getGlassPane();
      BufferedImage img = new BufferedImage(glass.getWidth(), glass.getHeight(), BufferedImage.TYPE_INT_RGB);
      glass.paint(img.getGraphics());
      // The read-out box is drawn in pale yellow on the glass pane; more than 100 such pixels
      // means it is showing.
      assertTrue(count(img, new Color(0xff, 0xff, 0xdd)) > 100);
      return null;
    });
  }

  @Test
  public void plotsProjectedGatheredAndReducedGridsAsLonLatMaps() throws Exception {
    String projected = NcTestFiles.projected(tmp.getRoot());
    // ice cell (i=4, j=2) is centred on projection x=150, y=0 km
    ProjectionImpl lcc = new NcDataset(projected).getNjVariable("ice").getCoordinateSystems().get(0).getProjection();
    // Gives the lon-lat of that cell centre, so the read-out below lands on the cell.
    ucar.unidata.geoloc.LatLonPoint ll = lcc.projToLatLon(150, 0);
    PanPlotFrame f = plot(projected, "ice");
    PanPlotFrame g = plot(NcTestFiles.reduced2(tmp.getRoot()), "sst");
    PanPlotFrame h = plot(NcTestFiles.reducedCF(tmp.getRoot()), "T");
    onEdt(() -> {
      assertTrue(readoutAt(f, ll.getLongitude(), ll.getLatitude()).endsWith("Value: 16.00"));
      assertTrue(readoutAt(g, 10, 20).endsWith("Value: 3.000 degC"));
      assertTrue(readoutAt(h, 100, 25).endsWith("Value: 3.000 K"));
      return null;
    });
  }

  @Test
  public void plotsAProjectedGridThatAlsoNamesTwoDimensionalLatLon() throws Exception {
    String path = NcTestFiles.projected(tmp.getRoot());
    PanPlotFrame ice = plot(path, "ice");
    PanPlotFrame iceLL = plot(path, "iceLL");
    PanPlotFrame noMap = plot(path, "iceNoMap");
    onEdt(() -> {
      assertTrue(readoutAt(ice, 263.5, 24.1).endsWith("Value: 7.000"));
      // Naming two-dimensional lat-lon alongside the projection must not change the value read at
      // the same point.
      assertEquals(readoutAt(ice, 263.5, 24.1), readoutAt(iceLL, 263.5, 24.1));
      // Without map information the variable is plotted as a plain XY plot.
      assertTrue(noMap.getPlot() instanceof PanXYPlot);
      return null;
    });
  }

  @Test
  public void plotsTwoDimensionalSlicesOnTheirTwoAxes() throws Exception {
    String path = NcTestFiles.slices(tmp.getRoot());
    Object[][] cases = {
      // variable, x axis, y axis, value at the centre of the plot
      {"zt", NcAxisType.LAT, NcAxisType.TIME, "2.000"},
      {"tz", NcAxisType.TIME, NcAxisType.LAT, "101.0"},
      {"lt", NcAxisType.LON, NcAxisType.TIME, "4.000"},
      {"lv", NcAxisType.LON, NcAxisType.VERT, "104.0"},
      {"av", NcAxisType.LAT, NcAxisType.VERT, "102.0"}};
    for (Object[] c : cases) {
      PanPlotFrame f = plot(path, (String) c[0]);
      onEdt(() -> {
        PanXYPlot plot = (PanXYPlot) f.getPlot();
        PanXYData data = (PanXYData) plot.getData();
        // The variable name is the assertion message, so a failure names the failing case.
        assertEquals((String) c[0], c[1], data.getXAxis().getType());
        assertEquals((String) c[0], c[2], data.getYAxis().getType());
        render(plot);
        // This plot-relative point is taken as the centre of the plot area for every case; the
        // plot is rendered first.
        String r = plot.getReadout(90 + 285, 60 + 140);
        assertTrue(c[0] + ": " + r, r.endsWith("Value: " + c[3] + " K"));
        return null;
      });
    }
  }

  @Test
  public void theArrayTabShowsTheSliceAndTheViewMenuSwitchesTabs() throws Exception {
    PanPlotFrame f = plot(NcTestFiles.regular(tmp.getRoot()), "tas");
    onEdt(() -> {
      JTable table = find(f.getContentPane(), JTable.class);
      // 4 rows, one per latitude; 9 columns, the latitude in column 0 followed by 8 longitudes.
      assertEquals(4, table.getRowCount());
      assertEquals(9, table.getColumnCount());
      assertEquals(67.5, table.getValueAt(3, 0));
      assertEquals(37.0, table.getValueAt(3, 8));
      // Cell (1, 3) shows as null rather than a number.
      assertNull(table.getValueAt(1, 3));
      assertEquals("45.0", table.getColumnName(2));

      JTabbedPane tabs = find(f.getContentPane(), PanPlotTabbedPane.class);
      GissMenu view = f.getPanMenuBar().getMenuByName("view-menu");
      // show-array-1 selects tab 1; show-array-2 is disabled because the plot has only one array.
      view.getItemByName("show-array-1").doClick();
      assertEquals(1, tabs.getSelectedIndex());
      assertFalse(view.getItemByName("show-array-2").isEnabled());
      tabs.setSelectedIndex(0);
      // Selecting the tab directly also updates the View menu's radio item.
      assertTrue(((JRadioButtonMenuItem) view.getItemByName("show-plot")).isSelected());
      return null;
    });
  }
}
