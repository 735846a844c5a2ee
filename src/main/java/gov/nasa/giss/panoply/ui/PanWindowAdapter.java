/*
 * Forwards window events to one PanFrame. Activation refreshes and repaints the frame and then its
 * menu bar; gaining focus repaints it; closing calls the frame's close. An about frame hides
 * itself when deactivated or losing focus, while other frames just repaint.
 */
package gov.nasa.giss.panoply.ui;

import gov.nasa.giss.panoply.about.PanAboutFrame;
import gov.nasa.giss.panoply.menu.PanMenuBar;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Basic event listener for WindowEvents.
 * 
 * 
 */
public class PanWindowAdapter extends WindowAdapter {

    private PanFrame parent_;

    /**
     * Constructor.
     * 
     * @param parent
     *            Parent frame
     */
    public PanWindowAdapter(final PanFrame parent) {
        super();
        parent_ = parent;
    }

    @Override
    public void windowActivated(final WindowEvent e) {
        parent_.refresh();
        parent_.repaint();
        final PanMenuBar mbar = parent_.getPanMenuBar();
        // A frame without a menu bar has been refreshed and repainted already and only skips the
        // menu refresh.
        if (mbar == null) {
            return;
        }
        mbar.refresh();
    }

    @Override
    public void windowGainedFocus(final WindowEvent e) {
        parent_.repaint();
    }

    @Override
    public void windowDeactivated(final WindowEvent e) {
        if (parent_ instanceof PanAboutFrame) {
            parent_.setVisible(false);
        } else {
            parent_.repaint();
        }
    }

    @Override
    public void windowLostFocus(final WindowEvent e) {
        if (parent_ instanceof PanAboutFrame) {
            parent_.setVisible(false);
        } else {
            parent_.repaint();
        }
    }

    @Override
    public void windowClosing(final WindowEvent e) {
        parent_.close();
    }

}
