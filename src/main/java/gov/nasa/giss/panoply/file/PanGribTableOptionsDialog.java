/*
 * Shows a modal dialog that collects a center, subcenter and version for a GRIB-1 table. The
 * constructor builds three integer-only text fields, lays them out with their labels and the
 * buttons, and centres the dialog over the parent frame. Okay records success and hides the
 * dialog, while Cancel only hides it. A caller shows the dialog, which blocks because it is modal,
 * then checks isSuccessful() and reads the three values with getResponses().
 */
package gov.nasa.giss.panoply.file;

import gov.nasa.giss.panoply.ui.PanFrame;
import gov.nasa.giss.panoply.ui.PanGuiConstants;
import gov.nasa.giss.text.IntegerDocument;
import gov.nasa.giss.ui.QuickBox;
import gov.nasa.giss.ui.label.MultiLineLabel;
import gov.nasa.giss.util.PlatformUtilities;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.schmunk.ui.FGConstraint;
import net.schmunk.ui.FlexingGridLayout;

/**
Dialog in which the user specifies the center, subcenter and version values
to associate with a GRIB-1 table.
*/
public class PanGribTableOptionsDialog extends JDialog {
  /**
   * Parent frame, read only to centre the dialog once it has been packed.
   */
  private PanFrame pframe_;
  private JTextField centerTF_, subcenterTF_, versionTF_;
  /**
   * Starts false and is set only by the Okay listener; nothing resets it, so a dialog reused after
   * one Okay keeps reporting success.
   */
  private boolean success_;

  /** Creates a dialog for specifying GRIB table parameters. */
  public PanGribTableOptionsDialog(PanFrame pframe) {
    // Modal, so setVisible(true) blocks until Okay or Cancel hides the dialog, and the fields can
    // be read after that.
    super(pframe, "GRIB-1 Table Options", true);
    setResizable(false);
    pframe_ = pframe;

    MultiLineLabel messageLabel = new MultiLineLabel(
"Enter the center, subcenter and version for GRIB-1 datasets to which\n" +
"this table should be applied. Subcenter and version IDs may be set to\n" +
"the wildcard. Otherwise, all IDs should be between 1 and 255.");

    // Each field is backed by an IntegerDocument, which getResponses() casts back; another
    // document type would fail that cast. Subcenter and version start at -1, the wildcard.
    centerTF_ = new JTextField(new IntegerDocument(), "1", 6);
    subcenterTF_ = new JTextField(new IntegerDocument(), "-1", 6);
    versionTF_ = new JTextField(new IntegerDocument(), "-1", 6);
    centerTF_.setHorizontalAlignment(JTextField.RIGHT);
    subcenterTF_.setHorizontalAlignment(JTextField.RIGHT);
    versionTF_.setHorizontalAlignment(JTextField.RIGHT);
    subcenterTF_.setMinimumSize(subcenterTF_.getPreferredSize());

    JButton cancelButton = new JButton("Cancel");
    JButton okayButton = new JButton("Okay");

    // On Macintosh, Cancel sits left of Okay at the right edge; elsewhere Okay comes first.
    QuickBox buttonBox;
    if(PlatformUtilities.isMacintosh())
      buttonBox = QuickBox.createRightBox(cancelButton, okayButton);
    else
      buttonBox = QuickBox.createRightBox(okayButton, cancelButton);

    JPanel contentPanel = new JPanel();
    FlexingGridLayout fgl = new FlexingGridLayout(4, 7, 0, 1);
    fgl.setColumnWeight(3, 9999.0f);
    contentPanel.setLayout(fgl);
    contentPanel.setBorder(PanGuiConstants.STD_BORDER);
    contentPanel.add(messageLabel, new FGConstraint(0, 0, 4, 1, 1.0, 0.5));
    contentPanel.add(new JLabel("Center: "), new FGConstraint(0, 2, 0.0, 0.5));
    contentPanel.add(centerTF_, new FGConstraint(1, 2, 0.0, 0.5));
    contentPanel.add(new JLabel("Subcenter: "), new FGConstraint(0, 3, 0.0, 0.5));
    contentPanel.add(subcenterTF_, new FGConstraint(1, 3, 0.0, 0.5));
    contentPanel.add(new JLabel(" (-1 = wildcard)"), new FGConstraint(2, 3, 0.0, 0.5));
    contentPanel.add(new JLabel("Version: "), new FGConstraint(0, 4, 0.0, 0.5));
    contentPanel.add(versionTF_, new FGConstraint(1, 4, 0.0, 0.5));
    contentPanel.add(new JLabel(" (-1 = wildcard)"), new FGConstraint(2, 4, 0.0, 0.5));
    contentPanel.add(buttonBox, new FGConstraint(0, 6, 4, 1, 1.0, 0.5));
    getContentPane().add(contentPanel);
    // Pressing Enter in any field triggers Okay.
    getRootPane().setDefaultButton(okayButton);

    okayButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // The flag is set before hiding, so the caller's blocked setVisible returns with success
        // already recorded.
        success_ = true;
        setVisible(false);
      }});
    cancelButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // Leaves success_ untouched, as closing the window does, so isSuccessful() stays false.
        setVisible(false);
      }});

    // The dialog is packed before its preferred size is read. It is centred using the content pane
    // size: a parent 800 wide at x=100 with content 400 wide gives x = 100 + (800-400)/2 = 300.
    pack();
    Rectangle rr = pframe_.getBounds();
    Dimension psize = getContentPane().getPreferredSize();
    int x = (rr.width - psize.width)/2;
    int y = (rr.height - psize.height)/2;
    setLocation(rr.x + x, rr.y + y);
  }

  /** Returns true if the dialog was closed with the Okay button. */
  public boolean isSuccessful() {
    return success_;
  }

  /**
  Returns an array of three integers representing the center, subcenter and
  version. A value of -1 for subcenter or version is a wildcard.
  */
  public int[] getResponses() {
    // Values come back as typed, in the order center, subcenter, version, with no check against
    // the 1 to 255 range.
    int c = ((IntegerDocument)centerTF_.getDocument()).getValue();
    int s = ((IntegerDocument)subcenterTF_.getDocument()).getValue();
    int v = ((IntegerDocument)versionTF_.getDocument()).getValue();

    return new int[] { c, s, v };
  }

}
