/*
 * Gives every window one shared adapter for its window and focus events, and keeps its PanMenuBar.
 * DO_NOTHING_ON_CLOSE stops the frame from closing by itself: the adapter calls close(), which
 * subclasses override to hide or exit instead of disposing.
 */
package gov.nasa.giss.panoply.ui;

import gov.nasa.giss.panoply.menu.PanMenuBar;

import javax.swing.JFrame;

/**
 * Base class of the program's windows. A PanWindowAdapter refreshes the frame and its menu bar
 * when it becomes active, and sends the user's closing of the window to close().
 */
public class PanFrame extends JFrame {

  private PanMenuBar menuBar_;

  public PanFrame() {
    setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
    PanWindowAdapter adapter = new PanWindowAdapter(this);
    addWindowListener(adapter);
    addWindowFocusListener(adapter);
  }

  /** Installs the menu bar as this frame's JMenuBar. */
  public void setPanMenuBar(PanMenuBar mbar) {
    // Kept here as well, so callers get the PanMenuBar type without casting getJMenuBar.
    menuBar_ = mbar;
    setJMenuBar(mbar);
  }

  /** Returns the menu bar, or null if the frame has none. */
  public PanMenuBar getPanMenuBar() {
    return menuBar_;
  }

  /** Brings the frame's content up to date; called when the frame becomes active. */
  public void refresh() {
  }

  /** Called when the user closes the window; disposes of it. */
  public void close() {
    dispose();
  }
}
