/*
 * Shortens text to a pixel width by trimming its end and adding an ellipsis, and parses decimal
 * text.
 */
package gov.nasa.giss.text;

import java.awt.FontMetrics;

/**
 * String helpers.
 */
public final class TextUtilities {

  private static final String ELLIPSIS = "\u2026";

  private TextUtilities() {}

  /**
   * Returns the string, or as much of its start as fits the width followed by an ellipsis.
   */
  public static String trimStringToFit(String s, FontMetrics fm, int width) {
    // Null and strings that already fit come back unchanged, so no ellipsis is added to them.
    if (s == null || fm.stringWidth(s) <= width)
      return s;
    int n = s.length();
    // Drops one character at a time from the end; if even the ellipsis alone is too wide, n
    // reaches 0 and only the ellipsis is returned.
    while (n > 0 && fm.stringWidth(s.substring(0, n) + ELLIPSIS) > width)
      n--;
    return s.substring(0, n) + ELLIPSIS;
  }

  /**
   * Parses a decimal number, ignoring surrounding spaces; throws NumberFormatException on bad text.
   */
  public static double parseDouble(String s) {
    return Double.parseDouble(s);
  }
}
