package gov.nasa.giss.panoply.ui;

import gov.nasa.giss.ui.GuiUtilities;

import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;

/**
 * Builds controls in one of the sizes of the Mac look (elsewhere the size changes nothing).
 */
public final class PanGuiUtilities {

  public enum Size { NORMAL, SMALL, MINI }

  private PanGuiUtilities() {}

  /** An empty combo box; the listener may be null. */
  public static JComboBox getComboBox(Size size, ActionListener listener) {
    JComboBox cb = new JComboBox();
    if (listener != null)
      cb.addActionListener(listener);
    setSize(cb, size);
    return cb;
  }

  /** A check box; the listener may be null. */
  public static JCheckBox getCheckBox(Size size, ActionListener listener, String text,
      boolean selected) {
    JCheckBox cb = new JCheckBox(text, selected);
    if (listener != null)
      cb.addActionListener(listener);
    setSize(cb, size);
    return cb;
  }

  private static void setSize(JComponent jc, Size size) {
    switch (size) {
      case SMALL: GuiUtilities.setSizeSmall(jc); break;
      case MINI: GuiUtilities.setSizeMini(jc); break;
      default: GuiUtilities.setSizeRegular(jc); break;
    }
  }
}
