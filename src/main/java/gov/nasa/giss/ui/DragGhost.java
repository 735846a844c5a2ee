/*
 * Paints a component once into an ARGB image at 60% opacity, for showing while dragging.
 */
package gov.nasa.giss.ui;

import java.awt.AlphaComposite;
import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

/**
 * A semi-transparent picture of a component, for use as a drag image. The component must
 * already have its size.
 */
public class DragGhost extends BufferedImage
{
    public DragGhost( Component c )
    {
        // BufferedImage throws IllegalArgumentException for a zero width or height, so an unsized
        // component still gets a 1×1 image.
        super( Math.max(1, c.getWidth()), Math.max(1, c.getHeight()), BufferedImage.TYPE_INT_ARGB );
        Graphics2D g2d = createGraphics();
        g2d.setComposite( AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.6f) );
        c.paint( g2d );
        g2d.dispose();
    }
}
