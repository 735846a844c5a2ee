/*
 * Writes the regular test grid, opens it, and checks the CDL text printed for the whole dataset
 * into one temporary file and for tas alone into another.
 */
package gov.nasa.giss.data.nc;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class NcDatasetTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static String read(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void writesDatasetAndVariableCdl() throws Exception {
        String path = NcTestFiles.regular(tmp.getRoot());
        NcDataset ds = new NcDataset(path);
        try {
            File f = tmp.newFile("ds.cdl");
            ds.printCdl(f);
            String cdl = read(f);
            // The header names the dataset by the same path the file was opened with.
            assertTrue(cdl.startsWith("netcdf " + path + " {"));
            assertTrue(cdl.contains("float tas(time=2, lev=3, lat=4, lon=8);"));
            assertTrue(cdl.contains(":units = \"K\";"));
            // No attribute name containing _Coordinate may appear in the output.
            assertFalse(cdl.contains("_Coordinate"));

            File fv = tmp.newFile("tas.cdl");
            new NcVariable(ds, "tas").printCdl(fv);
            cdl = read(fv);
            assertTrue(cdl.startsWith("float tas(time=2, lev=3, lat=4, lon=8);"));
            // By 100*t + 1000*l + 10*j + i these are time 0, level 1, latitude 3 and longitudes 0
            // to 2.
            assertTrue(cdl.contains("{1030.0, 1031.0, 1032.0"));
        } finally {
            // Closing in finally releases the file even when an assertion fails.
            ds.close();
        }
    }
}
