/*
 * Answers HTTP login requests by asking the user, and blocks the calling thread until the user
 * answers. The dialog always runs on the event thread: directly when the caller is already on it,
 * otherwise through invokeAndWait. The answer comes back to the calling thread through a
 * one-element array. Nothing is stored between requests.
 */
package gov.nasa.giss.panoply.authentication;

import gov.nasa.giss.panoply.sources.PanSourcesFrame;

import java.awt.EventQueue;

import org.apache.http.auth.AuthScope;
import org.apache.http.auth.Credentials;
import org.apache.http.client.CredentialsProvider;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Credentials provider of netCDF-Java's HTTP layer: when a server asks for a login, it asks the
 * user with a PanBasicAuthenticationDialog over the Sources window. Cancel gives no credentials,
 * so the server's refusal ends the request.
 */
public class PanBasicAuthenticationProvider implements CredentialsProvider {

  private static final Logger LOGGER = LoggerFactory.getLogger(PanBasicAuthenticationProvider.class);

  /** Called on the thread that opens the dataset; the dialog is shown on the event thread. */
  @Override
  public Credentials getCredentials(AuthScope scope) {
    // A lambda cannot assign a local variable, so a one-element array carries the dialog's answer
    // back out.
    Credentials[] result = new Credentials[1];
    Runnable ask = () -> {
      PanBasicAuthenticationDialog dialog =
        new PanBasicAuthenticationDialog(PanSourcesFrame.getSharedInstance(), scope);
      dialog.setVisible(true);
      // The answer is read once setVisible returns, and the dialog is then released.
      result[0] = dialog.getCredentials();
      dialog.dispose();
    };
    try {
      // invokeAndWait throws an Error when called from the event thread itself, so on that thread
      // the dialog runs directly.
      if (EventQueue.isDispatchThread())
        ask.run();
      else
        EventQueue.invokeAndWait(ask);
    } catch (Exception exc) {
      // On an interruption or a failure inside the dialog, result[0] stays null and the request
      // goes on without credentials.
      LOGGER.warn("No login asked for {}: {}", scope, exc.toString());
    }
    return result[0];
  }

  /** Nothing is kept: the HTTP layer keeps the credentials it was given. */
  @Override
  public void setCredentials(AuthScope scope, Credentials credentials) {}

  @Override
  public void clear() {}
}
