/*
 * Builds a centered notice telling the user that an animation is running and that ESC stops it.
 */
package gov.nasa.giss.panoply.plotui;

import gov.nasa.giss.ui.label.MultiLineLabel;
import gov.nasa.giss.ui.plaf.EmphasizedMultiLineLabelUI;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.schmunk.ui.FGConstraint;
import net.schmunk.ui.FlexingGridLayout;

/**
 * A placeholder panel that asks the user to hit escape
 * to terminate an animation early.
 */
public class PanAnimationNote extends JPanel {

	public PanAnimationNote() {
		// A 3x3 grid whose outer rows and columns take nearly all the extra space, so the note in
		// the middle cell keeps its preferred size and stays centered however the panel is
		// resized.
		FlexingGridLayout fgl = new FlexingGridLayout(3, 3, 0, 0);
		setLayout(fgl);
		fgl.setRowWeight(0, 9999f);
		fgl.setRowWeight(2, 9999f);
		fgl.setColumnWeight(0, 9999f);
		fgl.setColumnWeight(2, 9999f);

		MultiLineLabel note = new MultiLineLabel("Animation in progress.\nPress ESC to terminate early.", JLabel.CENTER);
		note.setUI(new EmphasizedMultiLineLabelUI());
		note.setOpaque(false);
		note.setBackground(new Color(0xED, 0xED, 0xED));
		note.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createEtchedBorder(),
				BorderFactory.createEmptyBorder(12, 12, 12, 12)
				));
		add(note, new FGConstraint(1, 1));
	}

}
