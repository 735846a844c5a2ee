/*
 * Checks that the Edit menu's copy, paste, select-all and cut items act on the focused text field,
 * and only once per click. The field is placed in a PanFrame with a PanMenuBar and focused. The
 * test waits until the field is the permanent focus owner, because the menu items work on
 * whichever component holds focus. It then checks the system clipboard and the field's text after
 * each item.
 */
package gov.nasa.giss.panoply.menu;

import static gov.nasa.giss.panoply.PanTestSupport.onEdt;
import static gov.nasa.giss.panoply.PanTestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import gov.nasa.giss.panoply.PanTestSupport;
import gov.nasa.giss.panoply.ui.PanFrame;
import gov.nasa.giss.ui.menu.GissMenu;

import java.awt.KeyboardFocusManager;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;

import javax.swing.JTextField;

import org.junit.After;
import org.junit.Test;

public class PanEditMenuTest {

  private PanFrame frame_;

  @After
  public void tearDown() throws Exception {
    onEdt(() -> {
      frame_.dispose();
      return null;
    });
  }

  private static String clipboard() throws Exception {
    // Reads the system clipboard as a string; this throws if the clipboard holds no text.
    return (String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
  }

  @Test
  public void cutCopyPasteAndSelectAllActOnceOnTheFocusedTextField() throws Exception {
    PanTestSupport.useTempSettings();
    JTextField field = onEdt(() -> {
      frame_ = new PanFrame();
      frame_.setPanMenuBar(new PanMenuBar(frame_));
      JTextField f = new JTextField("hello world", 20);
      frame_.add(f);
      frame_.pack();
      frame_.setVisible(true);
      f.requestFocus();
      return f;
    });
    // Focus arrives asynchronously after the frame is shown; until it does, the menu items would
    // have no target.
    waitFor("focus in the field", () -> KeyboardFocusManager.getCurrentKeyboardFocusManager()
        .getPermanentFocusOwner() == field);
    GissMenu edit = onEdt(() -> frame_.getPanMenuBar().getMenuByName("edit-menu"));

    onEdt(() -> {
      field.select(0, 5);
      edit.getItemByName("copy").doClick();
      return null;
    });
    assertEquals("hello", clipboard());

    onEdt(() -> {
      field.setCaretPosition(field.getText().length());
      edit.getItemByName("paste").doClick();
      // The copied "hello" appears exactly once at the caret; pasting twice would give "hello
      // worldhellohello".
      assertEquals("hello worldhello", field.getText());

      edit.getItemByName("select-all").doClick();
      assertEquals("hello worldhello", field.getSelectedText());
      edit.getItemByName("cut").doClick();
      // Cut empties the field, and the clipboard then holds the whole cut text, replacing the
      // earlier "hello".
      assertEquals("", field.getText());
      return null;
    });
    assertEquals("hello worldhello", clipboard());
  }
}
