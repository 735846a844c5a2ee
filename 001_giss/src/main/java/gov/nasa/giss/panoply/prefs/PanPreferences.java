package gov.nasa.giss.panoply.prefs;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The user's preferences: a value for each key the program reads, starting from the defaults
 * below, and kept in "preferences.properties" in the settings folder.
 */
public final class PanPreferences {

  private static final Logger LOGGER = LoggerFactory.getLogger(PanPreferences.class);

  private static PanPreferences instance_;

  /** Current values; the key set is fixed by the defaults. */
  private final Map<String, Object> values_ = new LinkedHashMap<>();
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
    values_.put("sources:info.visible", Boolean.TRUE);
    values_.put("sources:nodes.expanded", Boolean.TRUE);
    values_.put("plot:lonlat.proj.name", "Equirectangular");
    // A MapOverlay; none until the overlays are offered as preferences.
    values_.put("plot:lonlat.overlay.1.name", null);
    values_.put("plot:lonlat.overlay.1.invert", Boolean.FALSE);
    values_.put("plot:lonlat.proj.lon0", Double.valueOf(0));
    values_.put("plot:lonlat.proj.lat0", Double.valueOf(0));

    file_ = new File(getSettingsFolder(), "preferences.properties");
    if (!file_.exists())
      return;
    Properties p = new Properties();
    try (InputStream in = new FileInputStream(file_)) {
      p.load(in);
    } catch (IOException exc) {
      LOGGER.warn("Could not read {}: {}", file_, exc.toString());
    }
    // Only values of a known key whose default tells its type are read back.
    for (String key : p.stringPropertyNames()) {
      Object d = values_.get(key);
      String s = p.getProperty(key);
      try {
        if (d instanceof Boolean)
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

  public Object get(String key) {
    return values_.get(key);
  }

  public boolean getBoolean(String key) {
    return (Boolean) values_.get(key);
  }

  public double getDouble(String key) {
    return ((Number) values_.get(key)).doubleValue();
  }

  public String getString(String key) {
    Object o = values_.get(key);
    return (o == null) ? null : o.toString();
  }

  /**
   * Sets a value and saves the preferences.
   */
  public void set(String key, Object value) {
    values_.put(key, value);
    save();
  }

  private void save() {
    Properties p = new Properties();
    for (Map.Entry<String, Object> e : values_.entrySet())
      if (e.getValue() != null)
        p.setProperty(e.getKey(), e.getValue().toString());
    file_.getParentFile().mkdirs();
    try (OutputStream out = new FileOutputStream(file_)) {
      p.store(out, "Preferences");
    } catch (IOException exc) {
      LOGGER.warn("Could not save {}: {}", file_, exc.toString());
    }
  }
}
