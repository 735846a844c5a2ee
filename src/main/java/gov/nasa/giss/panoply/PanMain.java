/*
 * Runs start-up in two stages. On the calling thread it sets the Mac properties, loads the
 * preferences and bookmarks and installs the login provider; then, on the event thread, it sets
 * the look and feel, shows the Sources window and opens each argument. The Mac properties must be
 * set before any AWT class loads. The credentials provider must be in place before any remote
 * dataset is opened, which the event-thread work may do.
 */
package gov.nasa.giss.panoply;

import gov.nasa.giss.panoply.authentication.PanBasicAuthenticationProvider;
import gov.nasa.giss.panoply.bookmarks.PanBookmarksList;
import gov.nasa.giss.panoply.file.PanFileUtilities;
import gov.nasa.giss.panoply.osx.PanHiddenMacFrame;
import gov.nasa.giss.panoply.prefs.PanPreferences;
import gov.nasa.giss.panoply.sources.PanSourcesFrame;
import gov.nasa.giss.ui.GuiUtilities;
import gov.nasa.giss.util.PlatformUtilities;

import java.awt.EventQueue;
import java.io.File;
import java.net.URI;

import javax.swing.UIManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ucar.httpservices.HTTPSession;

/**
 * Starts the program: the preferences, the bookmarks and history, the login dialog for servers
 * that ask for one, the look and feel, the Sources window (and on the Mac the hidden frame that
 * keeps the menu bar), then opens the files and URLs named as arguments.
 */
public final class PanMain {

  private static final Logger LOGGER = LoggerFactory.getLogger(PanMain.class);

  private PanMain() {}

  /**
   * @param args local dataset paths, and remote dataset URLs (anything with "://").
   */
  public static void main(final String[] args) {
    if (PlatformUtilities.isMacintosh()) {
      System.setProperty("apple.laf.useScreenMenuBar", "true");
      System.setProperty("apple.awt.application.name", "GISS Data Viewer");
    }
    PanPreferences.getSharedInstance();
    PanBookmarksList.loadShared();
    HTTPSession.setGlobalCredentialsProvider(new PanBasicAuthenticationProvider());

    // Swing work runs on the event thread, and the look and feel is set before the first window is
    // built so that window uses it.
    EventQueue.invokeLater(() -> {
      try {
        UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
      } catch (Exception exc) {
        LOGGER.warn("Look and feel not set: {}", exc.toString());
      }
      PanSourcesFrame sframe = PanSourcesFrame.getSharedInstance();
      sframe.setVisible(true);
      if (PlatformUtilities.isMacintosh())
        PanHiddenMacFrame.getSharedInstance().setVisible(true);

      // Each argument is tried on its own, so one bad path or URL shows a message and the rest
      // still open.
      for (String arg : args) {
        try {
          // A relative local path is resolved against the working directory before it becomes a
          // URI.
          if (arg.contains("://"))
            PanFileUtilities.openDataset(new URI(arg));
          else
            PanFileUtilities.openLocalDataset(sframe, new File(arg).getAbsoluteFile().toURI());
        } catch (Exception exc) {
          GuiUtilities.showSlowMessage(sframe, "Could Not Open Dataset", exc.toString());
        }
      }
    });
  }
}
