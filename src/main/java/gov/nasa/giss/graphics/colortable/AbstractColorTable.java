/*
 * Base for colour tables: it holds a name, a source type and a URL, while subclasses supply the
 * colours by count and index. Outlier colours are off by default.
 */
package gov.nasa.giss.graphics.colortable;

import java.awt.Color;
import java.net.URL;

/**
 * A named list of colours, with where it came from. It may also have colours for values below
 * and above its range (outliers).
 */
public abstract class AbstractColorTable {

    private String name_;
    private String type_;
    private URL url_;

    public String getName() { return name_; }

    public void setName(String name) { name_ = name; }

    /** The kind of source, e.g. "HDF". */
    public String getType() { return type_; }

    public void setType(String type) { type_ = type; }

    public URL getURL() { return url_; }

    public void setURL(URL url) { url_ = url; }

    public abstract int getColorCount();

    public abstract Color getColorAt(int index);

    /** Whether there are outlier colours; none here. */
    public boolean hasOutlierColors() { return false; }

    /**
     * Null unless a subclass overrides it, consistent with hasOutlierColors returning false.
     */
    public Color getMinOutlierColor() { return null; }

    public Color getMaxOutlierColor() { return null; }
}
