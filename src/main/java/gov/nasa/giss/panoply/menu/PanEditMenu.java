/*
 * Builds the Edit menu for a frame. Cut, Copy and Paste get no action of their own. Instead each
 * carries the name of the matching TransferHandler action as its command and reports to one static
 * TransferActionListener that all edit menus share. Undo, Clear, Find and Find Next are added
 * disabled with no action. Select All uses SelectAllAction, and only outside Macintosh a
 * Preferences item opens the shared preferences frame.
 */
package gov.nasa.giss.panoply.menu;

import gov.nasa.giss.panoply.prefs.PanPreferencesFrame;
import gov.nasa.giss.panoply.ui.PanFrame;
import gov.nasa.giss.ui.action.SelectAllAction;
import gov.nasa.giss.ui.event.TransferActionListener;
import gov.nasa.giss.util.PlatformUtilities;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.TransferHandler;

public class PanEditMenu extends PanMenu {
  /**
   * Created by the first constructor call and reused by every later menu.
   */
  private static TransferActionListener transferListener_;

  public PanEditMenu(PanFrame parent) {
    super(parent, "edit-menu");

    // if we haven't already, create the shared transfer action listener
    if(transferListener_ == null) {
      transferListener_ = new TransferActionListener();
    }

    // Undo    (undo)
    JMenuItem undoItem = makeItemFromProperties("undo", null);
    // add() returns the item, so enabling is chained onto it.
    add(undoItem).setEnabled(false);

    addSeparator();

    // Cut     (cut)
    // The items get no action of their own, only the shared listener, so each acts once.
    JMenuItem cutItem = makeItemFromProperties("cut", null);
    // The listener gets this command string, the name of TransferHandler's cut action.
    cutItem.setActionCommand((String)TransferHandler.getCutAction().getValue(Action.NAME));
    cutItem.addActionListener(transferListener_);
    add(cutItem).setEnabled(true);

    // Copy    (copy)
    JMenuItem copyItem = makeItemFromProperties("copy", null);
    copyItem.setActionCommand((String)TransferHandler.getCopyAction().getValue(Action.NAME));
    copyItem.addActionListener(transferListener_);
    add(copyItem).setEnabled(true);

    // Paste   (paste)
    JMenuItem pasteItem = makeItemFromProperties("paste", null);
    pasteItem.setActionCommand((String)TransferHandler.getPasteAction().getValue(Action.NAME));
    pasteItem.addActionListener(transferListener_);
    add(pasteItem).setEnabled(true);

    // Clear
    JMenuItem clearItem = makeItemFromProperties("clear", null);
    add(clearItem).setEnabled(false);

    // Select All   (select-all)
    AbstractAction selectAllAction = new SelectAllAction();
    JMenuItem selectAllItem = makeItemFromProperties("select-all", selectAllAction);
    add(selectAllItem).setEnabled(true);

    addSeparator();

    // Find...   (find)
    JMenuItem findItem = makeItemFromProperties("find", null);
    add(findItem).setEnabled(false);

    // Find Next   (find-next)
    JMenuItem findNextItem = makeItemFromProperties("find-next", null);
    add(findNextItem).setEnabled(false);

    // Preferences   (show-preferences)
    if(!PlatformUtilities.isMacintosh()) {
      AbstractAction preferencesAction = new AbstractAction() {
        public void actionPerformed(ActionEvent e) {
          PanPreferencesFrame pf = PanPreferencesFrame.getSharedInstance();
          // Restores the frame if it is iconified, before raising and showing it.
          pf.setState(JFrame.NORMAL);
          pf.toFront();
          pf.setVisible(true);
        }};
      JMenuItem preferencesItem = makeItemFromProperties("show-preferences", preferencesAction);
      add(preferencesItem).setEnabled(true);
    }
  }

}
