/*
 * Builds small netCDF-3 test files through a chained builder: the private constructor opens a new
 * file, dim() and var() declare dimensions and variables with their attributes while var() also
 * keeps each variable's flat data, and write() adds global attributes, leaves define mode, writes
 * the kept data and closes the file. Each public factory method writes one fixed file into the
 * given directory and returns its path, or the catalog file for catalog(), for tests to open with
 * NcDataset.
 */
package gov.nasa.giss.data.nc;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import ucar.ma2.Array;
import ucar.ma2.DataType;
import ucar.nc2.Attribute;
import ucar.nc2.NetcdfFileWriter;
import ucar.nc2.Variable;

/**
 * Writes the small netCDF-3 files the data layer tests read.
 */
public final class NcTestFiles {

    private final String path_;
    private final NetcdfFileWriter w_;
    /**
     * Insertion order is kept so data is written in declaration order; values can only be written
     * after create(), so they wait here until then.
     */
    private final Map<Variable, Object> data_ = new LinkedHashMap<>();

    private NcTestFiles(File dir, String name) throws Exception {
        path_ = new File(dir, name).getPath();
        w_ = NetcdfFileWriter.createNew(NetcdfFileWriter.Version.netcdf3, path_);
    }

    private NcTestFiles dim(String name, int length) {
        // A null group means the root group, the only one netCDF-3 has.
        w_.addDimension(null, name, length);
        return this;
    }

    /** Adds a variable with its data (a flat Java array) and attributes as name, value pairs. */
    private NcTestFiles var(String name, DataType type, String dims, Object data, Object... atts) {
        // dims is a space-separated list of dimension names; an empty string makes a scalar.
        Variable v = w_.addVariable(null, name, type, dims);
        for (int i = 0; i < atts.length; i += 2) {
            Object a = atts[i + 1];
            // Values that are Numbers become numeric attributes of their boxed type, so -999f
            // gives a float, -999 an int and 25.0 a double; anything else is cast to String, and
            // an odd count of atts makes atts[i + 1] run past the end.
            w_.addVariableAttribute(v, (a instanceof Number) ? new Attribute((String) atts[i], (Number) a)
                                                                : new Attribute((String) atts[i], (String) a));
        }
        data_.put(v, data);
        return this;
    }

    private String write(String... globalAtts) throws Exception {
        for (int i = 0; i < globalAtts.length; i += 2) {
            w_.addGroupAttribute(null, new Attribute(globalAtts[i], globalAtts[i + 1]));
        }
        w_.create();
        for (Map.Entry<Variable, Object> e : data_.entrySet()) {
            // Array.factory wraps the flat Java array in the variable's shape, so its length must
            // equal the product of the dimension lengths, in row-major order with the last
            // dimension fastest.
            w_.write(e.getKey(), Array.factory(e.getKey().getDataType(), e.getKey().getShape(), e.getValue()));
        }
        w_.close();
        return path_;
    }

    /**
     * Narrows double literals so float data can be listed without an f on each value.
     */
    private static float[] f(double... d) {
        float[] r = new float[d.length];
        for (int i = 0; i < d.length; ++i) r[i] = (float) d[i];
        return r;
    }

    /**
     * tas(time=2, lev=3, lat=4, lon=8) = 100*t + 1000*l + 10*j + i, except a fill value at
     * (j=1, i=2); lat ascending -67.5..67.5, lon 0..315, lev 1000, 500, 100 hPa.
     */
    public static String regular(File dir) throws Exception {
        float[] tas = new float[2 * 3 * 4 * 8];
        int k = 0;
        for (int t = 0; t < 2; ++t)
            for (int l = 0; l < 3; ++l)
                for (int j = 0; j < 4; ++j)
                    for (int i = 0; i < 8; ++i)
                        tas[k++] = (j == 1 && i == 2) ? -999f : 100 * t + 1000 * l + 10 * j + i;
        return new NcTestFiles(dir, "regular.nc").dim("time", 2).dim("lev", 3).dim("lat", 4).dim("lon", 8)
            .var("time", DataType.DOUBLE, "time", new double[] {0, 31},
                 "units", "days since 2000-01-01 00:00:00", "calendar", "standard")
            .var("lev", DataType.FLOAT, "lev", f(1000, 500, 100), "units", "hPa", "positive", "down")
            .var("lat", DataType.FLOAT, "lat", f(-67.5, -22.5, 22.5, 67.5), "units", "degrees_north")
            .var("lon", DataType.FLOAT, "lon", f(0, 45, 90, 135, 180, 225, 270, 315), "units", "degrees_east")
            .var("tas", DataType.FLOAT, "time lev lat lon", tas,
                 "units", "K", "long_name", "air temperature", "_FillValue", -999f)
            .write("Conventions", "CF-1.6", "title", "Regular test grid");
    }

    /**
     * sst(time=1, npts=5) gathered onto lon2d/lat2d(x=3, y=4) with cell bounds, whose int lon_bnds
     * has its own fill value at corner 0 of cell (0, 3); its coordinate system is named explicitly,
     * as netCDF-Java assigns none from a "coordinates" attribute here.
     */
    public static String reduced2(File dir) throws Exception {
        return reduced2(dir, 4);
    }

    /** The same with nv corners per cell in the bounds variables. */
    public static String reduced2(File dir, int nv) throws Exception {
        float[] lon = new float[12];
        float[] lat = new float[12];
        int[] lonb = new int[12 * nv];
        float[] latb = new float[12 * nv];
        for (int x = 0; x < 3; ++x) {
            for (int y = 0; y < 4; ++y) {
                int p = x * 4 + y;
                lon[p] = 10 * x;
                lat[p] = 10 * y;
                float[] dl = {-5, 5, 5, -5};
                float[] db = {-5, -5, 5, 5};
                for (int c = 0; c < nv; ++c) {
                    // Corner c takes the offsets in dl and db cycling every four, so nv above 4
                    // repeats corners and nv below 4 keeps the first ones; the cell at (10, 20)
                    // gets longitude corners 5, 15, 15, 5.
                    lonb[nv * p + c] = (int) (lon[p] + dl[c % 4]);
                    latb[nv * p + c] = lat[p] + db[c % 4];
                }
            }
        }
        // Index nv*3 is corner 0 of p = 3, that is x=0, y=3; -999 equals lon_bnds' _FillValue.
        lonb[nv * 3] = -999;
        // The npts values index the flattened 3 x 4 grid named by its compress attribute (5 is
        // x=1, y=1; 11 is x=2, y=3), and cs is a scalar whose _CoordinateAxes list the two 2-D
        // coordinates that sst names through _CoordinateSystems.
        return new NcTestFiles(dir, "reduced2.nc").dim("time", 1).dim("x", 3).dim("y", 4).dim("npts", 5).dim("nv", nv)
            .var("lon2d", DataType.FLOAT, "x y", lon, "units", "degrees_east", "bounds", "lon_bnds")
            .var("lat2d", DataType.FLOAT, "x y", lat, "units", "degrees_north", "bounds", "lat_bnds")
            .var("lon_bnds", DataType.INT, "x y nv", lonb, "_FillValue", -999)
            .var("lat_bnds", DataType.FLOAT, "x y nv", latb)
            .var("npts", DataType.INT, "npts", new int[] {0, 5, 6, 7, 11}, "compress", "x y")
            .var("sst", DataType.FLOAT, "time npts", f(1, 2, 3, 4, 5), "units", "degC", "_CoordinateSystems", "cs")
            .var("cs", DataType.INT, "", new int[] {0}, "_CoordinateAxes", "lon2d lat2d")
            .write("Conventions", "CF-1.6");
    }

    /** T(points=12) on a CF reduced grid of rows at 60, 20, -20 and -60 degrees. */
    public static String reducedCF(File dir) throws Exception {
        // Points run north to south in rows of 2, 4, 4 and 2, evenly spaced in longitude, and each
        // T value equals its point index.
        return new NcTestFiles(dir, "reducedcf.nc").dim("points", 12)
            .var("lon", DataType.FLOAT, "points", f(0, 180, 0, 90, 180, 270, 0, 90, 180, 270, 0, 180),
                 "units", "degrees_east")
            .var("lat", DataType.FLOAT, "points", f(60, 60, 20, 20, 20, 20, -20, -20, -20, -20, -60, -60),
                 "units", "degrees_north")
            .var("T", DataType.FLOAT, "points", f(0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11),
                 "units", "K", "coordinates", "lon lat")
            .write("Conventions", "CF-1.6");
    }

    /** An HDF-style palette pal(ncolors=4, rgb=3): red, green, blue, grey. */
    public static String palette(File dir) throws Exception {
        // Three bytes per colour; 255 and 128 exceed Java's signed byte range, so the casts store
        // them as negative values that a reader must take as unsigned.
        byte[] pal = {(byte) 255, 0, 0, 0, (byte) 255, 0, 0, 0, (byte) 255, (byte) 128, (byte) 128, (byte) 128};
        return new NcTestFiles(dir, "palette.nc").dim("ncolors", 4).dim("rgb", 3)
            .var("pal", DataType.BYTE, "ncolors rgb", pal, "CLASS", "PALETTE", "PAL_VERSION", "1.2",
                 "PAL_TYPE", "STANDARD8", "PAL_COLORMODEL", "RGB")
            .write();
    }

    /**
     * ice(y=5, x=6) = 6*j + i on a Lambert conformal grid of 100 km cells centred on (265E, 25N);
     * iceLL the same naming also (roughly) 2-D lat(y, x)/lon(y, x); iceNoMap(j=5, i=6) the same
     * values on lat2(j, i)/lon2(j, i) alone, with no projection.
     */
    public static String projected(File dir) throws Exception {
        float[] ice = new float[30];
        float[] lat = new float[30];
        float[] lon = new float[30];
        for (int p = 0; p < 30; ++p) {
            ice[p] = p;
            // p / 6 is the row j and p % 6 the column i, row-major for "y x": lat runs 23.2 to
            // 26.8 over j = 0..4 and lon 262.525 to 267.475 over i = 0..5, both centred on (265,
            // 25).
            lat[p] = 25 + 0.9f * (p / 6 - 2);
            lon[p] = 265 + 0.99f * (p % 6 - 2.5f);
        }
        // The same three arrays serve both grids: x and y step 100 km from -250 to 250 and -200 to
        // 200, crs is a scalar holding the projection parameters, and lat2, lon2 and iceNoMap
        // reuse the arrays on j and i.
        return new NcTestFiles(dir, "projected.nc").dim("y", 5).dim("x", 6).dim("j", 5).dim("i", 6)
            .var("x", DataType.FLOAT, "x", f(-250, -150, -50, 50, 150, 250),
                 "units", "km", "standard_name", "projection_x_coordinate")
            .var("y", DataType.FLOAT, "y", f(-200, -100, 0, 100, 200),
                 "units", "km", "standard_name", "projection_y_coordinate")
            .var("crs", DataType.INT, "", new int[] {0}, "grid_mapping_name", "lambert_conformal_conic",
                 "standard_parallel", 25.0, "longitude_of_central_meridian", 265.0,
                 "latitude_of_projection_origin", 25.0)
            .var("ice", DataType.FLOAT, "y x", ice, "grid_mapping", "crs")
            .var("lat", DataType.FLOAT, "y x", lat, "units", "degrees_north")
            .var("lon", DataType.FLOAT, "y x", lon, "units", "degrees_east")
            .var("iceLL", DataType.FLOAT, "y x", ice, "grid_mapping", "crs", "coordinates", "lat lon")
            .var("lat2", DataType.FLOAT, "j i", lat, "units", "degrees_north")
            .var("lon2", DataType.FLOAT, "j i", lon, "units", "degrees_east")
            .var("iceNoMap", DataType.FLOAT, "j i", ice, "coordinates", "lat2 lon2")
            .write("Conventions", "CF-1.6");
    }

    /**
     * 2-D slices on the axes of regular.nc, each = 100 * (first index) + (second index):
     * zt(time, lat), tz(lat, time), lt(time, lon), lv(lev, lon), av(lev, lat); and pv(plev, lon)
     * on levels 100, 500, 1000 hPa, whose first cell reaches below 0 hPa.
     */
    public static String slices(File dir) throws Exception {
        NcTestFiles nc = new NcTestFiles(dir, "slices.nc").dim("time", 2).dim("lev", 3).dim("lat", 4).dim("lon", 8)
            .dim("plev", 3)
            .var("plev", DataType.FLOAT, "plev", f(100, 500, 1000), "units", "hPa", "positive", "down")
            .var("time", DataType.DOUBLE, "time", new double[] {0, 31}, "units", "days since 2000-01-01 00:00:00")
            .var("lev", DataType.FLOAT, "lev", f(1000, 500, 100), "units", "hPa", "positive", "down")
            .var("lat", DataType.FLOAT, "lat", f(-67.5, -22.5, 22.5, 67.5), "units", "degrees_north")
            .var("lon", DataType.FLOAT, "lon", f(0, 45, 90, 135, 180, 225, 270, 315), "units", "degrees_east");
        // shapes[k] holds the dimension lengths of vars[k], kept in step by index.
        int[][] shapes = {{2, 4}, {4, 2}, {2, 8}, {3, 8}, {3, 4}, {3, 8}};
        String[][] vars = {{"zt", "time lat"}, {"tz", "lat time"}, {"lt", "time lon"}, {"lv", "lev lon"}, {"av", "lev lat"},
                           {"pv", "plev lon"}};
        for (int k = 0; k < vars.length; ++k) {
            float[] v = new float[shapes[k][0] * shapes[k][1]];
            // Row-major index p splits into row p / cols and column p % cols: in lv (3 x 8), p =
            // 17 is row 2, column 1, value 201.
            for (int p = 0; p < v.length; ++p) v[p] = 100 * (p / shapes[k][1]) + p % shapes[k][1];
            nc.var(vars[k][0], DataType.FLOAT, vars[k][1], v, "units", "K");
        }
        return nc.write("Conventions", "CF-1.6");
    }

    /** A THREDDS catalog of regular.nc and palette.nc (written beside it), and a catalog reference. */
    public static File catalog(File dir) throws Exception {
        // The data files are written into the same directory so the catalog's relative urlPath
        // values name them.
        regular(dir);
        palette(dir);
        File f = new File(dir, "catalog.xml");
        // The inherited metadata gives both datasets the file service, whose empty base adds
        // nothing before each urlPath.
        Files.write(f.toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
            + "<catalog name=\"Test Catalog\" version=\"1.0.1\""
            + " xmlns=\"http://www.unidata.ucar.edu/namespaces/thredds/InvCatalog/v1.0\""
            + " xmlns:xlink=\"http://www.w3.org/1999/xlink\">\n"
            + " <service name=\"file\" serviceType=\"HTTPServer\" base=\"\"/>\n"
            + " <dataset name=\"Test collection\">\n"
            + "  <metadata inherited=\"true\"><serviceName>file</serviceName></metadata>\n"
            + "  <dataset name=\"Regular lon-lat\" urlPath=\"regular.nc\"/>\n"
            + "  <dataset name=\"Palette\" urlPath=\"palette.nc\"/>\n"
            + " </dataset>\n"
            + " <catalogRef xlink:href=\"sub/catalog.xml\" xlink:title=\"Sub catalog\"/>\n"
            + "</catalog>\n").getBytes(StandardCharsets.UTF_8));
        return f;
    }
}
