/*
 * Provides static builders for a combo box and a check box: each control is created, given the
 * listener and then set to the regular control size by GuiUtilities.
 */
package gov.nasa.giss.panoply.ui;

import gov.nasa.giss.ui.GuiUtilities;

import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;

/**
 * Builds controls in a size of the Mac look (elsewhere the size changes nothing).
 */
public final class PanGuiUtilities {

  public enum Size { NORMAL }

  /**
   * Private, so the class is used only through its static methods.
   */
  private PanGuiUtilities() {}

  /** An empty combo box; a null listener adds none. */
  public static JComboBox getComboBox(Size size, ActionListener listener) {
    JComboBox cb = new JComboBox();
    cb.addActionListener(listener);
    GuiUtilities.setSizeRegular(cb);
    return cb;
  }

  /** A check box; a null listener adds none. */
  public static JCheckBox getCheckBox(Size size, ActionListener listener, String text,
      boolean selected) {
    JCheckBox cb = new JCheckBox(text, selected);
    cb.addActionListener(listener);
    GuiUtilities.setSizeRegular(cb);
    return cb;
  }
}
