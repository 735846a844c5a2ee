/*
 * Starts the application, then opens a remote dataset from local stub servers that ask for a
 * login. The test checks the login dialog: it must show the server's host, port and realm, and it
 * must load the dataset once the user and password are given. With Cancel instead, opening must
 * fail with an "Unauthorized" message and no dataset is added. The cancelled attempt uses a second
 * server, so it has its own address. Both servers are stopped and the Sources window is disposed
 * after the test.
 */
package gov.nasa.giss.panoply.authentication;

import static gov.nasa.giss.panoply.PanTestSupport.all;
import static gov.nasa.giss.panoply.PanTestSupport.answerInputDialog;
import static gov.nasa.giss.panoply.PanTestSupport.button;
import static gov.nasa.giss.panoply.PanTestSupport.clickLater;
import static gov.nasa.giss.panoply.PanTestSupport.closeMessageDialog;
import static gov.nasa.giss.panoply.PanTestSupport.datasetCount;
import static gov.nasa.giss.panoply.PanTestSupport.find;
import static gov.nasa.giss.panoply.PanTestSupport.onEdt;
import static gov.nasa.giss.panoply.PanTestSupport.waitFor;
import static gov.nasa.giss.panoply.PanTestSupport.waitForDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import gov.nasa.giss.data.nc.NcDataset;
import gov.nasa.giss.data.nc.NcTestFiles;
import gov.nasa.giss.panoply.PanMain;
import gov.nasa.giss.panoply.PanTestSupport;
import gov.nasa.giss.panoply.sources.PanSourcesFrame;
import gov.nasa.giss.ui.label.MultiLineLabel;

import java.awt.Container;
import java.lang.reflect.Field;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import stubs.StubFileServer;

public class PanBasicAuthenticationDialogTest {

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  private StubFileServer server_, server2_;

  @After
  public void tearDown() throws Exception {
    PanTestSupport.disposeSourcesFrame();
    // A server may still be null if the test failed before creating it.
    for (StubFileServer s : new StubFileServer[] { server_, server2_ })
      if (s != null)
        s.stop();
  }

  /** Opens the URL with File > Open Remote Dataset… and returns the login dialog it brings. */
  private static JDialog openAndWaitForLogin(PanSourcesFrame sframe, String url) throws Exception {
    // The menu item is looked up on the event thread and clicked later, because the input dialog
    // it opens is modal.
    clickLater(onEdt(() -> sframe.getPanMenuBar().getMenuByName("file-menu").getItemByName("open-remote-dataset")));
    answerInputDialog("Open Remote Dataset", url);
    return waitForDialog("Authenticate");
  }

  /** All texts the dialog shows: its labels, and the lines of its message. */
  private static String texts(Container root) throws Exception {
    StringBuilder sb = new StringBuilder();
    for (JLabel l : all(root, JLabel.class))
      sb.append(l.getText()).append('\n');
    // the message label keeps its lines to itself
    Field f = MultiLineLabel.class.getDeclaredField("lines_");
    f.setAccessible(true);
    for (MultiLineLabel m : all(root, MultiLineLabel.class))
      sb.append(String.join("\n", (String[]) f.get(m))).append('\n');
    return sb.toString();
  }

  @Test
  public void asksForTheLoginTheServerWantsAndOpensWithItOrFailsOnCancel() throws Exception {
    NcTestFiles.regular(tmp.getRoot());
    server_ = new StubFileServer(tmp.getRoot(), 0, "alice", "s3cret", "Test Data");
    server2_ = new StubFileServer(tmp.getRoot(), 0, "alice", "s3cret", "Test Data");
    // Set before PanMain.main, so the started application reads its settings from the temporary
    // folder.
    PanTestSupport.useTempSettings();
    // the start registers the login dialog with netCDF-Java's HTTP layer
    PanMain.main(new String[0]);
    PanSourcesFrame sframe = onEdt(PanSourcesFrame::getSharedInstance);
    waitFor("the Sources window", sframe::isShowing);
    // The count is taken after startup, and later checks compare against it instead of assuming
    // zero.
    int before = onEdt(() -> datasetCount(sframe));

    JDialog login = openAndWaitForLogin(sframe, server_.url("regular.nc"));
    onEdt(() -> {
      String shown = texts(login.getContentPane());
      assertTrue(shown, shown.contains("localhost:" + server_.getPort()));
      assertTrue(shown, shown.contains("Test Data"));
      find(login.getContentPane(), JTextField.class).setText("alice");
      find(login.getContentPane(), JPasswordField.class).setText("s3cret");
      button(login.getContentPane(), "Load").doClick();
      return null;
    });
    // Loading happens after the dialog closes, so the test waits for the count to go up by one.
    waitFor("the protected dataset", () -> datasetCount(sframe) == before + 1);
    onEdt(() -> {
      assertEquals(server_.url("regular.nc"), ((NcDataset) sframe.getSelectedNode()).getLocation());
      return null;
    });

    JDialog cancelled = openAndWaitForLogin(sframe, server2_.url("regular.nc"));
    onEdt(() -> {
      button(cancelled.getContentPane(), "Cancel").doClick();
      return null;
    });
    // Cancel brings a "Could Not Open Dataset" error whose message contains "Unauthorized". The
    // helper also closes that dialog.
    assertTrue(closeMessageDialog("Could Not Open Dataset").contains("Unauthorized"));
    // The cancelled attempt adds no dataset.
    assertEquals(before + 1, (int) onEdt(() -> datasetCount(sframe)));
  }
}
