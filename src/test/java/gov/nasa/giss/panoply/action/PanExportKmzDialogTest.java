/*
 * Exports a lon-lat plot of tas as KMZ through the options dialog and the file chooser, then
 * parses the file back. Cancel must close the dialog and write nothing. For each fill option the
 * test checks the bounds, the image size, the colour of one data pixel and one fill-value pixel.
 * Settings go to a temporary folder once for the class, and plots are closed after each test.
 */
package gov.nasa.giss.panoply.action;

import static gov.nasa.giss.panoply.PanTestSupport.answerFileChooser;
import static gov.nasa.giss.panoply.PanTestSupport.button;
import static gov.nasa.giss.panoply.PanTestSupport.clickLater;
import static gov.nasa.giss.panoply.PanTestSupport.onEdt;
import static gov.nasa.giss.panoply.PanTestSupport.waitFor;
import static gov.nasa.giss.panoply.PanTestSupport.waitForDialog;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import gov.nasa.giss.data.nc.NcDataset;
import gov.nasa.giss.data.nc.NcTestFiles;
import gov.nasa.giss.data.nc.NcVariable;
import gov.nasa.giss.map.KmlData;
import gov.nasa.giss.panoply.PanTestSupport;
import gov.nasa.giss.panoply.plotui.PanPlotFrame;

import java.awt.Color;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.swing.JDialog;
import javax.swing.JMenuItem;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PanExportKmzDialogTest {

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @BeforeClass
  public static void settings() throws Exception {
    PanTestSupport.useTempSettings();
  }

  @After
  public void closePlots() throws Exception {
    PanTestSupport.closePlots();
  }

  /** Chooses File > Export KMZ…, sets the fill option and presses the button. */
  private static JDialog export(PanPlotFrame f, boolean transparent, String press) throws Exception {
    JMenuItem item = onEdt(() -> f.getPanMenuBar().getMenuByName("file-menu").getItemByName("export-kmz"));
    // Clicked later because the options dialog is modal.
    clickLater(item);
    JDialog d = waitForDialog("KMZ Export Options");
    onEdt(() -> {
      // Both the checkbox and the pressed button are found by their visible text.
      button(d, "Fill color should be transparent").setSelected(transparent);
      button(d, press).doClick();
      return null;
    });
    return d;
  }

  @Test
  public void exportsTheLonLatPlotAsKmzThatReadsBackAndCancelWritesNothing() throws Exception {
    NcVariable tas = new NcVariable(new NcDataset(NcTestFiles.regular(tmp.getRoot())), "tas");
    PanPlotFrame f = onEdt(() -> new PanPlotFrame(tas));
    onEdt(() -> {
      f.setVisible(true);
      return null;
    });

    export(f, true, "Cancel");
    onEdt(() -> {
      for (Window w : Window.getWindows())
        assertFalse(w instanceof JDialog && w.isShowing());
      return null;
    });
    // A filename filter counts only .kmz files in the temporary folder. It must find none.
    assertEquals(0, tmp.getRoot().listFiles((dir, name) -> name.endsWith(".kmz")).length);

    // tas(lon 45, lat 67.5) = 31: colour 20 of 24; the fill value at (lon 90, lat -22.5) has none
    int c31 = f.getPlot().getColorTable().getColorAt(20).getRGB();
    for (boolean transparent : new boolean[] {true, false}) {
      File kmz = new File(tmp.getRoot(), "tas-" + transparent + ".kmz");
      export(f, transparent, "Okay");
      // The chosen name has no extension, while the wait expects the .kmz file, so the export must
      // add the extension.
      answerFileChooser("Export KMZ", new File(tmp.getRoot(), "tas-" + transparent));
      waitFor("the KMZ file", kmz::exists);
      KmlData kml = new KmlData(kmz);
      kml.parse();
      // The bounds cover the whole globe: latitude ±90 and longitude ±180.
      assertArrayEquals(new double[] {90, 180, -90, -180}, kml.getBounds(), 0);
      BufferedImage img = kml.getGroundOverlay();
      // 720 × 360 pixels over 360° × 180° gives half-degree pixels.
      assertEquals(720, img.getWidth());
      assertEquals(360, img.getHeight());
      // With half-degree pixels, longitude 45 is at x (45 + 180) × 2 = 450, and latitude 67.5 is
      // at y (90 − 67.5) × 2 = 45. Pixel (451, 46) therefore lies inside that cell.
      assertEquals(c31, img.getRGB(451, 46));
      // The same reasoning puts longitude 90, latitude −22.5 at pixel (540, 225), so (541, 226) is
      // a fill pixel. It is fully transparent (0) or light grey, depending on the option.
      assertEquals(transparent ? 0 : Color.LIGHT_GRAY.getRGB(), img.getRGB(541, 226));
    }
  }
}
