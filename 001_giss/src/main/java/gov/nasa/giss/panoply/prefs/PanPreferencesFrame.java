package gov.nasa.giss.panoply.prefs;

import gov.nasa.giss.panoply.ui.PanFrame;

/**
 * The preferences window (Edit > Preferences), one for the program. For now an empty window;
 * its panels come with the preferences window's own work.
 */
public class PanPreferencesFrame extends PanFrame {

  private static PanPreferencesFrame instance_;

  public static PanPreferencesFrame getSharedInstance() {
    if (instance_ == null)
      instance_ = new PanPreferencesFrame();
    return instance_;
  }

  private PanPreferencesFrame() {
    setTitle("Preferences");
    setSize(480, 320);
    setLocationRelativeTo(null);
  }

  /** Hides the window, keeping it for the next time. */
  @Override
  public void close() {
    setVisible(false);
  }
}
