/*
 * Draws each valid cell of a gathered curvilinear array onto the lon-lat output as a quadrilateral
 * of its corner longitudes and latitudes. regridNoInterpolate fills every cell with one value.
 * regridInterpolate does that first and then draws, on the same target, quadrilaterals whose
 * corners are four neighbouring cell centres, shaded from their values. Both go through fill,
 * which unwraps the longitudes and draws each shape three times, 360 degrees apart, so shapes that
 * cross an edge of the output show on both sides.
 */
package gov.nasa.giss.data.nc.gridder;

import gov.nasa.giss.data.nc.NcArray;
import gov.nasa.giss.data.nc.array.NcArrayLonLatReduced2;
import gov.nasa.giss.nc.gridder.NcGridderUtils;

/**
 * Grids a gathered curvilinear array (NcArrayLonLatReduced2) onto longitude-latitude by filling
 * each cell's quadrilateral; interpolation then spreads values between neighbouring centres.
 */
public class NcLonLatReduced2Gridder extends NcAbstractLonLatGridder {

    public NcLonLatReduced2Gridder() {
        super(100, 50);
    }

    @Override
    public void regridNoInterpolate(NcArray array, double[] target) {
        prepareOutputGrid();
        NcArrayLonLatReduced2 nca = (NcArrayLonLatReduced2) array;
        int numXs = nca.getXAxis().getLength();
        int numYs = nca.getYAxis().getLength();
        for (int col = 0; col < numXs; ++col) {
            for (int row = 0; row < numYs; ++row) {
                double value = nca.valueAt(col, row);
                // Missing or invalid cells are not drawn, so the pixels they would cover get
                // nothing from them.
                if (nca.isMissingOrInvalid(value)) continue;
                double[][] corners = nca.getCellCornerLonLats(col, row);
                // A cell with no corners (null) is not drawn.
                if (corners != null) fill(corners, null, value, target);
            }
        }
    }

    /**
     * Fills the cells as without interpolation, then interpolates within each quadrilateral of
     * four neighbouring centres that all have values.
     */
    @Override
    public void regridInterpolate(NcArray array, double[] target) {
        // The solid fill comes first, so cells at the edge of the valid area, whose neighbour
        // quadrilaterals are incomplete, still show their own value.
        regridNoInterpolate(array, target);
        NcArrayLonLatReduced2 nca = (NcArrayLonLatReduced2) array;
        int numXs = nca.getXAxis().getLength();
        int numYs = nca.getYAxis().getLength();
        // Corner offsets in cyclic order, so the vertices run around the quadrilateral instead of
        // crossing from one diagonal to the other.
        int[][] quad = {{0, 0}, {1, 0}, {1, 1}, {0, 1}};
        // Stops one short on both axes because each quadrilateral needs the next column and row;
        // none joins the last column back to the first.
        for (int col = 0; col < numXs - 1; ++col) {
            for (int row = 0; row < numYs - 1; ++row) {
                double[][] ll = new double[4][];
                double[] vals = new double[4];
                boolean good = true;
                // The loop ends at the first bad corner, and that quadrilateral is skipped.
                for (int k = 0; k < 4 && good; ++k) {
                    int c = col + quad[k][0];
                    int r = row + quad[k][1];
                    vals[k] = nca.valueAt(c, r);
                    ll[k] = new double[] {nca.getLongitudeAt(c, r), nca.getLatitudeAt(c, r)};
                    // A NaN latitude also rules the corner out, since that centre has no position
                    // to draw at.
                    good = !nca.isMissingOrInvalid(vals[k]) && !Double.isNaN(ll[k][1]);
                }
                // The value 0 is ignored here, because vals is given.
                if (good) fill(ll, vals, 0, target);
            }
        }
    }

    /**
     * Fills the quadrilateral of four lon-lat corners, with one value or interpolating the
     * corner values. Longitudes are first brought next to the first corner, and the shape is
     * drawn wherever it falls on the output, modulo 360.
     */
    private void fill(double[][] ll, double[] vals, double value, double[] target) {
        double centre = 0;
        // Brings each longitude within 180 of the first corner; corners at 179 and -179 become 179
        // and 181, so the shape spans 2 degrees, not 358. This changes the longitudes in ll
        // itself.
        for (int k = 0; k < 4; ++k) {
            while (ll[k][0] - ll[0][0] > 180) ll[k][0] -= 360;
            while (ll[0][0] - ll[k][0] > 180) ll[k][0] += 360;
            centre += 0.25 * ll[k][0];
        }
        // The smallest multiple of 360 that puts the centre at or east of lBound_; with lBound_
        // -180 and centre 181 it is -360, which moves the centre to -179.
        double shift = 360 * Math.ceil((lBound_ - centre) / 360);
        double[] x = new double[4];
        double[] y = new double[4];
        // Draws at the shift and at 360 on either side, so a shape overhanging one edge also
        // appears at the other; copies that fall off the grid are still passed to the fill
        // routines along with the grid size.
        for (double s = shift - 360; s <= shift + 360; s += 360) {
            for (int k = 0; k < 4; ++k) {
                // Pixel x counts longitude from lBound_ in steps of xDegPerPxl_; latitude is never
                // shifted.
                x[k] = (ll[k][0] + s - lBound_) / xDegPerPxl_;
                y[k] = (ll[k][1] - tBound_) / yDegPerPxl_;
            }
            if (vals == null) {
                NcGridderUtils.quadSolidFill(x[0], y[0], x[1], y[1], x[2], y[2], x[3], y[3],
                                             value, target, gridWidth_, gridHeight_);
            } else {
                NcGridderUtils.quadInterpolateFill(x[0], y[0], vals[0], x[1], y[1], vals[1],
                                                   x[2], y[2], vals[2], x[3], y[3], vals[3],
                                                   target, gridWidth_, gridHeight_);
            }
        }
    }
}
