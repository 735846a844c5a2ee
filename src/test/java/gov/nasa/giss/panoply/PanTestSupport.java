/*
 * Shared helpers for Swing window tests: they point the settings at a temporary folder, run code
 * on the event thread and hand back its result or exception, poll conditions until a timeout, find
 * and answer dialogs, and search component trees. Almost everything goes through onEdt, and
 * waitFor polls by calling onEdt again and again, so the test thread never reads Swing state
 * directly. A modal dialog is answered in three steps: clickLater, then waitForDialog, then an
 * answer on the event thread. A synchronous click would block the caller until the dialog closed.
 * The Sources window helpers empty the shared frame's dataset and catalog subpanels, so each test
 * starts with nothing open.
 */
package gov.nasa.giss.panoply;

import static org.junit.Assert.fail;

import gov.nasa.giss.panoply.plot.PanLonLatPlot;
import gov.nasa.giss.panoply.plotui.PanPlotFrame;
import gov.nasa.giss.panoply.sources.PanDatasetsPanel;
import gov.nasa.giss.panoply.sources.PanSourcesFrame;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Window;
import java.awt.geom.Point2D;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Helpers of the window tests: the settings folder, the event thread, waiting, dialogs, plot
 * read-outs.
 */
public final class PanTestSupport {

  private PanTestSupport() {}

  /** Points the settings at a temporary folder, before the first use of a settings class. */
  public static void useTempSettings() throws Exception {
    // The property is set only when it is absent. The first call in a JVM therefore picks the
    // folder, later calls keep it, and a folder given from outside is never replaced.
    if (System.getProperty("giss.settings.dir") == null)
      System.setProperty("giss.settings.dir",
          Files.createTempDirectory("giss-settings").toString());
  }

  /**
   * Runs the callable on the event thread and blocks until it finishes. Its result is returned,
   * and any Exception it throws is rethrown here on the calling thread. This must not be called
   * from the event thread itself, because invokeAndWait refuses to run there.
   */
  public static <T> T onEdt(Callable<T> c) throws Exception {
    // One-element arrays carry the value and the exception out of the lambda, which can capture
    // only effectively final locals.
    Object[] result = new Object[1];
    Exception[] error = new Exception[1];
    SwingUtilities.invokeAndWait(() -> {
      try {
        result[0] = c.call();
      } catch (Exception exc) {
        error[0] = exc;
      }
    });
    if (error[0] != null)
      throw error[0];
    @SuppressWarnings("unchecked")
    T t = (T) result[0];
    return t;
  }

  /** Waits up to 20 s for the condition, tested on the event thread. */
  public static void waitFor(String what, BooleanSupplier condition) throws Exception {
    // The deadline is checked only after a failed test, so the condition always gets at least one
    // try. After 20000 ms, fail throws an AssertionError and ends the loop.
    long end = System.currentTimeMillis() + 20000;
    while (!onEdt(condition::getAsBoolean)) {
      if (System.currentTimeMillis() > end)
        fail("Timed out waiting for " + what);
      // The sleep runs on the test thread, so the event thread stays free to do the work being
      // waited for.
      Thread.sleep(50);
    }
  }

  /** Clicks the item later, so that a modal dialog it opens does not block the test. */
  public static void clickLater(JMenuItem item) {
    SwingUtilities.invokeLater(item::doClick);
  }

  /**
   * Scans all windows on each poll for a showing JDialog with exactly this title. If several
   * match, the last one in Window.getWindows order is kept. The test fails when the waitFor
   * timeout passes.
   */
  public static JDialog waitForDialog(String title) throws Exception {
    JDialog[] found = new JDialog[1];
    waitFor("dialog " + title, () -> {
      for (Window w : Window.getWindows())
        if (w instanceof JDialog && w.isShowing() && title.equals(((JDialog) w).getTitle()))
          found[0] = (JDialog) w;
      return found[0] != null;
    });
    return found[0];
  }

  /** Closes every plot window. */
  public static void closePlots() throws Exception {
    onEdt(() -> {
      for (PanPlotFrame f : PanPlotFrame.getListOfFrames())
        f.close();
      return null;
    });
  }

  /** Answers the file chooser dialog of that title with the file, as if chosen and approved. */
  public static void answerFileChooser(String title, File file) throws Exception {
    // Setting the selected file and then approving it has the same effect as the user choosing the
    // file and pressing the approve button.
    JFileChooser chooser = find(waitForDialog(title), JFileChooser.class);
    onEdt(() -> {
      chooser.setSelectedFile(file);
      chooser.approveSelection();
      return null;
    });
  }

  /** Answers the input dialog of that title with the text, as if typed and OK pressed. */
  public static void answerInputDialog(String title, String text) throws Exception {
    JDialog d = waitForDialog(title);
    onEdt(() -> {
      JOptionPane pane = find(d, JOptionPane.class);
      // The input value is set first, because setting the value is what closes the option pane's
      // dialog, as pressing OK would.
      pane.setInputValue(text);
      pane.setValue(JOptionPane.OK_OPTION);
      return null;
    });
  }

  /** Returns the message of the error dialog of that title, and closes it. */
  public static String closeMessageDialog(String title) throws Exception {
    JDialog d = waitForDialog(title);
    return onEdt(() -> {
      // String.valueOf turns a null message or a non-string message into text instead of failing.
      String msg = String.valueOf(find(d, JOptionPane.class).getMessage());
      d.dispose();
      return msg;
    });
  }

  /** Every component of the type inside root, each before its own content. */
  public static <T extends Component> List<T> all(Container root, Class<T> type) {
    // Depth-first and pre-order: a matching panel is listed before the matching buttons inside it.
    // Every JComponent is a Container, so Swing components are searched inside as well.
    List<T> list = new ArrayList<>();
    for (Component c : root.getComponents()) {
      if (type.isInstance(c))
        list.add(type.cast(c));
      if (c instanceof Container)
        list.addAll(all((Container) c, type));
    }
    return list;
  }

  public static <T extends Component> T find(Container root, Class<T> type) {
    List<T> list = all(root, type);
    // Returns null when nothing matches, so a wrong type shows up as a NullPointerException where
    // the result is first used.
    return list.isEmpty() ? null : list.get(0);
  }

  /** The first button with the text inside root. */
  public static AbstractButton button(Container root, String text) {
    // The argument is compared with text.equals, so a button with null text never matches, and a
    // null argument throws.
    for (AbstractButton b : all(root, AbstractButton.class))
      if (text.equals(b.getText()))
        return b;
    return null;
  }

  /** Top left corner of a lon-lat plot's map in the plot. */
  public static final Point MAP_ORIGIN = new Point(20, 56);

  /** The read-out of a lon-lat plot at the point of the map showing lon, lat. */
  public static String readoutAt(PanPlotFrame f, double lon, double lat) {
    // The projection turns the geographic point into map pixels, and MAP_ORIGIN shifts them into
    // plot coordinates. The int cast truncates toward zero: map pixel (451.7, 46.2) becomes plot
    // point (471, 102). A plot that is not a PanLonLatPlot fails the cast.
    Point2D.Double p = ((PanLonLatPlot) f.getPlot()).getProjection().transformLL2XY(lon, lat);
    return f.getPlot().getReadout(MAP_ORIGIN.x + (int) p.x, MAP_ORIGIN.y + (int) p.y);
  }

  /** The Sources window, shown, with no datasets or catalogs open. */
  public static PanSourcesFrame showEmptySourcesFrame() throws Exception {
    // The settings folder is set before the shared frame is first fetched, because that fetch may
    // be the first use of a settings class.
    useTempSettings();
    return onEdt(() -> {
      PanSourcesFrame sframe = PanSourcesFrame.getSharedInstance();
      clear(sframe);
      sframe.setVisible(true);
      return sframe;
    });
  }

  /** Closes what the test opened and hides the Sources window. */
  public static void disposeSourcesFrame() throws Exception {
    onEdt(() -> {
      PanSourcesFrame sframe = PanSourcesFrame.getSharedInstance();
      clear(sframe);
      // Goes back to the datasets tab, so a later test that reuses the shared frame starts there.
      sframe.showSubpanel(PanSourcesFrame.Subpanel.DATASETS);
      sframe.dispose();
      return null;
    });
  }

  private static void clear(PanSourcesFrame sframe) {
    sframe.getSubpanel(PanSourcesFrame.Subpanel.DATASETS).clear();
    sframe.getSubpanel(PanSourcesFrame.Subpanel.CATALOGS).clear();
  }

  public static int datasetCount(PanSourcesFrame sframe) {
    // The cast assumes the datasets subpanel is a PanDatasetsPanel.
    return ((PanDatasetsPanel) sframe.getSubpanel(PanSourcesFrame.Subpanel.DATASETS)).getDatasetCount();
  }
}
