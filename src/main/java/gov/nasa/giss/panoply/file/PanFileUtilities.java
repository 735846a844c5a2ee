/*
 * Gathers the entry points that open sources: local files through a file chooser, remote datasets
 * and catalogs through a typed URL, and GRIB-1 parameter tables. Every dataset path ends in open,
 * which queues a task on the Sources window. beginTask opens the dataset and keeps any error.
 * finishTask then either adds the dataset to the Datasets tab and the history, or reports the
 * error. folder_ is shared by both file choosers, so each one starts where the last one left off.
 */
package gov.nasa.giss.panoply.file;

import gov.nasa.giss.data.nc.NcDataset;
import gov.nasa.giss.panoply.bookmarks.PanHistoryList;
import gov.nasa.giss.panoply.sources.PanCatalogsPanel;
import gov.nasa.giss.panoply.sources.PanDatasetsPanel;
import gov.nasa.giss.panoply.sources.PanSourcesFrame;
import gov.nasa.giss.panoply.ui.PanFrame;
import gov.nasa.giss.ui.GuiUtilities;
import gov.nasa.giss.util.task.Task;

import java.io.File;
import java.net.URI;
import java.net.URL;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ucar.nc2.grib.grib1.tables.Grib1ParamTableReader;
import ucar.nc2.grib.grib1.tables.Grib1ParamTables;

/**
 * Opens datasets (local files or remote URLs) into the Sources window's Datasets tab, and
 * catalogs into its Catalogs tab. Datasets are opened by a task of the Sources window, so the
 * window stays live and its status bar shows the work. Errors are shown to the user.
 */
public final class PanFileUtilities {

  private static final Logger LOGGER = LoggerFactory.getLogger(PanFileUtilities.class);

  private static final String DATASET_ERROR = "Could Not Open Dataset";
  private static final String CATALOG_ERROR = "Could Not Open Catalog";

  /** The folder the file chooser showed last. */
  private static File folder_;

  private PanFileUtilities() {}

  /**
   * Asks for a local file and opens it.
   */
  public static void openLocalDataset(PanFrame parent) {
    // While folder_ is still null, the chooser opens in its default directory.
    JFileChooser chooser = new JFileChooser(folder_);
    chooser.setDialogTitle("Open Dataset");
    if (chooser.showOpenDialog(parent) != JFileChooser.APPROVE_OPTION)
      return;
    // The folder is remembered only when a file is approved, so a cancelled dialog keeps the
    // earlier folder.
    folder_ = chooser.getCurrentDirectory();
    openLocalDataset(parent, chooser.getSelectedFile().toURI());
  }

  /**
   * Opens the local file of a file: URI.
   */
  public static void openLocalDataset(PanFrame parent, URI uri) {
    // new File(uri) accepts only an absolute, hierarchical file: URI and throws
    // IllegalArgumentException for any other.
    File f = new File(uri);
    // A missing path or a directory is refused here, before any task is queued.
    if (!f.isFile()) {
      GuiUtilities.showSlowMessage(parent, DATASET_ERROR, "There is no file " + f.getPath());
      return;
    }
    open(f.getPath());
  }

  /**
   * Opens a remote dataset, e.g. http: (a file on a web server, or OPeNDAP) or dods:.
   */
  public static void openDataset(URI uri) {
    open(uri.toString());
  }

  public static void openDataset(URL url) {
    open(url.toString());
  }

  /**
   * Asks for the URL of a remote dataset and opens it.
   */
  public static void openRemoteDataset(PanFrame parent) {
    String s = JOptionPane.showInputDialog(parent, "URL of the remote dataset:",
        "Open Remote Dataset", JOptionPane.QUESTION_MESSAGE);
    // Cancel gives null, and a blank entry is ignored. Surrounding spaces are trimmed off.
    if (s != null && !s.trim().isEmpty())
      open(s.trim());
  }

  /**
   * Asks for a GRIB-1 parameter table file and the center, subcenter and version (-1 = any) of
   * the GRIB-1 datasets it is for, and registers it with netCDF-Java's GRIB module: GRIB-1
   * datasets opened afterwards name their parameters from it.
   */
  public static void openGribTable(PanFrame parent) {
    JFileChooser chooser = new JFileChooser(folder_);
    chooser.setDialogTitle("Open GRIB-1 Table");
    if (chooser.showOpenDialog(parent) != JFileChooser.APPROVE_OPTION)
      return;
    folder_ = chooser.getCurrentDirectory();
    String path = chooser.getSelectedFile().getPath();
    // The GRIB module reads a registered table only when a dataset first needs it; read it now,
    // so that a file it cannot read is told at once and never registered.
    Object params;
    try {
      params = new Grib1ParamTableReader(path).getParameters();
    } catch (Exception exc) {
      // Any failure to read the table counts the same as a null result: no table.
      params = null;
    }
    if (params == null) {
      GuiUtilities.showSlowMessage(parent, "Could Not Open GRIB-1 Table",
          "There is no GRIB-1 table the GRIB module reads in " + path);
      return;
    }
    PanGribTableOptionsDialog dialog = new PanGribTableOptionsDialog(parent);
    dialog.setVisible(true);
    dialog.dispose();
    // The table is registered only if the dialog ends successfully.
    if (!dialog.isSuccessful())
      return;
    int[] ids = dialog.getResponses();
    // The responses are passed in the order center, subcenter, version.
    Grib1ParamTables.addParameterTable(ids[0], ids[1], ids[2], path);
  }

  /**
   * Asks for the URL of a THREDDS catalog and opens it.
   */
  public static void openRemoteCatalog(PanFrame parent) {
    String s = JOptionPane.showInputDialog(parent, "URL of the catalog:",
        "Open Remote Catalog", JOptionPane.QUESTION_MESSAGE);
    if (s == null || s.trim().isEmpty())
      return;
    try {
      // A malformed URL is caught below and shown to the user rather than thrown.
      openRemoteCatalog(parent, new URI(s.trim()));
    } catch (Exception exc) {
      GuiUtilities.showSlowMessage(parent, CATALOG_ERROR, exc.toString());
    }
  }

  /**
   * Reads the catalog into the Catalogs tab and shows that tab.
   */
  public static void openRemoteCatalog(PanFrame parent, URI uri) {
    PanSourcesFrame sframe = PanSourcesFrame.getSharedInstance();
    try {
      ((PanCatalogsPanel) sframe.getSubpanel(PanSourcesFrame.Subpanel.CATALOGS)).addCatalog(uri.toURL());
      // The tab is shown only after the catalog was added.
      sframe.showSubpanel(PanSourcesFrame.Subpanel.CATALOGS);
    } catch (Exception exc) {
      LOGGER.warn("Catalog {} not opened: {}", uri, exc.toString());
      GuiUtilities.showSlowMessage(parent, CATALOG_ERROR, exc.toString());
    }
  }

  /**
   * Queues the opening of a dataset on the Sources window; when it is open, it is added to the
   * Datasets tab, and that tab is shown.
   */
  private static void open(final String location) {
    final PanSourcesFrame sframe = PanSourcesFrame.getSharedInstance();
    sframe.addTask(new Task("Opening " + location) {
      // These fields carry the result from beginTask to finishTask.
      private NcDataset ncd_;
      private Exception error_;

      @Override
      public Object beginTask() {
        try {
          // A failure is kept rather than thrown, so that finishTask can report it. beginTask then
          // returns null.
          ncd_ = new NcDataset(location);
        } catch (Exception exc) {
          error_ = exc;
        }
        return ncd_;
      }

      @Override
      public void finishTask() {
        try {
          // Rethrowing the stored error sends it to the same catch that reports failures of the
          // later steps.
          if (error_ != null)
            throw error_;
          ((PanDatasetsPanel) sframe.getSubpanel(PanSourcesFrame.Subpanel.DATASETS)).addDataset(ncd_);
          // Only a dataset that opened and was added gets recorded in the history.
          PanHistoryList.getSharedInstance().addBookmark(ncd_);
          sframe.showSubpanel(PanSourcesFrame.Subpanel.DATASETS);
        } catch (Exception exc) {
          LOGGER.warn("Dataset {} not opened: {}", location, exc.toString());
          GuiUtilities.showSlowMessage(sframe, DATASET_ERROR, exc.toString());
        }
      }
    });
  }
}
