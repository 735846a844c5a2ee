/*
 * Exercises the catalog panel end to end. A catalog written by NcTestFiles is opened from a file
 * URL, and its tree of collections, datasets and sub-catalog references is walked. Further
 * addCatalog calls for duplicate and missing URLs must be refused with exact messages. The catalog
 * is then removed again. The panel is built and changed on the Swing event thread, while
 * addCatalog is called directly from the test thread.
 */
package gov.nasa.giss.data.nc.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import gov.nasa.giss.data.nc.NcCatalog;
import gov.nasa.giss.data.nc.NcCatalogDataset;
import gov.nasa.giss.data.nc.NcDataset;
import gov.nasa.giss.data.nc.NcException;
import gov.nasa.giss.data.nc.NcTestFiles;

import java.io.File;
import java.net.URL;

import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class NcCatalogTreeTablePanelTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Fails the test if addCatalog returns normally. It passes only when an NcException carries
     * exactly the given message.
     */
    private static void assertRefused(NcCatalogTreeTablePanel panel, String url, String message) throws Exception {
        try {
            panel.addCatalog(new URL(url));
            fail("opened " + url);
        } catch (NcException exc) {
            assertEquals(message, exc.getMessage());
        }
    }

    @Test
    public void opensBrowsesAndRemovesCatalog() throws Exception {
        File dir = tmp.getRoot();
        NcTestFiles.catalog(dir);
        NcCatalogTreeTablePanel[] holder = new NcCatalogTreeTablePanel[1];
        // invokeAndWait builds the panel on the event thread. The one-element array carries the
        // result out, because a lambda cannot assign a local variable.
        SwingUtilities.invokeAndWait(() -> holder[0] = new NcCatalogTreeTablePanel());
        NcCatalogTreeTablePanel panel = holder[0];
        String dirUrl = dir.toURI().toString();   // ends with "/"

        // The URL names catalog.html, but the catalog reports the catalog.xml beside it as its
        // URI.
        NcCatalog cat = (NcCatalog) panel.addCatalog(new URL(dirUrl + "catalog.html"));
        assertEquals("Test Catalog", cat.getName());
        assertEquals(new File(dir, "catalog.xml").toURI(), cat.getURI());

        NcCatalogDataset collection = (NcCatalogDataset) cat.getChildren()[0];
        assertEquals("Test collection", collection.getName());
        assertTrue(collection.getAllowsChildren());
        // A collection node has children but no URI of its own.
        assertNull(collection.getURI());
        NcCatalogDataset regular = (NcCatalogDataset) collection.getChildren()[0];
        assertEquals("Regular lon-lat", regular.getName());
        assertEquals(new File(dir, "regular.nc").toURI(), regular.getURI());
        // The dataset URI must open as a real file, here with 5 children.
        NcDataset ds = new NcDataset(regular.getURI().toURL().toString());
        assertEquals(5, ds.getChildCount());
        ds.close();
        NcCatalogDataset ref = (NcCatalogDataset) cat.getChildren()[1];
        assertEquals("Sub catalog", ref.getName());
        assertTrue(ref.getAllowsChildren());

        // The folder URL, with or without its trailing slash, counts as the catalog already open.
        assertRefused(panel, dirUrl, "Catalog is already open.");
        assertRefused(panel, dirUrl.substring(0, dirUrl.length() - 1), "Catalog is already open.");
        // The messages tell a missing file apart from a folder that holds no catalog.
        assertRefused(panel, dirUrl + "none", "No file at that URL.");
        assertRefused(panel, dirUrl + "none/", "No catalog found.");
        // None of the refused calls added a catalog.
        assertEquals(1, panel.getCatalogCount());

        // Removal also runs on the event thread, and the count falls back to 0.
        SwingUtilities.invokeAndWait(() -> panel.removeCatalog(cat));
        assertEquals(0, panel.getCatalogCount());
    }
}
