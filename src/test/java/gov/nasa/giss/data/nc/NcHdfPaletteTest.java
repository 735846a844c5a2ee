/*
 * Reads the HDF-style palette file into a colour table and paints it with ColorTableBinPanel, then
 * drives the panel inside a dialog with an empty table and a 40-colour one.
 */
package gov.nasa.giss.data.nc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import gov.nasa.giss.graphics.colortable.SimpleColorTable;
import gov.nasa.giss.graphics.colortable.ui.ColorTableBinPanel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class NcHdfPaletteTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void readsPaletteAndShowsItsBins() throws Exception {
        NcDataset ds = new NcDataset(NcTestFiles.palette(tmp.getRoot()));
        try {
            // The palette variable is expected as the dataset's first child.
            NcHdfPalette pal = (NcHdfPalette) ds.getChildren()[0];
            SimpleColorTable ct = pal.getColorTable();
            assertEquals(4, ct.getColorCount());
            assertEquals(Color.RED, ct.getColorAt(0));
            // The grey bytes were written as (byte) 128, so 128 here means they are read back as
            // unsigned.
            assertEquals(new Color(128, 128, 128), ct.getColorAt(3));
            // The name joins the file name and variable with '+', while the URL ends with the file
            // path, '#' and the variable.
            assertEquals("palette.nc+pal", ct.getName());
            assertEquals("HDF", ct.getType());
            assertTrue(ct.getURL().toString().endsWith("palette.nc#pal"));

            BufferedImage img = new BufferedImage(600, 200, BufferedImage.TYPE_INT_RGB);
            // The panel is built and painted on the event thread; invokeAndWait blocks until the
            // image holds the painting, so the scan below sees it.
            SwingUtilities.invokeAndWait(() -> {
                ColorTableBinPanel panel = new ColorTableBinPanel(ct);
                Dimension d = panel.getPreferredSize();
                panel.setSize(d);
                Graphics2D g = img.createGraphics();
                panel.paint(g);
                g.dispose();
            });
            Set<Integer> seen = new HashSet<>();
            for (int x = 0; x < img.getWidth(); ++x) {
                // The mask drops the alpha byte so colours are compared on RGB alone.
                for (int y = 0; y < img.getHeight(); ++y) seen.add(img.getRGB(x, y) & 0xFFFFFF);
            }
            // Each of the four table colours must appear in at least one pixel.
            for (int i = 0; i < 4; ++i) assertTrue(seen.contains(ct.getColorAt(i).getRGB() & 0xFFFFFF));
        } finally {
            ds.close();
        }
    }

    /** An empty table paints its label; a new table resizes the dialog holding the panel. */
    @Test
    public void binPanelShowsAnEmptyTableAndRepacksItsDialog() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            JDialog dlg = new JDialog();
            ColorTableBinPanel panel = new ColorTableBinPanel(new SimpleColorTable());
            dlg.add(panel);
            dlg.pack();
            Graphics2D g = new BufferedImage(600, 200, BufferedImage.TYPE_INT_RGB).createGraphics();
            panel.paint(g);
            g.dispose();
            // Height after pack() with the empty table, taken before the table is swapped.
            int h = dlg.getHeight();
            SimpleColorTable ct = new SimpleColorTable();
            ct.setColorCount(40);
            panel.setColorTable(ct);
            // The check runs straight after setColorTable, so the dialog must already be resized
            // when that call returns.
            assertTrue(dlg.getHeight() > h);
            dlg.dispose();
        });
    }
}
