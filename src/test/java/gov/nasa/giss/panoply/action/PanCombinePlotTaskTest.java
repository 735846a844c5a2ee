/*
 * Drives the Combine Plot action of the Sources window with two datasets on different grids, and
 * checks the plot it changes. The test opens two plots of tas and a second dataset, and selects
 * that dataset's sst variable. It then answers the Combine Plot dialog first with Cancel and then
 * with Combine, each time targeting the first plot. Afterwards it checks the difference read-out,
 * that the other plot is untouched, the added array tab, and the time stepping. Plots and the
 * Sources window are closed after each test.
 */
package gov.nasa.giss.panoply.action;

import static gov.nasa.giss.panoply.PanTestSupport.button;
import static gov.nasa.giss.panoply.PanTestSupport.find;
import static gov.nasa.giss.panoply.PanTestSupport.onEdt;
import static gov.nasa.giss.panoply.PanTestSupport.readoutAt;
import static gov.nasa.giss.panoply.PanTestSupport.waitFor;
import static gov.nasa.giss.panoply.PanTestSupport.waitForDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import gov.nasa.giss.data.nc.NcDataset;
import gov.nasa.giss.data.nc.NcTestFiles;
import gov.nasa.giss.data.nc.NcVariable;
import gov.nasa.giss.panoply.PanTestSupport;
import gov.nasa.giss.panoply.plotui.PanPlotFrame;
import gov.nasa.giss.panoply.sources.PanDatasetsPanel;
import gov.nasa.giss.panoply.sources.PanSourcesFrame;
import gov.nasa.giss.ui.treetable.TreeTable;
import gov.nasa.giss.ui.treetable.TreeTableNode;

import java.util.Arrays;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTable;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PanCombinePlotTaskTest {

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @After
  public void tearDown() throws Exception {
    PanTestSupport.closePlots();
    PanTestSupport.disposeSourcesFrame();
  }

  /** Chooses Combine Plot for the selected variable and answers the dialog with the button. */
  private static void combine(PanSourcesFrame sframe, String target, String button) throws Exception {
    onEdt(() -> {
      // The action is invoked later, from inside the event thread, so the modal dialog it opens
      // cannot block onEdt. waitForDialog then finds the dialog from the test thread.
      javax.swing.SwingUtilities.invokeLater(() -> sframe.getAction("combine-plot").actionPerformed(null));
      return null;
    });
    JDialog d = waitForDialog("Combine Plot");
    onEdt(() -> {
      // the menu is wide enough for the titles it lists
      assertTrue(find(d, JComboBox.class).getWidth() >= find(d, JComboBox.class).getPreferredSize().width);
      // On a non-editable JComboBox, an item that is not in the list leaves the selection
      // unchanged. The target title must therefore match a listed plot exactly.
      find(d, JComboBox.class).setSelectedItem(target);
      button(d, button).doClick();
      return null;
    });
  }

  @Test
  public void combinesAVariableOnAnotherGridIntoAPlotAsTheDifferenceAndCancelDoesNothing() throws Exception {
    String regular = NcTestFiles.regular(tmp.getRoot());
    String reduced2 = NcTestFiles.reduced2(tmp.getRoot());
    PanSourcesFrame sframe = PanTestSupport.showEmptySourcesFrame();
    PanCombinePlotAction action = (PanCombinePlotAction) sframe.getAction("combine-plot");
    PanDatasetsPanel panel = (PanDatasetsPanel) sframe.getSubpanel(PanSourcesFrame.Subpanel.DATASETS);
    // Holds the sst node found on the event thread, so the polling lambda below can use it.
    TreeTableNode[] sst = new TreeTableNode[1];
    PanPlotFrame tas = onEdt(() -> {
      NcDataset ncd = panel.addDataset(new NcDataset(regular));
      PanPlotFrame f = new PanPlotFrame(new NcVariable(ncd, "tas"));
      // A second plot of the same variable gives the dialog a second target. It also lets the test
      // check later that only the chosen plot changes.
      new PanPlotFrame(new NcVariable(ncd, "tas")).setTitle("other plot");
      NcDataset ncd2 = panel.addDataset(new NcDataset(reduced2));
      // get throws if the second dataset has no child named sst.
      sst[0] = Arrays.stream(ncd2.getChildren()).filter(n -> n.getName().equals("sst")).findFirst().get();
      return f;
    });
    // selected once the added datasets have been selected (later, on the event thread)
    waitFor("sst selected", () -> {
      // The selection is set again on every poll, because selecting the added datasets later on
      // the event thread can replace an earlier choice.
      find(panel, TreeTable.class).setSelectedNode(sst[0]);
      return sframe.getSelectedNode() == sst[0] && action.isEnabled();
    });

    combine(sframe, "tas in regular.nc", "Cancel");
    onEdt(() -> {
      assertFalse(action.isBusy());
      // After Cancel, the first plot has no second array and still shows only its two tabs.
      assertNull(tas.getPlot().getData().getArray(1));
      assertEquals(2, find(tas.getContentPane(), JTabbedPane.class).getTabCount());
      return null;
    });

    combine(sframe, "tas in regular.nc", "Combine");
    // The combine runs in the background, so the test waits until the action is no longer busy and
    // the second array has arrived.
    waitFor("the combined plot", () -> !action.isBusy() && tas.getPlot().getData().getArray(1) != null);
    onEdt(() -> {
      // tas(lon 10, lat 20) = 20 minus sst there = 3; where sst has no cell there is no value
      assertTrue(readoutAt(tas, 10, 20), readoutAt(tas, 10, 20).endsWith("Value: 17.00 K"));
      assertTrue(readoutAt(tas, 100, -45).endsWith("Value: none"));
      // the other plot is left alone
      assertNull(PanPlotFrame.getListOfFrames().get(1).getPlot().getData().getArray(1));
      // the array 2 tab shows sst on its grid: rows lat2d index 0..3, sst 3 at (x 1, y 2)
      JTabbedPane tabs = find(tas.getContentPane(), JTabbedPane.class);
      // A third tab now shows the second array.
      assertEquals(3, tabs.getTabCount());
      assertTrue(tas.getPanMenuBar().getMenuByName("view-menu").getItemByName("show-array-2").isEnabled());
      JTable t2 = (JTable) ((JScrollPane) tabs.getComponentAt(2)).getViewport().getView();
      // Row 2 and column 2 pick the cell the comment above gives as sst 3 at x 1, y 2.
      assertEquals(3.0, t2.getValueAt(2, 2));
      // stepping the time of tas: sst, with one time, stays at its first
      find(tas.getContentPane(), JSpinner.class).setValue(2);
      // With sst fixed at 3, a read-out of 117 means tas is 120 at that point at time index 2.
      assertTrue(readoutAt(tas, 10, 20).endsWith("Value: 117.0 K"));
      return null;
    });
  }
}
