/*
 * Splits its text once into lines and keeps the lines and alignment for sizing and painting.
 * getPreferredSize adds the widest line and one font height per line to the insets. Painting goes
 * to the UI when one is set, otherwise paintLines draws each line from the top, one font height
 * apart, aligned inside the insets. paintLines is public so a UI can draw the lines in other
 * colours or with an offset.
 */
package gov.nasa.giss.ui.label;

import gov.nasa.giss.graphics.GraphicUtilities;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.plaf.ComponentUI;

/**
 * A label whose text is split into lines at '\n'. The lines start at the top and are aligned
 * left, centred or right (SwingConstants). A UI may be set to paint them differently.
 */
public class MultiLineLabel extends JComponent
{
    private String[] lines_;
    private int hAlign_;



    public MultiLineLabel( String text )
    {
        this( text, SwingConstants.LEFT );
    }



    public MultiLineLabel( String text, int hAlign )
    {
        // Null text throws here; trailing empty lines are dropped by split, so "a\nb\n\n" gives
        // two lines, while "" still gives one empty line.
        lines_ = text.split( "\n" );
        hAlign_ = hAlign;
        // Takes the look's label font and colour once; later look changes aren't picked up.
        setFont( UIManager.getFont("Label.font") );
        setForeground( UIManager.getColor("Label.foreground") );
    }



    /**
     * Public, so that callers can give the label a look (JComponent's setUI is protected).
     */
    @Override
    public void setUI( ComponentUI ui )
    {
        super.setUI( ui );
    }



    @Override
    public Dimension getPreferredSize()
    {
        // A size set by the caller wins over the measured one.
        if ( isPreferredSizeSet() )
            return super.getPreferredSize();
        FontMetrics fm = getFontMetrics( getFont() );
        int width = 0;
        for ( String line : lines_ )
            width = Math.max( width, fm.stringWidth(line) );
        Insets ins = getInsets();
        // Example: three lines at font height 16 with 2-pixel insets all round give a height of 3
        // × 16 + 4 = 52.
        return new Dimension( width + ins.left + ins.right,
            lines_.length * fm.getHeight() + ins.top + ins.bottom );
    }



    @Override
    protected void paintComponent( Graphics g )
    {
        // With a UI, super.paintComponent lets the UI fill the background and paint, so the code
        // below is skipped.
        if ( ui != null )
        {
            super.paintComponent( g );
            return;
        }
        // Non-opaque labels leave their background to the parent.
        if ( isOpaque() )
        {
            g.setColor( getBackground() );
            g.fillRect( 0, 0, getWidth(), getHeight() );
        }
        paintLines( g, getForeground(), 0 );
    }



    /**
     * Draws the lines in the colour, moved down by dy pixels.
     */
    public void paintLines( Graphics g, Color color, int dy )
    {
        Graphics2D g2d = GraphicUtilities.createAntialiasedGfx( g );
        g2d.setFont( getFont() );
        g2d.setColor( color );
        FontMetrics fm = g2d.getFontMetrics();
        Insets ins = getInsets();
        // The first baseline sits one ascent below the top inset, so the lines start at the top
        // whatever the component's height.
        int y = ins.top + fm.getAscent() + dy;
        for ( String line : lines_ )
        {
            int x = ins.left;
            // May be negative when the label is narrower than a line; then centred and right lines
            // start left of the inset.
            int spare = getWidth() - ins.left - ins.right - fm.stringWidth( line );
            // Example: 100 pixels free and a 60-pixel line put a centred line at x = 20 and a
            // right one at x = 40; any other alignment value draws left.
            if ( hAlign_ == SwingConstants.CENTER )
                x += spare / 2;
            else if ( hAlign_ == SwingConstants.RIGHT )
                x += spare;
            g2d.drawString( line, x, y );
            y += fm.getHeight();
        }
        g2d.dispose();
    }
}
