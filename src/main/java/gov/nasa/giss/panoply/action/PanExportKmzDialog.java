/*
 * Modal dialog that asks whether an exported KMZ map should have a transparent fill and a visible
 * border. The two choices are kept in static fields, so each new dialog starts from the values
 * last confirmed with Okay while the program runs, beginning with transparent fill on and border
 * off. Okay copies the checkbox states into those fields and sets the success flag, while Cancel
 * only hides the dialog. The getters read the static fields, not the checkboxes.
 */
package gov.nasa.giss.panoply.action;

import gov.nasa.giss.panoply.plotui.PanPlotFrame;
import gov.nasa.giss.panoply.ui.PanGuiConstants;
import gov.nasa.giss.panoply.ui.PanGuiUtilities;
import gov.nasa.giss.ui.QuickBox;
import gov.nasa.giss.util.PlatformUtilities;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.schmunk.ui.FGConstraint;
import net.schmunk.ui.FlexingGridLayout;

/**
 * Dialog for choosing KMZ export options.
 */
public class PanExportKmzDialog extends JDialog {

    /**
     * Shared by every instance of the dialog and written only by the Okay handler.
     */
    private static boolean transparentFill_ = true;
    private static boolean borderVisible_ = false;

    private PanPlotFrame pframe_;
    private JCheckBox transparentCB_, borderCB_;
    private boolean success_;

    public PanExportKmzDialog(PanPlotFrame parent) {
        super(parent, "KMZ Export Options", true);

        setResizable(false);

        pframe_ = parent;

        transparentCB_ = PanGuiUtilities.getCheckBox(PanGuiUtilities.Size.NORMAL,
                null, "Fill color should be transparent", transparentFill_);
        QuickBox transparencyBox = QuickBox.createLeftBox(transparentCB_,
                Box.createHorizontalStrut(48));

        borderCB_ = PanGuiUtilities.getCheckBox(PanGuiUtilities.Size.NORMAL,
                null, "Map border should be visible", borderVisible_);
        QuickBox borderBox = QuickBox.createLeftBox(borderCB_,
                Box.createHorizontalStrut(48));

        JButton cancelButton = new JButton("Cancel");
        JButton makeButton   = new JButton("Okay");

        QuickBox buttonBox;
        if(PlatformUtilities.isMacintosh())
            buttonBox = QuickBox.createRightBox(cancelButton, makeButton);
        else
            buttonBox = QuickBox.createRightBox(makeButton, cancelButton);

        // Minimum sizes are pinned to the preferred sizes so the layout cannot squeeze the option
        // rows or the buttons below the size they ask for.
        transparencyBox.setMinimumSize(transparencyBox.getPreferredSize());
        borderBox.setMinimumSize(borderBox.getPreferredSize());
        buttonBox.setMinimumSize(buttonBox.getPreferredSize());

        JPanel contentPanel = new JPanel();
        FlexingGridLayout fgl = new FlexingGridLayout(3, 4, 0, 1);
        fgl.setColumnWeight(2, 9999f);
        contentPanel.setLayout(fgl);
        contentPanel.setBorder(PanGuiConstants.STD_BORDER);

        contentPanel.add(transparencyBox, new FGConstraint(0, 0, 2, 1, 0.0, .5));
        contentPanel.add(borderBox, new FGConstraint(0, 1, 2, 1, 0.0, .5));
        // A one-space label keeps row 2 as a blank gap between the options and the buttons.
        contentPanel.add(new JLabel(" "), new FGConstraint(0, 2, 2, 1, 0.0, .5));
        contentPanel.add(buttonBox, new FGConstraint(1, 3, 1.0, 0.5));

        getContentPane().add(contentPanel);

        getRootPane().setDefaultButton(makeButton);

        makeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Saved before the success flag is set and before hiding, so the caller reads the
                // new values as soon as the modal setVisible call returns.
                transparentFill_ = transparentCB_.isSelected();
                borderVisible_ = borderCB_.isSelected();
                success_ = true;
                setVisible(false);
            }
        });
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) { setVisible(false); }
        });

        pack();

        // center dialog on parent plot frame
        Rectangle rr = pframe_.getBounds();
        // Centers the dialog by adding half the size difference to the frame origin; for example,
        // a 600-pixel-wide frame at x = 40 and 280-pixel-wide content give x = 40 + 160 = 200.
        Dimension psize = getContentPane().getPreferredSize();
        int x = (rr.width - psize.width) / 2;
        int y = (rr.height - psize.height) / 2;
        setLocation(rr.x + x, rr.y + y);
    }

    public boolean isSuccessful() { return success_; }
    
    /**
     * After a cancel this still returns the last confirmed value, not what the checkbox showed.
     */
    public boolean isTransparentFill() { return transparentFill_; }

    public boolean isBorderVisible() { return borderVisible_; }

}

// eof
