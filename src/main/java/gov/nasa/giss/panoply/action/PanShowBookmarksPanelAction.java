/*
 * A single shared menu action that brings back the Sources window even when minimized, shows it,
 * raises it above other windows and switches it to the Bookmarks tab.
 */
package gov.nasa.giss.panoply.action;

import gov.nasa.giss.panoply.sources.PanSourcesFrame;
import gov.nasa.giss.panoply.util.PanProperties;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JFrame;

/**
 * Brings the Sources window to the front with its Bookmarks tab shown.
 */
public class PanShowBookmarksPanelAction extends AbstractAction {

  /**
   * Created on first request and reused afterwards, so every menu that asks for it gets the same
   * action object.
   */
  private static PanShowBookmarksPanelAction instance_;

  public static PanShowBookmarksPanelAction getSharedInstance() {
    if (instance_ == null)
      instance_ = new PanShowBookmarksPanelAction();
    return instance_;
  }

  private PanShowBookmarksPanelAction() {
    super(PanProperties.MENUS.getString("show-all-bookmarks"));
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    PanSourcesFrame sframe = PanSourcesFrame.getSharedInstance();
    // The NORMAL state is restored first, so a minimized window comes back before it is shown and
    // raised.
    sframe.setState(JFrame.NORMAL);
    sframe.setVisible(true);
    sframe.toFront();
    sframe.showSubpanel(PanSourcesFrame.Subpanel.BOOKMARKS);
  }
}
