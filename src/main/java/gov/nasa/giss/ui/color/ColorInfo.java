/*
 * Pairs a display name with a colour; the name also serves as its toString.
 */
package gov.nasa.giss.ui.color;

import java.awt.Color;

/**
 * A colour with a name, e.g. for a choice in a combo box.
 */
public class ColorInfo
{
    private String name_;
    private Color color_;



    public ColorInfo( String name, Color color )
    {
        name_ = name;
        color_ = color;
    }



    public String getName()
    {
        return name_;
    }



    public Color getColor()
    {
        return color_;
    }



    /**
     * The name, which lists show.
     */
    @Override
    public String toString()
    {
        // A null name makes the list show nothing useful, since null is returned.
        return name_;
    }
}
