package gov.nasa.giss.ui;

import com.explodingpixels.macwidgets.plaf.HudPaintingUtils;

import java.awt.Color;
import java.awt.Font;

import javax.swing.JComponent;

/**
 * The HUD (heads-up display) look's font and colour, as mac_widgets' HudPaintingUtils gives them.
 */
public final class HudUtilities
{
    public static final Color FONT_COLOR = HudPaintingUtils.FONT_COLOR;



    private HudUtilities()
    {
    }



    public static Font getFont()
    {
        return HudPaintingUtils.getHudFont();
    }



    /**
     * Gives the component the HUD font and font colour and makes it transparent.
     */
    public static void initComponent( JComponent jc )
    {
        HudPaintingUtils.initHudComponent( jc );
    }
}
