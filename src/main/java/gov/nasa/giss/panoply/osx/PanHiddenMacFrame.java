package gov.nasa.giss.panoply.osx;

import gov.nasa.giss.panoply.menu.PanMenuBar;
import gov.nasa.giss.panoply.ui.PanFrame;
import gov.nasa.giss.ui.GuiUtilities;

import java.awt.Rectangle;

import javax.swing.JFrame;

/**
Minimal, undecorated and fully transparent PanFrame for the Macintosh that
contains only a menu bar.
*/
public class PanHiddenMacFrame extends PanFrame {

  /**
   * Lazily created singleton; the null check is not synchronized.
   */
  private static PanHiddenMacFrame instance_;

  /** Returns the shared instance, creating it if needed. */
  public static PanFrame getSharedInstance() {
    if(instance_ == null)
      instance_ = new PanHiddenMacFrame();

    return instance_;
  }

  private PanHiddenMacFrame() {
    // The frame carries this menu bar and has no other content.
    setPanMenuBar(new PanMenuBar(this));
    setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
    setName("Panoply for Macintosh");
    getContentPane().setLayout(null);
    setResizable(false);
    setSize(0, 0);
    setTitle(null);
    setUndecorated(true);
    // Alpha 0 together with zero size and no decorations keeps the frame from being seen.
    getRootPane().putClientProperty("Window.alpha", Float.valueOf(0));

    /* Put this in the middle of the main screen, or at a fixed location
       if the screen bounds are unknown: */
    Rectangle rr = GuiUtilities.getMainScreenBounds();
    // A 1440 by 900 screen at the origin places the frame at 720, 450.
    if(rr == null)
      setLocation(320, 100);
    else
      setLocation(rr.x + rr.width / 2, rr.y + rr.height / 2);
  }

}
