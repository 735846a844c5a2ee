/*
 * Opens the regular and projected test files and checks which axes each variable's
 * NcCartesianVarType reports, whether it counts as geogridded, and that the scalar grid-mapping
 * variable crs is not plottable.
 */
package gov.nasa.giss.data.nc;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class NcVariableTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void classifiesAxes() throws Exception {
        NcDataset regular = new NcDataset(NcTestFiles.regular(tmp.getRoot()));
        // Both datasets are closed in the finally block whether or not an assertion fails.
        NcDataset projected = new NcDataset(NcTestFiles.projected(tmp.getRoot()));
        try {
            NcCartesianVarType tas = new NcVariable(regular, "tas").getVarType();
            for (NcAxisType t : new NcAxisType[] {NcAxisType.LON, NcAxisType.LAT, NcAxisType.VERT, NcAxisType.TIME}) {
                assertTrue(tas.hasAxis(t));
            }
            assertTrue(tas.isGeogridded());

            // a 1-D coordinate variable has no coordinate system of its own
            NcCartesianVarType lat = new NcVariable(regular, "lat").getVarType();
            assertFalse(lat.hasAxis(NcAxisType.LON));
            assertFalse(lat.isGeogridded());

            // projection x/y count as longitude and latitude
            NcCartesianVarType ice = new NcVariable(projected, "ice").getVarType();
            assertTrue(ice.isGeogridded());
            // ice has only y and x dimensions, so it has no time axis.
            assertFalse(ice.hasAxis(NcAxisType.TIME));
            assertFalse(new NcVariable(projected, "crs").isPlottable());
        } finally {
            regular.close();
            projected.close();
        }
    }
}
