/*
 * A menu action that prompts for a folder name over the Sources window and adds a folder with the
 * trimmed name to the bookmarks subpanel.
 */
package gov.nasa.giss.panoply.action;

import gov.nasa.giss.panoply.bookmarks.PanBookmarksTreeTablePanel;
import gov.nasa.giss.panoply.sources.PanSourcesFrame;
import gov.nasa.giss.panoply.util.PanProperties;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

/**
 * Asks for a name and adds a bookmarks folder of that name to the Bookmarks tab.
 */
public class PanAddBookmarkFolderAction extends AbstractAction {

  public PanAddBookmarkFolderAction() {
    super(PanProperties.MENUS.getString("add-bookmark-folder"));
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    PanSourcesFrame sframe = PanSourcesFrame.getSharedInstance();
    String name = JOptionPane.showInputDialog(sframe, "Name of the new folder:",
        "New Bookmarks Folder", JOptionPane.QUESTION_MESSAGE);
    // A cancelled dialog gives null and a blank name is refused, so no folder with an empty name
    // is created.
    if (name == null || name.trim().isEmpty())
      return;
    // The Bookmarks tab is shown before the folder is added, and its subpanel is cast to the
    // tree-table panel that has addFolder.
    sframe.showSubpanel(PanSourcesFrame.Subpanel.BOOKMARKS);
    ((PanBookmarksTreeTablePanel) sframe.getSubpanel(PanSourcesFrame.Subpanel.BOOKMARKS))
        .addFolder(name.trim());
  }
}
