/*
 * Holds one value per known preference key. The constructor seeds the defaults and then overwrites
 * them from the properties file in the settings folder, and every set rewrites the whole file. The
 * defaults fix each value's type: Booleans, Doubles, Strings, and for the overlay key a
 * MapOverlay. The overlay is stored by its file name and turned back into an object through the
 * cached getOverlay lookup. Projection visibility is not held here: it is passed to
 * PanProjectionPrefs on load and read back from it on save.
 */
package gov.nasa.giss.panoply.prefs;

import gov.nasa.giss.map.overlay.CNOBOverlay;
import gov.nasa.giss.map.overlay.MapOverlay;
import gov.nasa.giss.map.overlay.MaskOverlay;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The user's preferences: a value for each key the program reads, starting from the defaults
 * below, and kept in "preferences.properties" in the settings folder. The overlay key holds a
 * MapOverlay, kept by its name; the visibility of each projection (PanProjectionPrefs) is kept with
 * the preferences too.
 */
public final class PanPreferences {

  private static final Logger LOGGER = LoggerFactory.getLogger(PanPreferences.class);

  private static final String OVERLAY_KEY = "plot:lonlat.overlay.1.name";
  private static final String PROJECTION_PREFIX = "projection:";
  private static final String VISIBLE_SUFFIX = ".visible";

  /** The overlays shipped as resources beside the overlay classes, by file name. */
  private static final String[] OVERLAY_NAMES = { "placeholder-outlines.cnob", "placeholder-mask.png" };
  /**
   * Loaded overlays by name, holding null for names that gave none, so containsKey in getOverlay
   * can tell a cached null from a name not yet tried.
   */
  private static final Map<String, MapOverlay> OVERLAYS = new HashMap<>();

  private static PanPreferences instance_;

  /** Current values; the key set is fixed by the defaults. */
  private final Map<String, Object> values_ = new LinkedHashMap<>();
  /**
   * Fixed in the constructor, so save() keeps writing to the same file even if giss.settings.dir
   * changes later.
   */
  private final File file_;

  /** Created on first use, reading the settings folder named at that time. */
  public static synchronized PanPreferences getSharedInstance() {
    if (instance_ == null)
      instance_ = new PanPreferences();
    return instance_;
  }

  /**
   * The folder holding preferences, bookmarks and history: the one named by the system property
   * "giss.settings.dir", else ".gissviewer" in the user's home folder.
   */
  public static File getSettingsFolder() {
    String dir = System.getProperty("giss.settings.dir");
    if (dir != null)
      return new File(dir);
    return new File(System.getProperty("user.home"), ".gissviewer");
  }

  private PanPreferences() {
    // The defaults go in first because their types decide how each stored string is parsed below;
    // a stored key with no default is dropped, apart from the overlay and projection keys.
    values_.put("sources:info.visible", Boolean.TRUE);
    values_.put("sources:nodes.expanded", Boolean.TRUE);
    values_.put("plot:lonlat.proj.name", "Equirectangular");
    // A MapOverlay, or null for none.
    values_.put(OVERLAY_KEY, getOverlay(OVERLAY_NAMES[0]));
    values_.put("plot:lonlat.overlay.1.invert", Boolean.FALSE);
    values_.put("plot:lonlat.proj.lon0", Double.valueOf(0));
    values_.put("plot:lonlat.proj.lat0", Double.valueOf(0));

    file_ = new File(getSettingsFolder(), "preferences.properties");
    // With no file yet the defaults stand, and nothing is written until the first set or save.
    if (!file_.exists())
      return;
    Properties p = new Properties();
    try (InputStream in = new FileInputStream(file_)) {
      p.load(in);
    } catch (IOException exc) {
      // A read error is only logged; the defaults stand for every key the loop below does not
      // find.
      LOGGER.warn("Could not read {}: {}", file_, exc.toString());
    }
    // Only values of a known key whose default tells its type are read back.
    for (String key : p.stringPropertyNames()) {
      Object d = values_.get(key);
      String s = p.getProperty(key);
      try {
        // The stored name goes back through getOverlay, so an empty or unknown name gives null,
        // meaning no overlay.
        if (key.equals(OVERLAY_KEY))
          values_.put(key, getOverlay(s));
        else if (key.startsWith(PROJECTION_PREFIX) && key.endsWith(VISIBLE_SUFFIX))
          PanProjectionPrefs.setVisible(
              key.substring(PROJECTION_PREFIX.length(), key.length() - VISIBLE_SUFFIX.length()), s);
        else if (d instanceof Boolean)
          values_.put(key, Boolean.valueOf(s));
        else if (d instanceof Double)
          values_.put(key, Double.valueOf(s));
        else if (d instanceof String)
          values_.put(key, s);
      } catch (NumberFormatException exc) {
        LOGGER.warn("Preference {} ignored: {}", key, s);
      }
    }
  }

  /**
   * Returns null for an unknown key, and for the overlay key when no overlay is set.
   */
  public Object get(String key) {
    return values_.get(key);
  }

  public boolean getBoolean(String key) {
    // Unboxes the stored value, so the key must hold a Boolean; a key with no value throws
    // NullPointerException.
    return (Boolean) values_.get(key);
  }

  public double getDouble(String key) {
    // Any Number is accepted, so a value set as an Integer still reads back as a double.
    return ((Number) values_.get(key)).doubleValue();
  }

  /** For an overlay, its name: the last part of its identifier. */
  public String getString(String key) {
    Object o = values_.get(key);
    if (o instanceof MapOverlay) {
      String id = ((MapOverlay) o).getIdentifier();
      // Keeps the text after the last slash; an identifier with no slash gives -1 + 1 = 0, so the
      // whole identifier is returned.
      return id.substring(id.lastIndexOf('/') + 1);
    }
    return (o == null) ? null : o.toString();
  }

  /** The names of the shipped overlays. */
  public static String[] getOverlayNames() {
    // Returns a copy, so callers cannot reorder or replace the shipped names.
    return OVERLAY_NAMES.clone();
  }

  /**
   * Returns the shipped overlay of that name, read once and then kept; null for any other name or
   * one that cannot be read.
   */
  public static synchronized MapOverlay getOverlay(String name) {
    if (OVERLAYS.containsKey(name))
      return OVERLAYS.get(name);
    MapOverlay overlay = null;
    // Only shipped names are looked up as resources beside MapOverlay; any other name, including
    // the empty one saved for no overlay, gives a null url and so a null overlay.
    URL url = Arrays.asList(OVERLAY_NAMES).contains(name) ? MapOverlay.class.getResource(name) : null;
    try {
      if (url != null)
        overlay = name.endsWith(".cnob") ? new CNOBOverlay(url) : new MaskOverlay(url);
    } catch (IOException | InterruptedException exc) {
      LOGGER.warn("Could not read overlay {}: {}", name, exc.toString());
    }
    // A failure is cached as null too, so a name that could not be read is not tried again.
    OVERLAYS.put(name, overlay);
    return overlay;
  }

  /**
   * Sets a value and saves the preferences. The overlay key takes a MapOverlay or null.
   */
  public void set(String key, Object value) {
    // Every call rewrites the whole file, so setting two keys in a row writes it twice.
    values_.put(key, value);
    save();
  }

  /** Saves the preferences, with the projections' visibility. */
  public void save() {
    Properties p = new Properties();
    // Each value is written as getString gives it: Booleans as "true" or "false", Doubles such as
    // "0.0", and the overlay as its file name.
    for (String key : values_.keySet()) {
      String s = getString(key);
      // A null overlay is kept as an empty name, so that "none" is read back as none.
      p.setProperty(key, (s == null) ? "" : s);
    }
    // Visibility is read from PanProjectionPrefs at save time, giving one
    // "projection:<name>.visible" entry per global projection.
    for (String name : PanProjectionPrefs.getGlobal(false))
      p.setProperty(PROJECTION_PREFIX + name + VISIBLE_SUFFIX, String.valueOf(PanProjectionPrefs.isVisible(name)));
    // Creates the settings folder on the first save; the result is not checked, so a failure shows
    // up as the write error logged below.
    file_.getParentFile().mkdirs();
    try (OutputStream out = new FileOutputStream(file_)) {
      p.store(out, "Preferences");
    } catch (IOException exc) {
      LOGGER.warn("Could not save {}: {}", file_, exc.toString());
    }
  }
}
