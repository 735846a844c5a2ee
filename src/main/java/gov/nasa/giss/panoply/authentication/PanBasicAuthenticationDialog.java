/*
 * Shows a modal login dialog that names the host, port and realm of an authentication scope and
 * collects a user name and password. Because the dialog is modal, a caller's setVisible(true)
 * blocks until Load or Cancel hides it. Load builds credentials from the two fields and sets the
 * success flag, while Cancel clears the credentials. Afterwards the caller reads isSuccessful and
 * getCredentials, or reads the raw field text through getUserid and getPasswd.
 */
package gov.nasa.giss.panoply.authentication;

import gov.nasa.giss.panoply.ui.PanGuiConstants;
import gov.nasa.giss.ui.GuiUtilities;
import gov.nasa.giss.ui.QuickBox;
import gov.nasa.giss.ui.label.MultiLineLabel;
import gov.nasa.giss.util.PlatformUtilities;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.UIManager;

import net.schmunk.ui.FGConstraint;
import net.schmunk.ui.FlexingGridLayout;

import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>
 * Dialog allowing the user to provide a User ID and password for basic authentication with
 * a server.
 * 
 * </p>
 *
 */
public class PanBasicAuthenticationDialog extends JDialog {

  private static final Logger LOGGER = LoggerFactory.getLogger(PanBasicAuthenticationDialog.class);

  private JTextField nameTF_;
  private JPasswordField passwdTF_;
  private boolean success_;
  private UsernamePasswordCredentials credentials_;
  
  public PanBasicAuthenticationDialog(JFrame parent, AuthScope scope) {

    super(parent, "Authenticate", true);
    
    // The newline splits the message, so the host and port from the scope sit on their own line.
    MultiLineLabel messageLabel = new MultiLineLabel("To access the dataset, you must log in to this area\non " + scope.getHost() + ":" + scope.getPort() + ":", 2);
    
    JLabel realmLabel = new JLabel("    " + scope.getRealm());
    
    JLabel warningLabel = new JLabel("Your password will be sent unencrypted.");
    
    JLabel nameLabel = new JLabel("Name: ");

    JLabel passwdLabel = new JLabel("Password: ");

    Font lFont = UIManager.getDefaults().getFont("Label.font");
    messageLabel.setFont(lFont);
    // The realm and warning labels use the default label font two points smaller, so a 13-point
    // default gives 11.
    realmLabel.setFont(lFont.deriveFont((float) (lFont.getSize() - 2)));
    warningLabel.setFont(realmLabel.getFont());
    
    nameTF_ = new JTextField("", 20);

    passwdTF_ = new JPasswordField("", 20);
    
    JButton cancelButton = new JButton("Cancel");
    JButton loginButton = new JButton("Load");
    QuickBox buttonBox;
    // On Mac the buttons are passed with Cancel before Load; on other platforms Load comes first.
    if (PlatformUtilities.isMacintosh())
      buttonBox = QuickBox.createRightBox(cancelButton, loginButton);
    else
      buttonBox = QuickBox.createRightBox(loginButton, cancelButton);
    
    GuiUtilities.padBorder(realmLabel, 0, 0, 6, 0);
    GuiUtilities.padBorder(warningLabel, 0, 0, 6, 0);
    
    
    JPanel contentPanel = new JPanel();
    FlexingGridLayout fgl = new FlexingGridLayout(2, 6, 0, 5);
    fgl.setColumnWeight(1, 9999.0f);
    contentPanel.setLayout(fgl);
    contentPanel.setBorder(PanGuiConstants.STD_BORDER);
    
    // The message, realm, warning and button rows span both columns, while the name and password
    // rows put a label in column 0 and its field in column 1.
    contentPanel.add(messageLabel, new FGConstraint(0, 0, 2, 1, 0.0, 0.5));
    contentPanel.add(realmLabel, new FGConstraint(0, 1, 2, 1, 0.0, 0.5));
    contentPanel.add(warningLabel, new FGConstraint(0, 2, 2, 1, 0.0, 0.5));
    contentPanel.add(nameLabel, new FGConstraint(0, 3, 0.0, 0.5));
    contentPanel.add(nameTF_, new FGConstraint(1, 3, 0.0, 0.5));
    contentPanel.add(passwdLabel, new FGConstraint(0, 4, 0.0, 0.5));
    contentPanel.add(passwdTF_, new FGConstraint(1, 4, 0.0, 0.5));
    contentPanel.add(buttonBox, new FGConstraint(0, 5, 2, 1, 1.0, 0.5));
    
    getContentPane().add(contentPanel);
    
    // Pressing Enter anywhere in the dialog fires Load.
    getRootPane().setDefaultButton(loginButton);
    loginButton.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        // getPassword gives a char array, which is turned into a String because the credentials
        // constructor takes one.
        credentials_ = new UsernamePasswordCredentials(nameTF_.getText(),
            new String(passwdTF_.getPassword()));
        success_ = true;
        // Hiding the modal dialog ends the caller's blocked setVisible(true) call.
        setVisible(false);
      }
    });
    
    cancelButton.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        // Null credentials tell the caller that the user cancelled.
        credentials_ = null;
        setVisible(false);
      }
    });

    pack() ;

    setSize(getPreferredSize());

    Rectangle rr = parent.getBounds() ;
    Dimension psize = getContentPane().getPreferredSize() ;
    // Centres the dialog over the parent. For example, a parent 800 wide at x 100 with content 300
    // wide gives an offset of 250, so the dialog is placed at x 350.
    int x = (rr.width - psize.width)/2 ;
    int y = (rr.height - psize.height)/2 ;
    setLocation(rr.x + x, rr.y + y) ;
  }
  
  @Override
  public void setVisible(boolean visible) {
    super.setVisible(visible);
    // Each time the dialog is shown, typing starts in the name field.
    if (visible)
      nameTF_.grabFocus();
  }
  
  public boolean isSuccessful() {
    return success_;
  }

  /** Returns the user name and password given with Load, or null after Cancel. */
  public UsernamePasswordCredentials getCredentials() {
    return credentials_;
  }
  
  
  /**
   * Reads the field directly, so the result reflects the current text whichever button was
   * pressed.
   */
  public String getUserid() {
    return nameTF_.getText();
  }
  
  public String getPasswd() {
    return new String(passwdTF_.getPassword());
  }

}
