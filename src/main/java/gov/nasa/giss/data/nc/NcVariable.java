/*
 * Finds a variable by name in its dataset and exposes it both as a tree leaf and as the source for
 * NcArray. getDimension builds each dimension's axis from the dataset's coordinate variable.
 * getVarType reads the first coordinate system to tell whether the variable is geogridded, which
 * both getNcType and the dataset's variable filter use. printCdl and the plain getDetail go to the
 * original, unenhanced variable.
 */
package gov.nasa.giss.data.nc;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.List;

import ucar.nc2.Dimension;
import ucar.nc2.NCdumpW;
import ucar.nc2.Variable;
import ucar.nc2.dataset.CoordinateAxis1D;
import ucar.nc2.dataset.CoordinateSystem;
import ucar.nc2.dataset.VariableDS;

/**
 * A variable of a dataset, as a leaf of the datasets tree and as the thing a plot shows.
 */
public class NcVariable extends NcNode {

    private final NcDataset dataset_;
    private final VariableDS njvarDS_;

    public NcVariable(NcDataset dataset, String varName) {
        dataset_ = dataset;
        njvarDS_ = dataset.getNjVariable(varName);
        // Failing here means no node or array is ever made over a missing variable.
        if (njvarDS_ == null) throw new NcException("No variable " + varName + " in " + dataset.getName());
    }

    public VariableDS getNjVariable() { return njvarDS_; }

    /**
     * Returns true for numeric variables with at least one dimension.
     */
    public boolean isPlottable() {
        // Scalars and non-numeric variables are excluded.
        return njvarDS_.getDataType().isNumeric() && njvarDS_.getRank() >= 1;
    }

    /**
     * Returns the i-th dimension with its axis: the numeric coordinate axis of that dimension if
     * there is one, else an index axis.
     */
    public NcDimension getDimension(int i) {
        Dimension d = njvarDS_.getDimension(i);
        VariableDS cv = dataset_.getNjCoordinateVariable(d);
        // Falls back to an index axis typed OTHER when there is no coordinate variable, when it is
        // not a 1-D coordinate axis, or when it is not numeric; a new axis is built on every call.
        NcAxis axis = (cv instanceof CoordinateAxis1D && cv.getDataType().isNumeric())
                      ? new NcAxis((CoordinateAxis1D) cv)
                      : new NcAxis(NcAxisType.OTHER, d.getShortName(), d.getLength());
        return new NcDimension(d, axis);
    }

    /**
     * Tells which of the longitude, latitude, vertical and time axes the variable's first
     * coordinate system has; projected x/y count as longitude and latitude.
     */
    public NcCartesianVarType getVarType() {
        List<CoordinateSystem> l = njvarDS_.getCoordinateSystems();
        // No coordinate system gives the no-argument type.
        if (l.isEmpty()) return new NcCartesianVarType();
        // Only the first coordinate system is consulted.
        CoordinateSystem cs = l.get(0);
        return new NcCartesianVarType(cs.getLonAxis() != null || cs.isGeoXY(),
                                      cs.getLatAxis() != null || cs.isGeoXY(),
                                      cs.hasVerticalAxis(), cs.hasTimeAxis());
    }

    /**
     * Writes the CDL declaration and the data of the variable as written in the file.
     */
    public void printCdl(File f) throws IOException {
        // The original variable, so declaration and values are printed as they are stored in the
        // file.
        Variable v = njvarDS_.getOriginalVariable();
        try (PrintWriter pw = new PrintWriter(f, "UTF-8")) {
            pw.println(v.writeCDL(false, false));
            pw.print(NCdumpW.printVariableData(v, null));
        }
    }

    @Override
    public NcDataset getDataset() { return dataset_; }

    @Override
    public boolean getAllowsChildren() { return false; }

    @Override
    public Object getObject() { return njvarDS_; }

    @Override
    public String getName() { return njvarDS_.getFullName(); }

    @Override
    public String getNcType() {
        // Rank 0 is checked first and geogridded before rank, so a geogridded 3-D variable is
        // Geo2D, and any other variable of rank 2 or more is 2D.
        if (njvarDS_.getRank() == 0) return "Scalar";
        if (getVarType().isGeogridded()) return "Geo2D";
        return (njvarDS_.getRank() == 1) ? "1D" : "2D";
    }

    @Override
    public String getLongName() {
        String s = njvarDS_.getDescription();
        return (s == null) ? "" : s;
    }

    @Override
    public String getDetail(boolean enhanced) {
        return enhanced ? njvarDS_.toString() : njvarDS_.getOriginalVariable().toString();
    }

    @Override
    public String getDetailType() { return "text/plain"; }
}
