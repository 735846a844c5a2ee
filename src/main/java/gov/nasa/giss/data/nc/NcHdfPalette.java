package gov.nasa.giss.data.nc;

import gov.nasa.giss.graphics.colortable.SimpleColorTable;
import gov.nasa.giss.ui.treetable.TreeTableNode;

import java.awt.Color;
import java.net.URL;

import org.apache.commons.lang3.StringEscapeUtils;

import ucar.ma2.Array;
import ucar.ma2.Index;
import ucar.nc2.Attribute;
import ucar.nc2.dataset.VariableDS;

/**
    This is not a netCDF entity.  This class encapsulates a palette
    that is stored in an HDF formatted file.  The NcHdfReader will
    create these when it encounters a palette record.
*/
public class NcHdfPalette
    extends NcNode
{
    private VariableDS njvarDS_;
    private NcDataset dataset_;
    private SimpleColorTable ctable_;

    /**
     * Looks up the variable by name; the other constructor then reads the palette immediately.
     */
    public NcHdfPalette(NcDataset d, String varname)
    {
        this(d, d.getNjVariable(varname));
    }

    public NcHdfPalette(NcDataset d, VariableDS v)
    {
        setParent(d);
        dataset_ = d;
        njvarDS_ = v;

        // Built eagerly, so an unsupported or unreadable palette throws NcException during
        // construction.
        getColorTable();
    }

    /**
     * Cached under the object lock. The first successful call builds the table and later calls
     * return that same instance.
     */
    public synchronized SimpleColorTable getColorTable()
    {
        if (ctable_ != null)
            return ctable_;

        // Process the attributes.  Must get values out of the attributes.
        // We won't use them all, but we will use some, and need to take
        // them out of circulation.
        njvarDS_.findAttribute("PAL_VERSION");

        // A missing PAL_TYPE counts as STANDARD; only STANDARD and STANDARD8 are accepted.
        Attribute palTypeA = njvarDS_.findAttribute("PAL_TYPE");
        String palTypeS = (palTypeA == null) ? "STANDARD"
                                             : palTypeA.getStringValue();

        if ( !palTypeS.equals("STANDARD") &&
             !palTypeS.equals("STANDARD8")  )
            throw new NcException("I cannot parse range palettes.");

        njvarDS_.findAttribute("RANGE_INDEX");

        // A missing PAL_COLORMODEL defaults to RGB, the only model accepted.
        Attribute palModelA = njvarDS_.findAttribute("PAL_COLORMODEL");
        String palModelS = (palModelA == null) ? "RGB"
                                             : palModelA.getStringValue();

        // I only understand RGB
        if ( !palModelS.equals("RGB"))
            throw new NcException("I only understand RGB HDF palettes.");

        // Tricky little dance here.  NetCDF arrays are backwards, with the
        // inner index being written first.  HDF is normal, so the inner
        // index must be the ncIndex of 0-255, and the outer index must
        // be the RGB index.
        //
        if (njvarDS_.getRank() != 2)
            throw new NcException("HDF palette must have rank 2.");

        ctable_ = new SimpleColorTable();
        // The name joins dataset and variable names with '+'. The URL appends the variable name as
        // a fragment after '#'.
        ctable_.setName(dataset_.getName() + "+" + getName());
        ctable_.setType("HDF");
        try
        {
            ctable_.setURL(new URL(dataset_.getURL().toString() + "#" + getName()));
        }
        catch(Exception exc)
        {
            exc.printStackTrace();
            throw new NcException("Could not create HDF palette name.");
        }

        // shape[0] is the colour count. The second dimension must hold at least three entries in
        // r, g, b order, or the read below fails with NcException.
        int[] shape = njvarDS_.getShape();

        ctable_.setColorCount(shape[0]);
        try
        {
            Array a = njvarDS_.read();
            Index idx = a.getIndex();

            for (int i = 0; i < shape[0]; ++i)
            {
                // Masking keeps the low byte, so signed byte storage maps to 0-255; a stored -1
                // becomes 255, within Color's valid range.
                int r = a.getInt(idx.set(i,0)) & 0x000000FF;
                int g = a.getInt(idx.set(i,1)) & 0x000000FF;
                int b = a.getInt(idx.set(i,2)) & 0x000000FF;
                ctable_.setColorAt(i, new Color(r,g,b));
            }
        }
        catch(Exception exc)
        {
            exc.printStackTrace();
            throw new NcException("Could not read HDF palette data");
        }

        return ctable_;
    }

    @Override
    public NcDataset getDataset() { return dataset_; }

    @Override
    public boolean isLeaf()
    {
        return true;
    }

    @Override
    public boolean getAllowsChildren()
    {
        return false;
    }

    @Override
    public Object getObject()
    {
        return njvarDS_;
    }

    @Override
    public String getName()
    {
        return njvarDS_.getFullName();
    }

    @Override
    public TreeTableNode[] getChildren()
    {
        // Returns null rather than an empty array, so callers must check before iterating.
        return null;
    }

    @Override
    public int getChildCount()
    {
        // HDF palettes have no children.
        return 0;
    }

    @Override
    public String getNcType()
    {
        return "HDF Palette";
    }

    @Override
    public String getLongName()
    {
        // Don't have them.
        return getName();
    }

    @Override
    public String getDetail(boolean enhanced)
    {
        StringBuffer sb = new StringBuffer("");

        sb.append("<html>");
        sb.append("<body>");

        // Bang out a header with the palette name.
        sb.append("<h3>Palette \"").append(getName()).append("\"</h3>\n");

        sb.append("<hr>");

        sb.append("<pre>");
        // Escaped so angle brackets and ampersands in the variable dump do not break the HTML.
        sb.append(StringEscapeUtils.escapeHtml4(njvarDS_.toString()));
        sb.append("\n");
        sb.append("</pre>");

        sb.append("</body></html>");

        return sb.toString();
    }

    @Override
    public String getDetailType()
    {
        return "text/html";
    }

} // end class
