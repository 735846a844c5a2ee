/*
 * Builds the single main window in a fixed order: the named actions, then the menu bar, the three
 * tabs, a toolbar made from those actions, and a status bar on a task queue. Tabs call
 * disableActions and enableAction to switch the actions to suit their selection. refresh, run when
 * the window becomes active, has the visible tab lay itself out and set its actions again.
 * Toggling the info pane flips the saved preference and lays out the visible tab again; closing
 * hides the window on the Mac and exits elsewhere.
 */
package gov.nasa.giss.panoply.sources;

import gov.nasa.giss.panoply.action.PanCombinePlotAction;
import gov.nasa.giss.panoply.action.PanCreatePlotAction;
import gov.nasa.giss.panoply.action.PanExportCdlAction;
import gov.nasa.giss.panoply.action.PanOpenCatalogDatasetAction;
import gov.nasa.giss.panoply.action.PanRemoveOneSourceAction;
import gov.nasa.giss.panoply.bookmarks.PanBookmarksTreeTablePanel;
import gov.nasa.giss.panoply.file.PanFileUtilities;
import gov.nasa.giss.panoply.menu.PanMenuBar;
import gov.nasa.giss.panoply.prefs.PanPreferences;
import gov.nasa.giss.panoply.ui.PanFrame;
import gov.nasa.giss.panoply.util.PanProperties;
import gov.nasa.giss.ui.GuiUtilities;
import gov.nasa.giss.ui.StatusBar;
import gov.nasa.giss.ui.plaf.GissToolbarButtonUI;
import gov.nasa.giss.ui.treetable.TreeTableNode;
import gov.nasa.giss.util.PlatformUtilities;
import gov.nasa.giss.util.task.Task;
import gov.nasa.giss.util.task.TaskQueue;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JToolBar;
import javax.swing.plaf.ButtonUI;

/**
 * The main window, one for the program: tabs of the open datasets, catalogs and bookmarks, a
 * toolbar, and a status bar showing the tasks of the window's queue (such as opening datasets).
 * Its actions are kept by name; each tab enables those that fit its selection.
 */
public class PanSourcesFrame extends PanFrame {

  /** The tabs, in their order. */
  public enum Subpanel { DATASETS, CATALOGS, BOOKMARKS }

  /** Named actions with a toolbar button, after the Open button. */
  private static final String[] TOOLBAR_ACTIONS =
    { "create-plot", "open-catalog-data", "add-bookmark", "remove-one", "toggle-info" };

  private static final PanProperties SOURCES = PanProperties.SOURCES;

  private static PanSourcesFrame instance_;

  /**
   * The toolbar's Open action is kept out of this map, so disableActions and enableAction never
   * touch it.
   */
  private final Map<String, Action> actions_ = new LinkedHashMap<>();
  /**
   * Owned by this window: addTask queues onto it, and the status bar shows its tasks.
   */
  private final TaskQueue taskQueue_ = new TaskQueue();
  private PanSourcesTabbedPane tabs_;
  private PanSourcesSubpanel[] subpanels_;

  public static PanSourcesFrame getSharedInstance() {
    if (instance_ == null)
      instance_ = new PanSourcesFrame();
    return instance_;
  }

  private PanSourcesFrame() {
    // Set before anything else, so code run during construction that calls getSharedInstance gets
    // this frame instead of building a second one.
    instance_ = this;
    setTitle(SOURCES.getString("frame-title"));
    GuiUtilities.applyBrushMetalLook(this);

    // The actions must exist before the first tab is added: adding it selects it, which makes
    // the tab enable its actions.
    actions_.put("remove-one", new PanRemoveOneSourceAction(this));
    actions_.put("toggle-info", action("toggle-info", this::toggleInfo));
    // Clears whichever tab is visible when the action runs.
    actions_.put("remove-all", action("remove-all", () -> tabs_.getVisibleSubpanel().clear()));
    // The selection becomes a bookmark, shown selected in the Bookmarks tab.
    actions_.put("add-bookmark", action("add-bookmark", () -> {
      PanBookmarksTreeTablePanel bookmarks =
          (PanBookmarksTreeTablePanel) getSubpanel(Subpanel.BOOKMARKS);
      // A null result means no bookmark was made, and the visible tab stays as it is.
      if (bookmarks.addBookmark(getSelectedNode()) != null)
        showSubpanel(Subpanel.BOOKMARKS);
    }));
    actions_.put("open-catalog-data", new PanOpenCatalogDatasetAction(this));
    actions_.put("create-plot", new PanCreatePlotAction(this));
    actions_.put("combine-plot", new PanCombinePlotAction(this));
    actions_.put("export-cdl", new PanExportCdlAction(this));
    setPanMenuBar(new PanMenuBar(this));

    tabs_ = new PanSourcesTabbedPane();
    // The array order must match the Subpanel order, because ordinal() indexes it.
    subpanels_ = new PanSourcesSubpanel[] {
      new PanDatasetsPanel(this), new PanCatalogsPanel(this), new PanBookmarksTreeTablePanel(this) };
    for (Subpanel s : Subpanel.values())
      tabs_.addTab(SOURCES.getString(s.name().toLowerCase()), (Component) subpanels_[s.ordinal()]);

    JToolBar toolbar = new JToolBar();
    toolbar.setFloatable(false);
    toolbar.add(makeToolbarButton(action("open",
        () -> PanFileUtilities.openLocalDataset(this))));
    for (String name : TOOLBAR_ACTIONS)
      toolbar.add(makeToolbarButton(getAction(name)));

    getContentPane().add(toolbar, BorderLayout.NORTH);
    getContentPane().add(tabs_, BorderLayout.CENTER);
    getContentPane().add(new StatusBar(taskQueue_), BorderLayout.SOUTH);
    // Selected again now that the tabs are in this frame, so the Sources menu follows.
    tabs_.setSelectedIndex(0);
    pack();
    setLocationRelativeTo(null);
  }

  public PanSourcesSubpanel getSubpanel(Subpanel s) {
    return subpanels_[s.ordinal()];
  }

  /** Shows the tab. */
  public void showSubpanel(Subpanel s) {
    tabs_.setSelectedComponent((Component) subpanels_[s.ordinal()]);
  }

  /** Returns the selected node of the visible tab, or null. */
  public TreeTableNode getSelectedNode() {
    return tabs_.getVisibleSubpanel().getSelectedNode();
  }

  public Action getAction(String name) {
    return actions_.get(name);
  }

  public void enableAction(String name, boolean enabled) {
    Action a = actions_.get(name);
    // Unknown names are ignored, so a tab may name an action this window lacks.
    if (a != null)
      a.setEnabled(enabled);
  }

  public void disableActions() {
    for (Action a : actions_.values())
      a.setEnabled(false);
  }

  /** Queues a task; the status bar shows it while it runs. */
  public void addTask(Task task) {
    taskQueue_.add(task);
  }

  @Override
  public void refresh() {
    // Laid out again too, so that the visible tab follows a changed info pane preference.
    tabs_.getVisibleSubpanel().remakeLayout();
    tabs_.getVisibleSubpanel().refreshActions();
  }

  /**
   * Closing the main window ends the program; on the Mac it only hides, as the menu bar stays.
   */
  @Override
  public void close() {
    if (PlatformUtilities.isMacintosh())
      setVisible(false);
    else
      System.exit(0);
  }

  private void toggleInfo() {
    PanPreferences prefs = PanPreferences.getSharedInstance();
    // The new value is saved before the layout is redone, so the tab reads it while laying itself
    // out.
    prefs.set("sources:info.visible", !prefs.getBoolean("sources:info.visible"));
    tabs_.getVisibleSubpanel().remakeLayout();
  }

  private static JButton makeToolbarButton(Action a) {
    JButton b = new JButton(a);
    // GissToolbarButtonUI replaces the look-and-feel's button UI, and the empty border gives 4
    // pixels of padding at the top and bottom and 10 at the sides.
    b.setUI((ButtonUI) GissToolbarButtonUI.createUI(b));
    b.setBorder(BorderFactory.createEmptyBorder(4, 10, 4, 10));
    return b;
  }

  /** An action named by its SOURCES text. */
  private static AbstractAction action(String key, Runnable r) {
    // The label is looked up when the action is built, so a missing key throws
    // MissingResourceException during construction.
    return new AbstractAction(SOURCES.getString(key)) {
      @Override
      public void actionPerformed(ActionEvent e) {
        r.run();
      }
    };
  }
}
