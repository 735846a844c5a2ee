/*
 * Drives the shared preferences window on the Swing event thread and checks that each control both
 * writes its key into the shared PanPreferences and reaches the live parts it governs: the Sources
 * window, the projection menus and the map preview. Each test gets a temporary settings store and
 * freshly reset projection visibility before the window is fetched. Teardown puts the projection,
 * centre fields and overlay back through the window's own controls. Pixel checks paint the preview
 * into an offscreen image and count exactly-black pixels, while the last test rebuilds
 * PanPreferences through its private constructor to check what is saved.
 */
package gov.nasa.giss.panoply.prefs;

import static gov.nasa.giss.panoply.PanTestSupport.all;
import static gov.nasa.giss.panoply.PanTestSupport.button;
import static gov.nasa.giss.panoply.PanTestSupport.find;
import static gov.nasa.giss.panoply.PanTestSupport.onEdt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import gov.nasa.giss.data.nc.NcTestFiles;
import gov.nasa.giss.map.overlay.MaskOverlay;
import gov.nasa.giss.panoply.PanTestSupport;
import gov.nasa.giss.panoply.file.PanFileUtilities;
import gov.nasa.giss.panoply.sources.PanSourcesFrame;
import gov.nasa.giss.panoply.support.PanOverlayPanel;
import gov.nasa.giss.panoply.ui.PanProjectionMenu;
import gov.nasa.giss.map.proj.ui.ProjDoubleField;
import gov.nasa.giss.ui.treetable.TreeTable;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JEditorPane;
import javax.swing.JTable;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PanPreferencesFrameTest {

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  private PanPreferencesFrame frame_;

  @Before
  public void setUp() throws Exception {
    PanTestSupport.useTempSettings();
    PanProjectionPrefs.reset();
    // The window and PanPreferences are shared instances, so anything a test changes through them
    // carries over to the next test unless teardown puts it back.
    frame_ = onEdt(PanPreferencesFrame::getSharedInstance);
  }

  /** Puts every choice back through the window, so the next test starts from the defaults. */
  @After
  public void tearDown() throws Exception {
    onEdt(() -> {
      menu().setSelectedItem("Equirectangular");
      for (ProjDoubleField f : all(frame_, ProjDoubleField.class))
        f.setValue(0);
      overlays().setSelectedItem("placeholder-outlines.cnob");
      button(frame_, "Inverted").setSelected(false);
      // setSelected does not fire action events, so the stored invert flag is also cleared
      // directly in case the box only writes it from an action.
      PanPreferences.getSharedInstance().set("plot:lonlat.overlay.1.invert", false);
      frame_.dispose();
      return null;
    });
    // Reset again after the window work so projections hidden during a test do not stay hidden for
    // the next one.
    PanProjectionPrefs.reset();
  }

  private PanProjectionMenu menu() {
    return find(frame_, PanProjectionMenu.class);
  }

  @SuppressWarnings("unchecked")
  private JComboBox<String> overlays() {
    // The overlay chooser is taken as the first combo box that is not the projection menu, which
    // relies on no other combo box coming before it in the window's component order; get() throws
    // if there is none.
    return all(frame_, JComboBox.class).stream().filter(c -> !(c instanceof PanProjectionMenu)).findFirst().get();
  }

  private static List<Object> items(JComboBox<?> c) {
    List<Object> list = new ArrayList<>();
    for (int i = 0; i < c.getItemCount(); ++i)
      list.add(c.getItemAt(i));
    return list;
  }

  private static int[] render(PanOverlayPanel p) {
    // The image takes the panel's current size, so the panel must already be laid out, since
    // BufferedImage throws on a zero width or height.
    BufferedImage img = new BufferedImage(p.getWidth(), p.getHeight(), BufferedImage.TYPE_INT_ARGB);
    Graphics2D g = img.createGraphics();
    p.paint(g);
    g.dispose();
    // Pixels come back row by row as packed ARGB ints, with the scan size equal to the width.
    return img.getRGB(0, 0, img.getWidth(), img.getHeight(), null, 0, img.getWidth());
  }

  private static int count(int[] pixels, Color c) {
    // Only exact ARGB matches count, so anti-aliased near-black edge pixels are left out of the
    // total.
    return (int) Arrays.stream(pixels).filter(p -> p == c.getRGB()).count();
  }

  @Test
  public void theEditMenuOpensItAndItsInfoPaneBoxTurnsTheSourcesInfoPaneOffAndOn() throws Exception {
    PanSourcesFrame sframe = PanTestSupport.showEmptySourcesFrame();
    try {
      onEdt(() -> {
        // The window is opened through the Sources window's Edit menu item, so the wiring of that
        // item is checked too.
        sframe.getPanMenuBar().getMenuByName("edit-menu").getItemByName("show-preferences").doClick();
        assertTrue(frame_.isShowing());
        Component datasets = (Component) sframe.getSubpanel(PanSourcesFrame.Subpanel.DATASETS);
        JEditorPane info = find((Container) datasets, JEditorPane.class);
        assertTrue(info.isShowing());
        AbstractButton box = button(frame_, "Show the info pane beside the tree");
        assertTrue(box.isSelected());
        box.doClick();
        // One click both stores the flag as false and hides the info pane in the Sources window.
        assertFalse(PanPreferences.getSharedInstance().getBoolean("sources:info.visible"));
        assertFalse(info.isShowing());
        box.doClick();
        assertTrue(info.isShowing());
        // the Sources window's own toggle is followed by the box
        sframe.getAction("toggle-info").actionPerformed(null);
        // The box is expected to match the toggled state only after refresh() is called.
        frame_.refresh();
        assertFalse(box.isSelected());
        // Toggling back leaves the info pane visible for later tests that share the settings.
        sframe.getAction("toggle-info").actionPerformed(null);
        return null;
      });
    } finally {
      PanTestSupport.disposeSourcesFrame();
    }
  }

  @Test
  public void theExpandBoxReachesTheCatalogsTabWhileTheDatasetsTabShows() throws Exception {
    File catalog = NcTestFiles.catalog(tmp.getRoot());
    PanSourcesFrame sframe = PanTestSupport.showEmptySourcesFrame();
    try {
      onEdt(() -> {
        // This first click turns expansion off, and the click at the end turns it back on for
        // later tests.
        button(frame_, "Expand new datasets and catalogs").doClick();
        PanFileUtilities.openRemoteCatalog(sframe, catalog.toURI());
        TreeTable tt = find((Container) sframe.getSubpanel(PanSourcesFrame.Subpanel.CATALOGS), TreeTable.class);
        // The newly opened catalog in row 0 must stay collapsed even though the catalogs tab is
        // not the one showing.
        assertFalse(tt.isExpanded(tt.getNodeForRow(0)));
        button(frame_, "Expand new datasets and catalogs").doClick();
        return null;
      });
    } finally {
      PanTestSupport.disposeSourcesFrame();
    }
  }

  @Test
  public void aProjectionHiddenInTheTableLeavesTheMenusAndComesBack() throws Exception {
    onEdt(() -> {
      JTable table = find(frame_, PanProjectionsTable.class);
      int row = 0;
      // Scans column 0 for the Robinson row; if the name is absent, the loop runs past the last
      // row and getValueAt fails.
      while (!"Robinson".equals(table.getValueAt(row, 0)))
        ++row;
      // Robinson is made the current choice first, so hiding it also exercises the fallback of the
      // stored projection name.
      menu().setSelectedItem("Robinson");
      // Column 1 holds the visibility flag, and clearing it must reach both a newly built menu and
      // the window's existing menu.
      table.setValueAt(false, row, 1);
      assertFalse(items(new PanProjectionMenu(true, true)).contains("Robinson"));
      assertFalse(items(menu()).contains("Robinson"));
      // the hidden default gives way to the menu's fallback
      assertEquals("Equirectangular", PanPreferences.getSharedInstance().getString("plot:lonlat.proj.name"));
      table.setValueAt(true, row, 1);
      assertEquals(Boolean.TRUE, table.getValueAt(row, 1));
      assertTrue(items(new PanProjectionMenu(true, true)).contains("Robinson"));
      assertTrue(items(menu()).contains("Robinson"));
      return null;
    });
  }

  @Test
  public void thePreviewRedrawsInTheChosenProjectionCentreAndOverlay() throws Exception {
    onEdt(() -> {
      PanPreferences prefs = PanPreferences.getSharedInstance();
      PanOverlayPanel preview = find(frame_, PanOverlayPanel.class);
      // The overlay is switched off first so the baseline image shows only the projection.
      overlays().setSelectedItem("None");
      int[] plain = render(preview);
      menu().setSelectedItem("Mollweide");
      assertEquals("Mollweide", preview.getProjection().getName());
      assertEquals("Mollweide", prefs.getString("plot:lonlat.proj.name"));
      int[] mollweide = render(preview);
      assertFalse(Arrays.equals(plain, mollweide));

      // The first ProjDoubleField is the centre longitude, and 60 must reach both the preview's
      // projection and the stored lon0 key.
      all(frame_, ProjDoubleField.class).get(0).setValue(60);
      assertEquals(60, preview.getProjection().getCenter().getLon(), 1e-9);
      assertEquals(60, prefs.getDouble("plot:lonlat.proj.lon0"), 1e-9);

      // outlines are drawn in the path colour, black
      overlays().setSelectedItem("placeholder-outlines.cnob");
      // The margin of 100 pixels means the outlines must add a real amount of black over the
      // overlay-free Mollweide image, not just a few stray pixels.
      assertTrue(count(render(preview), Color.BLACK) > count(mollweide, Color.BLACK) + 100);

      overlays().setSelectedItem("placeholder-mask.png");
      // The overlay key holds the overlay object itself, here a MaskOverlay, not just its file
      // name.
      assertTrue(prefs.get("plot:lonlat.overlay.1.name") instanceof MaskOverlay);
      int black = count(render(preview), Color.BLACK);
      button(frame_, "Inverted").doClick();
      assertTrue(prefs.getBoolean("plot:lonlat.overlay.1.invert"));
      int inverted = count(render(preview), Color.BLACK);
      // Both counts must be large and must differ, which shows that inverting changes which area
      // of the mask is painted black.
      assertTrue(black > 100 && inverted > 100);
      assertNotEquals(black, inverted);
      return null;
    });
  }

  @Test
  public void preferencesSurviveARestart() throws Exception {
    PanPreferences prefs = PanPreferences.getSharedInstance();
    // The private no-arg constructor builds a second instance that loads what was saved, which
    // acts as a restart.
    Constructor<PanPreferences> restart = PanPreferences.class.getDeclaredConstructor();
    restart.setAccessible(true);
    try {
      prefs.set("sources:nodes.expanded", false);
      prefs.set("plot:lonlat.proj.name", "Mollweide");
      prefs.set("plot:lonlat.proj.lat0", 30.0);
      prefs.set("plot:lonlat.overlay.1.name", PanPreferences.getOverlay("placeholder-mask.png"));
      PanProjectionPrefs.setVisible("Robinson", false);
      // Everything set above is written out before the fresh instance reads it.
      prefs.save();
      // Visibility held in memory is reset before the fresh instance is built, so the Robinson
      // check below reads the loaded state.
      PanProjectionPrefs.reset();

      PanPreferences fresh = restart.newInstance();
      assertFalse(fresh.getBoolean("sources:nodes.expanded"));
      assertEquals("Mollweide", fresh.getString("plot:lonlat.proj.name"));
      assertEquals(30, fresh.getDouble("plot:lonlat.proj.lat0"), 0);
      assertTrue(fresh.get("plot:lonlat.overlay.1.name") instanceof MaskOverlay);
      assertFalse(PanProjectionPrefs.isVisible("Robinson"));
      assertTrue(PanProjectionPrefs.isVisible("Mollweide"));

      // no overlay stays none, rather than the default
      prefs.set("plot:lonlat.overlay.1.name", null);
      assertNull(restart.newInstance().get("plot:lonlat.overlay.1.name"));
    } finally {
      // The shared instance gets its default values back whether or not an assertion failed, and
      // Robinson's visibility is reset again in teardown.
      prefs.set("sources:nodes.expanded", true);
      prefs.set("plot:lonlat.proj.name", "Equirectangular");
      prefs.set("plot:lonlat.proj.lat0", 0.0);
      prefs.set("plot:lonlat.overlay.1.name", PanPreferences.getOverlay("placeholder-outlines.cnob"));
    }
  }
}
