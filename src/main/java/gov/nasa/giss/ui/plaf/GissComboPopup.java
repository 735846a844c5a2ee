/*
 * Uses mac_widgets' EPComboPopup as the HUD combo box's pop-up list.
 */
package gov.nasa.giss.ui.plaf;

import com.explodingpixels.widgets.plaf.EPComboPopup;

import javax.swing.JComboBox;

/**
 * The pop-up list of a HUD combo box: mac_widgets' EPComboPopup.
 */
public class GissComboPopup extends EPComboPopup
{
    public GissComboPopup( JComboBox comboBox )
    {
        super( comboBox );
    }
}
