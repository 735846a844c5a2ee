/*
 * Builds menus and menu items whose labels and keyboard shortcuts are looked up by key in the
 * MENUS properties. The shortcut modifier depends on the platform.
 */
package gov.nasa.giss.panoply.menu;

import gov.nasa.giss.panoply.ui.PanFrame;
import gov.nasa.giss.panoply.util.PanProperties;
import gov.nasa.giss.ui.menu.GissMenu;
import gov.nasa.giss.util.PlatformUtilities;

import javax.swing.Action;
import javax.swing.JMenuItem;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.KeyStroke;

/**
 * A menu of a PanFrame whose label and items' labels come from PanProperties.MENUS.
 */
public class PanMenu extends GissMenu {

  private static final PanProperties MENUS = PanProperties.MENUS;

  /**
   * The frame that owns the menu, available to subclasses.
   */
  protected PanFrame pframe_;

  /**
   * A menu named mname, labelled with its MENUS text.
   */
  public PanMenu(PanFrame parent, String mname) {
    super();
    pframe_ = parent;
    setName(mname);
    setText(MENUS.getString(mname));
  }

  /**
   * An unnamed menu (a submenu); its caller sets the text.
   */
  public PanMenu(PanFrame parent) {
    super();
    pframe_ = parent;
  }

  /**
   * Makes an item named key, labelled with its MENUS text and given the shortcut of
   * "key.accelerator" if there is one. A null action leaves the item without one.
   */
  public JMenuItem makeItemFromProperties(String key, Action a) {
    return initItem(new JMenuItem(), key, a);
  }

  /** Like makeItemFromProperties, as a radio button item. */
  public JRadioButtonMenuItem makeRadioItemFromProperties(String key, Action a) {
    return initItem(new JRadioButtonMenuItem(), key, a);
  }

  private static <T extends JMenuItem> T initItem(T item, String key, Action a) {
    // Setting an action copies the action's name into the item's text. The text is therefore set
    // afterwards, so the MENUS label is the one kept.
    if (a != null)
      item.setAction(a);
    item.setName(key);
    item.setText(MENUS.getString(key));
    String akey = key + ".accelerator";
    if (MENUS.containsKey(akey)) {
      // Command on Macintosh and Control elsewhere: an accelerator value of "O" becomes "meta O"
      // or "ctrl O".
      String modifier = PlatformUtilities.isMacintosh() ? "meta " : "ctrl ";
      item.setAccelerator(KeyStroke.getKeyStroke(modifier + MENUS.getString(akey)));
    }
    return item;
  }
}
