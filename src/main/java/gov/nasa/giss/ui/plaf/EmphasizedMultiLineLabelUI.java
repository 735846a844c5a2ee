/*
 * Draws a MultiLineLabel twice through its public paintLines: first in the emphasis colour shifted
 * one pixel down, then in the foreground colour on top.
 */
package gov.nasa.giss.ui.plaf;

import com.explodingpixels.macwidgets.plaf.EmphasizedLabelUI;

import gov.nasa.giss.ui.label.MultiLineLabel;

import java.awt.Graphics;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;

/**
 * Paints a MultiLineLabel's lines with a light emphasis one pixel below them, as mac_widgets'
 * EmphasizedLabelUI does for a JLabel.
 */
public class EmphasizedMultiLineLabelUI extends ComponentUI
{
    @Override
    public void installUI( JComponent c )
    {
        // Sets the foreground once at install; uninstalling doesn't restore it.
        c.setForeground( EmphasizedLabelUI.DEFAULT_FOCUSED_FONT_COLOR );
    }



    @Override
    public void paint( Graphics g, JComponent c )
    {
        // The cast throws ClassCastException if this UI is set on anything but a MultiLineLabel.
        MultiLineLabel label = (MultiLineLabel) c;
        // Painted first so the text covers it except for a one-pixel lower edge.
        label.paintLines( g, EmphasizedLabelUI.DEFAULT_EMPHASIS_COLOR, 1 );
        label.paintLines( g, label.getForeground(), 0 );
    }
}
