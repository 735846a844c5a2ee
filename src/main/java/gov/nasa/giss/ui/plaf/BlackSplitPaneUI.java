/*
 * Drops the split pane's border and draws its divider as a flat dark strip two pixels wide.
 */
package gov.nasa.giss.ui.plaf;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.plaf.basic.BasicSplitPaneDivider;
import javax.swing.plaf.basic.BasicSplitPaneUI;

/**
 * A split pane look with a thin dark divider and no border.
 */
public class BlackSplitPaneUI extends BasicSplitPaneUI
{
    private static final Color DIVIDER_COLOR = new Color( 0x40, 0x40, 0x40 );



    @Override
    protected void installDefaults()
    {
        // Runs first so the border and divider size set below overwrite the look's defaults.
        super.installDefaults();
        splitPane.setBorder( null );
        splitPane.setDividerSize( 2 );
    }



    @Override
    public BasicSplitPaneDivider createDefaultDivider()
    {
        BasicSplitPaneDivider divider = new BasicSplitPaneDivider( this ) {
            // Overriding paint draws only the flat colour, not the divider's border or its
            // children.
            @Override
            public void paint( Graphics g )
            {
                g.setColor( DIVIDER_COLOR );
                g.fillRect( 0, 0, getWidth(), getHeight() );
            }
        };
        divider.setBorder( null );
        return divider;
    }
}
