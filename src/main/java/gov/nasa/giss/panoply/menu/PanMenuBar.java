/*
 * Assembles each frame's menu bar according to the frame's class. Every frame gets File, Edit,
 * Bookmarks and Help. The Sources window adds a Sources menu, and a plot window adds a View menu.
 * Both can also get extra File items. Most items wrap a lambda in an AbstractAction. Sources items
 * use the named actions that the Sources window hands out through getAction.
 */
package gov.nasa.giss.panoply.menu;

import gov.nasa.giss.panoply.about.PanAboutFrame;
import gov.nasa.giss.panoply.file.PanFileUtilities;
import gov.nasa.giss.panoply.plot.PanLonLatPlot;
import gov.nasa.giss.panoply.plotui.PanPlotFrame;
import gov.nasa.giss.panoply.sources.PanSourcesFrame;
import gov.nasa.giss.panoply.ui.PanFrame;
import gov.nasa.giss.ui.menu.GissMenuBar;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.ButtonGroup;
import javax.swing.JRadioButtonMenuItem;

/**
 * The menu bar of a PanFrame, with the menus for its kind of frame. Every frame has File, Edit,
 * Bookmarks and Help; the Sources window also has its Sources menu, a plot window its View menu. Items that act on the
 * Sources window's selection use its named actions, listed below by menu.
 */
public class PanMenuBar extends GissMenuBar {

  /** Named actions of the Sources window in its Sources menu, after the tab items; null = separator. */
  private static final String[] SOURCES_MENU_ITEMS =
    { "create-plot", "combine-plot", null, "open-catalog-data", "remove-one", "remove-all", null, "toggle-info" };

  /** The Sources menu's tab items, in PanSourcesFrame.Subpanel order. */
  private static final String[] TAB_ITEMS = { "show-datasets", "show-catalogs", "show-bookmarks" };

  /** A plot window's View menu items, in the order of its tabs. */
  private static final String[] VIEW_ITEMS = { "show-plot", "show-array-1", "show-array-2" };

  private PanFrame pframe_;

  public PanMenuBar(PanFrame frame) {
    // Set first, because the File and Help builders read it.
    pframe_ = frame;
    // Menus are added left to right in this order: File, Edit, Sources or View, Bookmarks, Help.
    add(makeFileMenu());
    add(new PanEditMenu(frame));
    if (frame instanceof PanSourcesFrame)
      add(makeSourcesMenu((PanSourcesFrame) frame));
    if (frame instanceof PanPlotFrame)
      add(makeViewMenu((PanPlotFrame) frame));
    add(new PanBookmarksMenu(frame));
    add(makeHelpMenu());
  }

  private PanMenu makeFileMenu() {
    PanMenu m = new PanMenu(pframe_, "file-menu");
    m.add(m.makeItemFromProperties("open",
        action(() -> PanFileUtilities.openLocalDataset(pframe_))));
    m.add(m.makeItemFromProperties("open-remote-dataset",
        action(() -> PanFileUtilities.openRemoteDataset(pframe_))));
    m.add(m.makeItemFromProperties("open-remote-catalog",
        action(() -> PanFileUtilities.openRemoteCatalog(pframe_))));
    m.add(m.makeItemFromProperties("open-grib-table",
        action(() -> PanFileUtilities.openGribTable(pframe_))));
    // The Sources window's Export CDL and a lon-lat plot window's Export KMZ come after a separator.
    if (pframe_ instanceof PanSourcesFrame) {
      m.addSeparator();
      m.add(m.makeItemFromProperties("export-cdl", ((PanSourcesFrame) pframe_).getAction("export-cdl")));
    }
    // Export KMZ is offered only when the window's plot is a lon-lat plot, and this is checked
    // once, when the bar is built.
    if (pframe_ instanceof PanPlotFrame && ((PanPlotFrame) pframe_).getPlot() instanceof PanLonLatPlot) {
      m.addSeparator();
      m.add(m.makeItemFromProperties("export-kmz", action(((PanPlotFrame) pframe_)::exportKmz)));
    }
    return m;
  }

  private PanMenu makeSourcesMenu(PanSourcesFrame sframe) {
    PanMenu m = new PanMenu(sframe, "sources-menu");
    // The group keeps one tab item selected at a time.
    ButtonGroup group = new ButtonGroup();
    // Choosing an item shows its tab; PanSourcesTabbedPane selects the item of the shown tab.
    for (PanSourcesFrame.Subpanel s : PanSourcesFrame.Subpanel.values()) {
      // TAB_ITEMS is indexed by the Subpanel's ordinal, so it needs one entry per Subpanel in
      // declaration order. A Subpanel without an entry throws ArrayIndexOutOfBoundsException here.
      JRadioButtonMenuItem item = m.makeRadioItemFromProperties(TAB_ITEMS[s.ordinal()],
          action(() -> sframe.showSubpanel(s)));
      group.add(item);
      m.add(item);
    }
    m.addSeparator();
    addActionItems(m, sframe, SOURCES_MENU_ITEMS);
    return m;
  }

  private PanMenu makeViewMenu(PanPlotFrame plotFrame) {
    PanMenu m = new PanMenu(plotFrame, "view-menu");
    ButtonGroup group = new ButtonGroup();
    // Choosing an item shows its tab; PanPlotTabbedPane selects the item of the shown tab.
    for (int i = 0; i < VIEW_ITEMS.length; i++) {
      // A copy of i, since a lambda can only capture an effectively final variable. Item i shows
      // plot tab i.
      int tab = i;
      JRadioButtonMenuItem item = m.makeRadioItemFromProperties(VIEW_ITEMS[i],
          action(() -> plotFrame.showTab(tab)));
      group.add(item);
      m.add(item);
    }
    return m;
  }

  private PanMenu makeHelpMenu() {
    PanMenu m = new PanMenu(pframe_, "help-menu");
    // About reuses one shared frame, which is shown and raised.
    m.add(m.makeItemFromProperties("show-about", action(() -> {
      PanAboutFrame about = PanAboutFrame.getSharedInstance();
      about.setVisible(true);
      about.toFront();
    })));
    return m;
  }

  private static void addActionItems(PanMenu m, PanSourcesFrame sframe, String[] names) {
    for (String name : names) {
      // A null name in the list puts a separator at that place.
      if (name == null)
        m.addSeparator();
      else
        m.add(m.makeItemFromProperties(name, sframe.getAction(name)));
    }
  }

  /**
   * Wraps a Runnable as an unnamed action. The item's text still comes from MENUS, because
   * initItem sets the text after the action.
   */
  private static AbstractAction action(Runnable r) {
    return new AbstractAction() {
      @Override
      public void actionPerformed(ActionEvent e) {
        r.run();
      }
    };
  }
}
