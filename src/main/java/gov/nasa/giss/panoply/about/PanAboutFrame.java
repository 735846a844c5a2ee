/*
 * Builds one about window lazily and keeps it: getSharedInstance creates it on the first call, and
 * close only hides it, so later calls show the same window.
 */
package gov.nasa.giss.panoply.about;

import gov.nasa.giss.panoply.ui.PanFrame;
import gov.nasa.giss.panoply.ui.PanGuiConstants;

import java.awt.Font;
import java.awt.GridLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * The about window (Help > About), one for the program. It hides itself when another window
 * becomes active (see PanWindowAdapter).
 */
public class PanAboutFrame extends PanFrame {

  private static PanAboutFrame instance_;

  public static PanAboutFrame getSharedInstance() {
    if (instance_ == null)
      instance_ = new PanAboutFrame();
    return instance_;
  }

  private PanAboutFrame() {
    setTitle("About");
    setResizable(false);

    JLabel name = new JLabel("GISS Data Viewer", SwingConstants.CENTER);
    name.setFont(name.getFont().deriveFont(Font.BOLD, 18f));
    // One column whose rows grow as labels are added, with standard spacing between them.
    JPanel p = new JPanel(new GridLayout(0, 1, 0, PanGuiConstants.STD_SPACING));
    p.setBorder(PanGuiConstants.STD_BORDER);
    p.add(name);
    p.add(new JLabel("Views netCDF, HDF and GRIB datasets, local or remote.", SwingConstants.CENTER));
    p.add(new JLabel("Built on netCDF-Java 4.5.5; running on Java "
        + System.getProperty("java.version") + ".", SwingConstants.CENTER));
    setContentPane(p);
    pack();
    // A null component centers the window on the screen.
    setLocationRelativeTo(null);
  }

  /** Hides the window, keeping it for the next time. */
  @Override
  public void close() {
    // Hiding rather than disposing keeps instance_ valid for the next getSharedInstance call.
    setVisible(false);
  }
}
