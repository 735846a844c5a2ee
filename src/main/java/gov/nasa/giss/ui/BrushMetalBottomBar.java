/*
 * Holds its children in a horizontal BoxLayout and pins its height by answering every size query
 * with height_, while its width follows the children or stretches without limit. Painting fills a
 * vertical grey gradient and draws a dark line along the top edge. setSize changes the height and
 * asks for a new layout.
 */
package gov.nasa.giss.ui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JPanel;

/**
 * A bar for the bottom of a window, laid out left to right and painted with the grey gradient of
 * a Mac bottom bar. Its height is fixed.
 */
public class BrushMetalBottomBar extends JPanel
{
    private static final Color TOP_COLOR = new Color( 0xCB, 0xCB, 0xCB );
    private static final Color BOTTOM_COLOR = new Color( 0xA7, 0xA7, 0xA7 );
    private static final Color LINE_COLOR = new Color( 0x51, 0x51, 0x51 );

    private int height_;



    public BrushMetalBottomBar( int height )
    {
        setLayout( new BoxLayout(this, BoxLayout.X_AXIS) );
        // The one-pixel top inset keeps children off the dark top line; 6 pixels pad each side.
        setBorder( BorderFactory.createEmptyBorder(1, 6, 0, 6) );
        height_ = height;
    }



    /**
     * Fixes the bar's preferred, minimum and maximum height.
     */
    public void setSize( int height )
    {
        height_ = height;
        // Without revalidate the parent keeps the old sizes until something else triggers a
        // layout.
        revalidate();
    }



    @Override
    public Dimension getPreferredSize()
    {
        return new Dimension( super.getPreferredSize().width, height_ );
    }



    @Override
    public Dimension getMinimumSize()
    {
        return new Dimension( super.getMinimumSize().width, height_ );
    }



    @Override
    public Dimension getMaximumSize()
    {
        // Integer.MAX_VALUE lets a BoxLayout parent stretch the bar to any width.
        return new Dimension( Integer.MAX_VALUE, height_ );
    }



    @Override
    protected void paintComponent( Graphics g )
    {
        // Works on a copy so the paint and colour changes don't leak into the caller's Graphics.
        Graphics2D g2d = (Graphics2D) g.create();
        g2d.setPaint( new GradientPaint(0, 0, TOP_COLOR, 0, getHeight(), BOTTOM_COLOR) );
        g2d.fillRect( 0, 0, getWidth(), getHeight() );
        g2d.setColor( LINE_COLOR );
        // Drawn after the fill, so the darker line stays on top at y = 0.
        g2d.drawLine( 0, 0, getWidth() - 1, 0 );
        g2d.dispose();
    }
}
