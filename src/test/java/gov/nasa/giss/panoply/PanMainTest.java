/*
 * Starts the whole application through PanMain.main with one file path on a temporary settings
 * store. It waits for the shared sources window to show the opened dataset and checks the window's
 * tabs, menus and selected dataset on the event dispatch thread. It then polls until the status
 * bar goes idle. The shared frame is disposed after each test.
 */
package gov.nasa.giss.panoply;

import static gov.nasa.giss.panoply.PanTestSupport.datasetCount;
import static gov.nasa.giss.panoply.PanTestSupport.find;
import static gov.nasa.giss.panoply.PanTestSupport.onEdt;
import static gov.nasa.giss.panoply.PanTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import gov.nasa.giss.data.nc.NcDataset;
import gov.nasa.giss.data.nc.NcTestFiles;
import gov.nasa.giss.panoply.sources.PanSourcesFrame;
import gov.nasa.giss.ui.StatusBar;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.JTabbedPane;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PanMainTest {

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @After
  public void tearDown() throws Exception {
    PanTestSupport.disposeSourcesFrame();
  }

  @Test
  public void startsWithTheSourcesWindowAndOpensTheFilesNamedOnTheCommandLine() throws Exception {
    // Set before main, so the application reads and writes temporary settings.
    PanTestSupport.useTempSettings();
    String path = NcTestFiles.regular(tmp.getRoot());

    PanMain.main(new String[] { path });

    PanSourcesFrame sframe = onEdt(PanSourcesFrame::getSharedInstance);
    // Opening runs after main returns, so the test polls until the window is showing and holds
    // exactly one dataset.
    waitFor("the dataset", () -> sframe.isShowing() && datasetCount(sframe) == 1);
    onEdt(() -> {
      JTabbedPane tabs = find(sframe.getContentPane(), JTabbedPane.class);
      assertEquals(3, tabs.getTabCount());
      assertEquals("Datasets", tabs.getTitleAt(0));
      assertEquals("Catalogs", tabs.getTitleAt(1));
      assertEquals("Bookmarks", tabs.getTitleAt(2));
      for (String menu : new String[] { "file-menu", "edit-menu", "sources-menu", "bookmarks-menu", "help-menu" })
        assertNotNull(menu, sframe.getPanMenuBar().getMenuByName(menu));

      // The dataset opened from the command line is the selected node.
      NcDataset ncd = (NcDataset) sframe.getSelectedNode();
      assertEquals(path, ncd.getLocation());
      List<String> vars = new ArrayList<>();
      for (Object o : ncd.getChildren())
        vars.add(((gov.nasa.giss.data.nc.NcNode) o).getName());
      vars.sort(null);
      assertEquals(List.of("lat", "lev", "lon", "tas", "time"), vars);
      return null;
    });
    // idle once the opening task is done: no progress bar and an empty note
    waitFor("an idle status bar", () -> {
      StatusBar bar = find(sframe.getContentPane(), StatusBar.class);
      for (Component c : bar.getComponents())
        if (c instanceof JProgressBar || (c instanceof JLabel && !((JLabel) c).getText().isEmpty()))
          return false;
      return true;
    });
    // Once idle, the status bar must still hold its components rather than be emptied.
    assertFalse(onEdt(() -> find(sframe.getContentPane(), StatusBar.class).getComponentCount() == 0));
  }
}
