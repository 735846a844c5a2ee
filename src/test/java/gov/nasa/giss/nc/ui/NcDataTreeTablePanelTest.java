/*
 * Tests the tree table panel of open datasets with generated NetCDF files. Panel calls that touch
 * Swing go through edt(), which runs them on the event dispatch thread and returns their result.
 * Each test creates its panel in setUp, and tearDown closes every dataset the panel still holds
 * and resets the sorting. Covered are adding a dataset twice, removal, filtering and sorting
 * variables, searching nodes and the detail text of nodes.
 */
package gov.nasa.giss.nc.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import gov.nasa.giss.data.nc.NcDataset;
import gov.nasa.giss.data.nc.NcNode;
import gov.nasa.giss.data.nc.NcTestFiles;
import gov.nasa.giss.data.nc.NcVarClass;
import gov.nasa.giss.ui.event.TreeTableEvent;
import gov.nasa.giss.ui.event.TreeTableListener;
import gov.nasa.giss.ui.treetable.TreeTableNode;

import java.util.Arrays;
import java.util.concurrent.Callable;

import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class NcDataTreeTablePanelTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private NcDataTreeTablePanel panel_;
    private String regular_;

    @SuppressWarnings("unchecked")
    private static <T> T edt(Callable<T> c) throws Exception {
        Object[] result = new Object[1];
        Exception[] failure = new Exception[1];
        SwingUtilities.invokeAndWait(() -> {
            try {
                result[0] = c.call();
            } catch (Exception exc) {
                failure[0] = exc;
            }
        });
        if (failure[0] != null) throw failure[0];
        return (T) result[0];
    }

    @Before
    public void setUp() throws Exception {
        regular_ = NcTestFiles.regular(tmp.getRoot());
        panel_ = edt(NcDataTreeTablePanel::new);
    }

    @After
    public void tearDown() throws Exception {
        for (Object ds : panel_.getDatasets()) ((NcDataset) ds).close();
        // filtersAndSortsVariables sets Alphabetical sorting, and this puts it back to natural.
        panel_.setSorting("natural");
    }

    private static String[] names(TreeTableNode node) {
        return Arrays.stream(node.getChildren()).map(TreeTableNode::getName).toArray(String[]::new);
    }

    @Test
    public void opensDatasetOnceAndListsItsVariables() throws Exception {
        TreeTableNode[] added = new TreeTableNode[1];
        panel_.addTreeTableListener(new TreeTableListener() {
            public void itemAdded(TreeTableEvent e) { added[0] = e.getNode(); }
            public void itemRemoved(TreeTableEvent e) {}
            public void removalRequested(TreeTableEvent e) {}
            public void selectionMade(TreeTableEvent e) {}
        });
        NcDataset ds = new NcDataset(regular_);
        assertSame(ds, edt(() -> panel_.addDataset(ds)));
        NcDataset second = new NcDataset(regular_);
        // A second dataset for the same path yields the one already held, and the panel count
        // stays 1.
        assertSame(ds, edt(() -> panel_.addDataset(second)));
        // An empty task queued behind the adds, so the listener call has run before added[0] is
        // read.
        edt(() -> null);
        assertSame(ds, added[0]);       // listeners hear of the dataset the tree holds

        assertEquals(1, panel_.getDatasetCount());
        String[] vars = names(ds);
        Arrays.sort(vars);
        assertArrayEquals(new String[] {"lat", "lev", "lon", "tas", "time"}, vars);
        // One row for the dataset plus one per variable.
        assertEquals(6, (int) edt(() -> panel_.getTreeTable().getRowCount()));
        assertSame(ds, edt(() -> panel_.getTreeTable().getSelectedNode()));
    }

    @Test
    public void removesOneAndAll() throws Exception {
        NcDataset ds = new NcDataset(regular_);
        NcDataset pal = new NcDataset(NcTestFiles.palette(tmp.getRoot()));
        edt(() -> panel_.addDataset(ds));
        edt(() -> panel_.addDataset(pal));
        assertEquals(2, panel_.getDatasetCount());

        edt(() -> { panel_.removeDataset(ds); return null; });
        assertArrayEquals(new Object[] {pal}, panel_.getDatasets());
        ds.close();

        edt(() -> { panel_.removeAll(); return null; });
        assertEquals(0, panel_.getDatasetCount());
        assertEquals(0, (int) edt(() -> panel_.getTreeTable().getRowCount()));
        pal.close();
    }

    @Test
    public void filtersAndSortsVariables() throws Exception {
        NcDataset ds = new NcDataset(regular_);
        edt(() -> panel_.addDataset(ds));

        edt(() -> { panel_.setVisibleVarClass(NcVarClass.GEOGRIDDED); return null; });
        assertArrayEquals(new String[] {"tas"}, names(ds));
        // The dataset row and its one gridded variable.
        assertEquals(2, (int) edt(() -> panel_.getTreeTable().getRowCount()));

        edt(() -> { panel_.setVisibleVarClass(NcVarClass.ALL); return null; });
        panel_.setSorting("Alphabetical");
        assertArrayEquals(new String[] {"lat", "lev", "lon", "tas", "time"}, names(ds));
    }

    @Test
    public void searchesNameAndLongName() throws Exception {
        NcDataset ds = new NcDataset(regular_);
        edt(() -> panel_.addDataset(ds));
        TreeTableNode tas = ds.getChildren()[Arrays.asList(names(ds)).indexOf("tas")];
        TreeTableNode time = ds.getChildren()[Arrays.asList(names(ds)).indexOf("time")];
        // "AIR" is not in the name "tas", so this match comes from another attribute of the node.
        assertTrue(panel_.nodeMatches(tas, "AIR"));
        assertTrue(panel_.nodeMatches(tas, "tas"));
        assertFalse(panel_.nodeMatches(time, "air"));
        assertTrue(panel_.nodeMatches(ds, "test grid"));
    }

    @Test
    public void showsNodeDetails() throws Exception {
        NcDataset ds = new NcDataset(regular_);
        NcNode tas = (NcNode) ds.getChildren()[Arrays.asList(names(ds)).indexOf("tas")];
        assertTrue(ds.getDetail(false).startsWith("netcdf " + regular_));
        // Attributes of that name appear only when getDetail is passed true.
        assertFalse(ds.getDetail(false).contains("_CoordinateAxisType"));
        assertTrue(ds.getDetail(true).contains("_CoordinateAxisType"));
        assertTrue(tas.getDetail(true).contains("float tas(time=2, lev=3, lat=4, lon=8)"));

        NcDataset pal = new NcDataset(NcTestFiles.palette(tmp.getRoot()));
        NcNode palNode = (NcNode) pal.getChildren()[0];
        assertEquals("text/html", palNode.getDetailType());
        assertTrue(palNode.getDetail(true).contains("<h3>Palette \"pal\"</h3>"));
        pal.close();
        ds.close();
    }
}
