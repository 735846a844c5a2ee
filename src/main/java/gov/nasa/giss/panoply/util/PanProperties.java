/*
 * Each constant loads its bundle once, when the enum is initialized, so a missing bundle fails
 * then rather than at the first lookup.
 */
package gov.nasa.giss.panoply.util;

import java.util.ResourceBundle;

/**
 * The program's texts, read from the .properties files beside this class: MENUS holds the menu
 * and item labels (and, under "key.accelerator", the item's shortcut key), SOURCES the labels of
 * the Sources window: its title, tabs and actions.
 */
public enum PanProperties {

  MENUS("menus"),
  SOURCES("sources");

  private final ResourceBundle bundle_;

  PanProperties(String name) {
    bundle_ = ResourceBundle.getBundle("gov.nasa.giss.panoply.util." + name);
  }

  /**
   * @throws java.util.MissingResourceException if there is no such key.
   */
  public String getString(String key) {
    return bundle_.getString(key);
  }

  /**
   * Lets callers test optional keys, such as an accelerator, where getString would throw.
   */
  public boolean containsKey(String key) {
    return bundle_.containsKey(key);
  }
}
