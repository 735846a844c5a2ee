/*
 * Gives longitude-latitude gridders their pixel size and bounds spanning longitude -180 to 180 and
 * latitude 90 down to -90.
 */
package gov.nasa.giss.data.nc.gridder;

/**
 * A gridder whose output grid is longitude (x) by latitude (y); by default the whole globe.
 */
public abstract class NcAbstractLonLatGridder extends NcAbstractGridder {

    public NcAbstractLonLatGridder(int w, int h) {
        setSize(w, h);
        setBounds(-180.0, 90.0, 180.0, -90.0);
    }
}
