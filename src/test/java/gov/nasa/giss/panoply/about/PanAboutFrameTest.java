/*
 * Checks that Help > About shows the shared About window, and that bringing the Sources window to
 * the front hides it again. Both shared windows are disposed after each test, so later tests start
 * without them.
 */
package gov.nasa.giss.panoply.about;

import static gov.nasa.giss.panoply.PanTestSupport.onEdt;
import static gov.nasa.giss.panoply.PanTestSupport.waitFor;

import gov.nasa.giss.panoply.PanTestSupport;
import gov.nasa.giss.panoply.sources.PanSourcesFrame;

import org.junit.After;
import org.junit.Test;

public class PanAboutFrameTest {

  @After
  public void tearDown() throws Exception {
    onEdt(() -> {
      PanAboutFrame.getSharedInstance().dispose();
      return null;
    });
    PanTestSupport.disposeSourcesFrame();
  }

  @Test
  public void helpAboutOpensTheAboutWindowWhichHidesWhenAnotherWindowBecomesActive() throws Exception {
    PanSourcesFrame sframe = PanTestSupport.showEmptySourcesFrame();
    // The Sources window must be active first. Only then does the final wait measure the effect of
    // toFront rather than the state at startup.
    waitFor("the Sources window active", sframe::isActive);
    onEdt(() -> {
      sframe.getPanMenuBar().getMenuByName("help-menu").getItemByName("show-about").doClick();
      return null;
    });
    // The shared instance is fetched only after the click, so the window under test is the one the
    // menu item showed.
    PanAboutFrame about = onEdt(PanAboutFrame::getSharedInstance);
    waitFor("the about window active", () -> about.isShowing() && about.isActive());

    onEdt(() -> {
      sframe.toFront();
      sframe.requestFocus();
      return null;
    });
    // Being behind another window is not enough: the About window must no longer be visible, and
    // the Sources window must be active.
    waitFor("the about window hidden", () -> !about.isVisible() && sframe.isActive());
  }
}
