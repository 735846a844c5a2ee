/*
 * Treats a 2-D slice on projected x/y axes as longitude-latitude data. The constructor takes the
 * projection of the variable's first coordinate system and the factor from km to the x-axis units.
 * getBounds gives the x/y extent, and transformLL2XY maps a longitude-latitude point into that
 * space. It always returns NcLonLatProjectedGridder.
 */
package gov.nasa.giss.data.nc.array;

import gov.nasa.giss.data.nc.NcAxis;
import gov.nasa.giss.data.nc.NcVariable;
import gov.nasa.giss.data.nc.gridder.NcAbstractGridder;
import gov.nasa.giss.data.nc.gridder.NcLonLatProjectedGridder;

import java.awt.geom.Point2D;

import ucar.nc2.units.SimpleUnit;
import ucar.unidata.geoloc.ProjectionImpl;
import ucar.unidata.geoloc.ProjectionPoint;

/**
 * A 2-D slice on projection x/y axes (a grid_mapping), gridded onto longitude-latitude through the
 * projection of the variable's coordinate system.
 */
public class NcArrayLonLatProjected extends NcArray2D {

    private final ProjectionImpl projection_;
    /** Axis units per km, the projection's unit. */
    private double perKm_ = 1;

    public NcArrayLonLatProjected(NcVariable ncvar, int xDim, int yDim) {
        super(ncvar, xDim, yDim);
        // Needs the variable to have at least one coordinate system.
        projection_ = njvarDS_.getCoordinateSystems().get(0).getProjection();
        try {
            // getXAxis works here because NcArray2D's constructor has already set xDim_. Example:
            // x units of m give 1000; if the conversion throws, perKm_ stays 1.
            perKm_ = SimpleUnit.getConversionFactor("km", getXAxis().getUnits());
        } catch (Exception exc) {
            // no usable units: taken as km
        }
    }

    /**
     * Returns the outer edges of the x/y axes as {left, top, right, bottom}, top being the
     * larger y.
     */
    public double[] getBounds() {
        double[] xe = edges(getXAxis());
        double[] ye = edges(getYAxis());
        return new double[] {xe[0], ye[1], xe[1], ye[0]};
    }

    private static double[] edges(NcAxis axis) {
        double[][] b = axis.getBounds();
        double e1 = b[0][0];
        // Uses the first cell's leading edge and the last cell's trailing edge; min and max make
        // the result the same for ascending and descending axes. Example: y cells [105, 95]
        // through [5, -5] give {-5, 105}, so top is 105.
        double e2 = b[b.length - 1][1];
        return new double[] {Math.min(e1, e2), Math.max(e1, e2)};
    }

    /**
     * Returns the projection x/y (in the axis units) of a longitude-latitude point, or null if it
     * has none.
     */
    public Point2D.Double transformLL2XY(double lon, double lat) {
        // latLonToProj takes latitude first; its result is in km and is scaled to the axis units.
        ProjectionPoint p = projection_.latLonToProj(lat, lon);
        double x = p.getX() * perKm_;
        double y = p.getY() * perKm_;
        // Points the projection cannot reach come back non-finite and give null.
        if (!Double.isFinite(x) || !Double.isFinite(y)) return null;
        return new Point2D.Double(x, y);
    }

    @Override
    public NcAbstractGridder getGridder() {
        return new NcLonLatProjectedGridder();
    }
}
