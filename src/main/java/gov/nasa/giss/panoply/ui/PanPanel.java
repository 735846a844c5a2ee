package gov.nasa.giss.panoply.ui;

import javax.swing.JPanel;

/**
 * Base class of the program's panels.
 */
public class PanPanel extends JPanel {
}
