package gov.nasa.giss.panoply;

import static org.junit.Assert.fail;

import gov.nasa.giss.panoply.sources.PanDatasetsPanel;
import gov.nasa.giss.panoply.sources.PanSourcesFrame;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.function.BooleanSupplier;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Helpers of the window tests: the settings folder, the event thread, waiting, dialogs.
 */
public final class PanTestSupport {

  private PanTestSupport() {}

  /** Points the settings at a temporary folder, before the first use of a settings class. */
  public static void useTempSettings() throws Exception {
    if (System.getProperty("giss.settings.dir") == null)
      System.setProperty("giss.settings.dir",
          Files.createTempDirectory("giss-settings").toString());
  }

  public static <T> T onEdt(Callable<T> c) throws Exception {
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
    long end = System.currentTimeMillis() + 20000;
    while (!onEdt(condition::getAsBoolean)) {
      if (System.currentTimeMillis() > end)
        fail("Timed out waiting for " + what);
      Thread.sleep(50);
    }
  }

  /** Clicks the item later, so that a modal dialog it opens does not block the test. */
  public static void clickLater(JMenuItem item) {
    SwingUtilities.invokeLater(item::doClick);
  }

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

  /** Answers the file chooser dialog of that title with the file, as if chosen and approved. */
  public static void answerFileChooser(String title, File file) throws Exception {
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
      pane.setInputValue(text);
      pane.setValue(JOptionPane.OK_OPTION);
      return null;
    });
  }

  /** Returns the message of the error dialog of that title, and closes it. */
  public static String closeMessageDialog(String title) throws Exception {
    JDialog d = waitForDialog(title);
    return onEdt(() -> {
      String msg = String.valueOf(find(d, JOptionPane.class).getMessage());
      d.dispose();
      return msg;
    });
  }

  public static <T extends Component> T find(Container root, Class<T> type) {
    for (Component c : root.getComponents()) {
      if (type.isInstance(c))
        return type.cast(c);
      if (c instanceof Container) {
        T t = find((Container) c, type);
        if (t != null)
          return t;
      }
    }
    return null;
  }

  /** The Sources window, shown, with no datasets or catalogs open. */
  public static PanSourcesFrame showEmptySourcesFrame() throws Exception {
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
    return ((PanDatasetsPanel) sframe.getSubpanel(PanSourcesFrame.Subpanel.DATASETS)).getDatasetCount();
  }
}
