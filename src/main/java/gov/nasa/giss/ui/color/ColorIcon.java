/*
 * Paints a filled square of the given size with a one-pixel grey outline, reporting that size as
 * width and height.
 */
package gov.nasa.giss.ui.color;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

/**
 * A square colour swatch with a grey outline.
 */
public class ColorIcon implements Icon
{
    private Color color_;
    private int size_;



    public ColorIcon( Color color, int size )
    {
        color_ = color;
        size_ = size;
    }



    @Override
    public void paintIcon( Component c, Graphics g, int x, int y )
    {
        g.setColor( color_ );
        g.fillRect( x, y, size_, size_ );
        g.setColor( Color.GRAY );
        // drawRect covers width + 1 pixels, so size_ - 1 keeps the outline inside the filled
        // square.
        g.drawRect( x, y, size_ - 1, size_ - 1 );
    }



    @Override
    public int getIconWidth()
    {
        return size_;
    }



    @Override
    public int getIconHeight()
    {
        return size_;
    }
}
