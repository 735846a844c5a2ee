/*
 * Modal dialog that lets the user pick, by title, which open plot window should receive the
 * selected variable. The menu is filled once, from the plot frames that are open when the dialog
 * is built. Combine sets the success flag and hides the dialog, while Cancel only hides it. After
 * the blocking setVisible call returns, the caller reads isSuccessful and then getTarget.
 */
package gov.nasa.giss.panoply.action;

import gov.nasa.giss.panoply.plotui.PanPlotFrame;
import gov.nasa.giss.panoply.sources.PanSourcesFrame;
import gov.nasa.giss.panoply.ui.PanGuiUtilities;
import gov.nasa.giss.ui.GuiUtilities;
import gov.nasa.giss.ui.QuickBox;
import gov.nasa.giss.util.PlatformUtilities;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.schmunk.ui.FGConstraint;
import net.schmunk.ui.FlexingGridLayout;

/**
 * Dialog window for combining an additional variable into an
 * existing plot.
 */
public class PanCombinePlotDialog extends JDialog {

    private PanSourcesFrame parent_;
    private JComboBox plotMenu_;
    private boolean success_;

    public PanCombinePlotDialog(PanSourcesFrame parent) {
        super(parent, "Combine Plot", true);
        parent_ = parent;

        setResizable(false);

        JLabel label = new JLabel("In which existing plot should I combine the "
                                + "variable?");
        plotMenu_ =
            PanGuiUtilities.getComboBox(PanGuiUtilities.Size.NORMAL, null);
        for(PanPlotFrame frame : PanPlotFrame.getListOfFrames()) {
            plotMenu_.addItem(frame.getTitle());
        }
        // Sized again: getComboBox pinned the sizes of the empty menu.
        GuiUtilities.restrictSize(plotMenu_);

        JButton cancelButton  = new JButton("Cancel");
        JButton combineButton = new JButton("Combine");

        QuickBox buttonBox;
        if(PlatformUtilities.isMacintosh()) {
            buttonBox = QuickBox.createRightBox(cancelButton, combineButton);
        } else {
            buttonBox = QuickBox.createRightBox(combineButton, cancelButton);
        }

        JPanel contentPanel = new JPanel();
        FlexingGridLayout fgl = new FlexingGridLayout(2, 5, 0, 8);
        contentPanel.setLayout(fgl);
        contentPanel.setBorder(BorderFactory.createEmptyBorder(16, 16, 16, 16));

        // rows 1 and 2
        contentPanel.add(label, new FGConstraint(0, 1, 0.0, 0.5));
        // This comparison uses the menu's width before the 400-pixel cap below, and gives the menu
        // 0.5 instead of 0.0 as its third constraint value when the label is the wider of the two.
        if(label.getPreferredSize().width > plotMenu_.getPreferredSize().width) {
            contentPanel.add(plotMenu_, new FGConstraint(0, 2, 0.5, 0.5));
        } else {
            contentPanel.add(plotMenu_, new FGConstraint(0, 2, 0.0, 0.5));
        }

        // row 4
        contentPanel.add(buttonBox, new FGConstraint(0, 4, 1.0, 0.5));

        getContentPane().add(contentPanel);


        Dimension d = plotMenu_.getPreferredSize();
        // Only the maximum width is capped: a menu that prefers 520 pixels gets a 400-pixel
        // maximum, while one that prefers 300 is left alone.
        if(d.width > 400) {
            d.width = 400;
            plotMenu_.setMaximumSize(d);
        }

        combineButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Set before hiding, so the caller already sees true when the modal setVisible
                // call returns.
                success_ = true;
                setVisible(false);
            }
        });
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) { setVisible(false); }
        });


        pack();

        // center dialog on parent
        Rectangle rr = parent_.getBounds();
        // Centers the dialog using the content pane's preferred size: for a parent at (100, 50)
        // sized 800 by 600 and content of 300 by 120, x = 250 and y = 240, which places the dialog
        // at (350, 290).
        Dimension psize = getContentPane().getPreferredSize();
        int x = (rr.width - psize.width) / 2;
        int y = (rr.height - psize.height) / 2;
        setLocation(rr.x + x, rr.y + y);

        // Pressing Enter activates Combine.
        getRootPane().setDefaultButton(combineButton);
        combineButton.requestFocus();
    }

    public boolean isSuccessful() { return success_; }

    /**
     * Returns null when no plot frames were open, because the menu then has nothing selected.
     */
    public String getTarget() { return (String)plotMenu_.getSelectedItem(); }

}

// eof
