/*
 * Refuses any insertion that would leave text other than an optional minus sign followed by
 * digits. Deletions are not checked, but removing characters from such text always leaves such
 * text.
 */
package gov.nasa.giss.text;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * A text document that holds only an integer: an optional leading minus sign and digits.
 */
public class IntegerDocument extends PlainDocument {

  @Override
  public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
    if (str == null)
      return;
    String current = getText(0, getLength());
    // The whole result is tested: typing "5" before "-3" gives "5-3", which is refused.
    String proposed = current.substring(0, offs) + str + current.substring(offs);
    if (proposed.matches("-?\\d*"))
      super.insertString(offs, str, a);
  }

  /**
   * The integer shown; 0 when the text is empty or only a minus sign.
   */
  public int getValue() {
    try {
      String s = getText(0, getLength());
      if (s.isEmpty() || s.equals("-"))
        return 0;
      return Integer.parseInt(s);
    } catch (BadLocationException exc) {
      return 0;
    }
  }
}
