/*
 * Modal dialog that asks for the center, subcenter and version IDs for a GRIB-1 table. The caller
 * builds it, shows it, and once it hides reads isSuccessful and then getResponses. Okay sets the
 * success flag and hides the dialog; Cancel only hides it. Each text field is backed by an
 * IntegerDocument, and getResponses reads its integer value back from that document.
 */
package gov.nasa.giss.panoply.io;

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
import javax.swing.SwingConstants;

import net.schmunk.ui.FGConstraint;
import net.schmunk.ui.FlexingGridLayout;

/**
//**  Options dialog for specifying center, subcenter and version for user-defined GRIB-1 tables.
*/
public class PanGribTableOptionsDialog extends JDialog {
	
	private PanFrame pframe_;
	
	private JTextField centerTF_;
	private JTextField subcenterTF_;
	private JTextField versionTF_;
	
	/**
	 * Starts false and only the Okay listener sets it. Nothing resets it, so a dialog reused after
	 * one Okay reports true even if the user later cancels.
	 */
	private boolean success_;
	
	/**
	//**  CTOR.
	*/
	public PanGribTableOptionsDialog(PanFrame pframe) {

		// Modal, so a caller's setVisible(true) blocks until one of the buttons hides the dialog.
		super(pframe, "GRIB-1 Table Options", true);

		setResizable(false);

		pframe_ = pframe;

//** message panel

		String smessage = "Enter the center, subcenter and version for GRIB-1 datasets to which\n" +
			"this table should be applied. Subcenter and version IDs may be set to\n" +
			"the wildcard. Otherwise, all IDs should be between 1 and 255.";
		
		MultiLineLabel messageLabel = new MultiLineLabel(smessage);
		
//** integer panel

		centerTF_ = new JTextField(new IntegerDocument(), "1", 6);
		// Subcenter and version start at -1, the wildcard named in the labels; center starts at 1,
		// a real ID.
		subcenterTF_ = new JTextField(new IntegerDocument(), "-1", 6);
		versionTF_ = new JTextField(new IntegerDocument(), "-1" ,6);
		centerTF_.setHorizontalAlignment(SwingConstants.RIGHT);
		subcenterTF_.setHorizontalAlignment(SwingConstants.RIGHT);
		versionTF_.setHorizontalAlignment(SwingConstants.RIGHT);
		// A minimum equal to the preferred size keeps the layout from squeezing the subcenter
		// field narrower than its six-column width.
		subcenterTF_.setMinimumSize(subcenterTF_.getPreferredSize());
	
//** buttonbox
		
		JButton cancelButton = new JButton("Cancel");
		JButton okayButton = new JButton("Okay");
		
		QuickBox buttonBox;
		// On Macintosh, Cancel sits left of Okay; on other platforms Okay comes first.
		if(PlatformUtilities.isMacintosh())
			buttonBox = QuickBox.createRightBox(cancelButton, okayButton);
		else
			buttonBox = QuickBox.createRightBox(okayButton, cancelButton);

//** content panel

		JPanel contentPanel = new JPanel();
		FlexingGridLayout fgl = new FlexingGridLayout(4, 7, 0,2);
		fgl.setColumnWeight(3, 9999f);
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
		
		// Pressing Enter fires Okay, which accepts the current values.
		getRootPane().setDefaultButton(okayButton);

//** listeners

		okayButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				success_ = true;
				// Hiding the dialog ends the modal wait, so the caller resumes with the flag
				// already set.
				setVisible(false);
			}
		});

		cancelButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				setVisible(false);
			}
		});

//** position on screen

		pack();
		
		Rectangle rr = pframe_.getBounds();
		Dimension psize = getContentPane().getPreferredSize();
		// Centers the content over the parent frame, e.g. frame x=100, width 800, content width
		// 400 gives offset 200 and a left edge at 300.
		int x = (rr.width - psize.width) / 2;
		int y = (rr.height - psize.height) / 2;
		setLocation(rr.x + x, rr.y + y);
	}
	
	/**
	//**  Returns true if user clicked OK.
	*/
	public boolean isSuccessful() {
		return success_;
	}
	
	/**
	//**  Returns responses as an int[], listed as center, subcenter, version.
	*/
	public int[] getResponses() {
		// The casts work because the constructor gave each field an IntegerDocument. Values are
		// read even after Cancel, so callers must check isSuccessful first.
		int c = ((IntegerDocument) centerTF_.getDocument()).getValue();
		int s = ((IntegerDocument) subcenterTF_.getDocument()).getValue();
		int v = ((IntegerDocument) versionTF_.getDocument()).getValue();
		return new int[] {c,s,v};
	}
}
