/*
 * Opens a dataset with coordinate-system enhancement and makes one child node per variable in file
 * order. Rank-2 variables whose CLASS attribute is PALETTE become NcHdfPalette nodes instead of
 * variable nodes. The node list is fixed at open. getChildren filters it by the visible class and
 * sorts it by NcNode's shared sorting on every call, so a change to either shows without a
 * rebuild. NcVariable looks up variables and coordinate variables by name here, and close releases
 * the file.
 */
package gov.nasa.giss.data.nc;

import gov.nasa.giss.ui.treetable.TreeTableNode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ucar.nc2.Dimension;
import ucar.nc2.Variable;
import ucar.nc2.dataset.NetcdfDataset;
import ucar.nc2.dataset.VariableDS;

/**
 * An open netCDF, HDF or GRIB dataset (local or remote), enhanced with coordinate systems. Its
 * children are its variables, and its HDF palettes as NcHdfPalette nodes. Which children show,
 * and in what order, follow the visible variable class and the sorting.
 */
public class NcDataset extends NcNode {

    private static final Logger LOGGER = LoggerFactory.getLogger(NcDataset.class);

    private final NetcdfDataset njds_;
    private NcVarClass varClass_ = NcVarClass.ALL;

    /**
     * Opens the dataset at a file path or URL.
     */
    public NcDataset(String location) throws IOException {
        // true asks for the enhanced dataset, with scale/offset, missing values and coordinate
        // systems applied.
        njds_ = NetcdfDataset.openDataset(location, true, null);
        for (Variable v : njds_.getVariables()) {
            // The attribute name is matched ignoring case; the value must be exactly PALETTE.
            if (v.getRank() == 2 && "PALETTE".equals(njds_.findAttValueIgnoreCase(v, "CLASS", null))) {
                try {
                    add(new NcHdfPalette(this, (VariableDS) v));
                    // continue runs only when the palette was made; a failed palette falls through
                    // and is added as a plain variable.
                    continue;
                } catch (NcException exc) {
                    LOGGER.warn("Palette {} not read: {}", v.getFullName(), exc.getMessage());
                }
            }
            // The escaped full name is the form getNjVariable finds again.
            add(new NcVariable(this, v.getFullNameEscaped()));
        }
    }

    public String getLocation() { return njds_.getLocation(); }

    /**
     * Returns the location as a URL; a plain path gives a file URL and OPeNDAP's "dods:" an
     * http URL.
     */
    public URL getURL() {
        // A location starting with dods: gets http: in its place. A plain path such as data/x.nc
        // has no protocol, so new URL fails and the path becomes a file URL.
        String loc = getLocation().replaceFirst("^dods:", "http:");
        try {
            return new URL(loc);
        } catch (MalformedURLException exc) {
            try {
                return new File(loc).toURI().toURL();
            } catch (MalformedURLException exc2) {
                throw new NcException(exc2.toString());
            }
        }
    }

    /** Returns the variable, or null if the dataset has none of that (escaped full) name. */
    public VariableDS getNjVariable(String name) {
        return (VariableDS) njds_.findVariable(name);
    }

    /** Returns the coordinate variable of the dimension: the 1-D variable of the same name. */
    public VariableDS getNjCoordinateVariable(Dimension d) {
        // A dimension without a name has no coordinate variable.
        Variable v = (d.getShortName() == null) ? null : njds_.findVariable(d.getShortName());
        // A match needs rank 1, with the variable's only dimension being this one; a same-named
        // variable over another dimension is refused.
        if (v == null || v.getRank() != 1 || !d.equals(v.getDimension(0))) return null;
        return (VariableDS) v;
    }

    public Dimension getNjDimension(String name) {
        return njds_.findDimension(name);
    }

    /** Sets which variables are listed as children. */
    public void setVisibleVarClass(NcVarClass vclass) {
        varClass_ = vclass;
    }

    /**
     * Writes the CDL header of the file as written (without the enhanced coordinate attributes).
     */
    public void printCdl(File f) throws IOException {
        try (OutputStream os = new FileOutputStream(f)) {
            // The referenced file is the one beneath the enhancement, so the header shows
            // attributes as stored.
            njds_.getReferencedFile().writeCDL(os, false);
        }
    }

    public void close() throws IOException {
        njds_.close();
    }

    /**
     * Returns the variables of the visible class, in the order of the sorting.
     */
    @Override
    public TreeTableNode[] getChildren() {
        List<TreeTableNode> list = new ArrayList<>();
        for (TreeTableNode n : super.getChildren()) {
            // With ALL every child stays, palettes included; otherwise only variables whose type
            // is geogridded are kept.
            if (varClass_ == NcVarClass.ALL
                || (n instanceof NcVariable && ((NcVariable) n).getVarType().isGeogridded())) {
                list.add(n);
            }
        }
        if (getSorting() == NcVarSorting.ALPHABETICAL) {
            // List.sort is stable, so names equal ignoring case keep file order; NATURAL keeps the
            // order in which the children were added.
            list.sort((a, b) -> a.getName().compareToIgnoreCase(b.getName()));
        }
        return list.toArray(new TreeTableNode[list.size()]);
    }

    @Override
    public int getChildCount() {
        // Recomputed on every call, so the count matches the filtered list.
        return getChildren().length;
    }

    @Override
    public boolean getAllowsChildren() { return true; }

    @Override
    public Object getObject() { return njds_; }

    /** The file name: the last part of the location. */
    @Override
    public String getName() {
        String loc = getLocation();
        // With no '/' lastIndexOf gives -1, and the whole location is returned.
        return loc.substring(loc.lastIndexOf('/') + 1);
    }

    @Override
    public String getNcType() { return njds_.getFileTypeId(); }

    @Override
    public String getLongName() {
        // The global title attribute, matched ignoring case on its name; empty if there is none.
        return njds_.findAttValueIgnoreCase(null, "title", "");
    }

    @Override
    public String getDetail(boolean enhanced) {
        // false shows the file as stored, without the coordinate attributes the enhancement adds.
        return enhanced ? njds_.toString() : njds_.getReferencedFile().toString();
    }

    @Override
    public String getDetailType() { return "text/plain"; }
}
