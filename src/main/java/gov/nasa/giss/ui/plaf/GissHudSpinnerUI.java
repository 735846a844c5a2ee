/*
 * Spinner UI that gives the default editor's text field a HUD look and uses GissHudSpinnerButton
 * for both arrows. createEditor builds a pair of buttons only to measure their stacked height,
 * then pads the editor vertically so it is at least that tall. The create methods attach
 * BasicSpinnerUI's increment and decrement listeners to each button they build.
 */
package gov.nasa.giss.ui.plaf;

import com.explodingpixels.macwidgets.plaf.HudTextFieldUI;

import gov.nasa.giss.ui.HudUtilities;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JSpinner;
import javax.swing.SwingConstants;
import javax.swing.plaf.basic.BasicSpinnerUI;

public class GissHudSpinnerUI extends BasicSpinnerUI {

   private Component nextButton_;
   private Component prevButton_;

   @Override
   protected void installDefaults() {
      super.installDefaults();
      HudUtilities.initComponent(spinner);
   }

   @Override
   protected void uninstallDefaults() {
      super.uninstallDefaults();
   }

   @Override
   protected JComponent createEditor() {
      JComponent editor = super.createEditor();
      // Only the default editors are handled; any other editor reaches the exception below.
      if (editor instanceof JSpinner.DefaultEditor) {
         ((JSpinner.DefaultEditor)editor).getTextField().setUI(new HudTextFieldUI());
         editor.setOpaque(false);

		Component prevButton = createPreviousButton();
		Component nextButton = createNextButton();

		// Pad the editor vertically so it is at least as tall as the stacked buttons.
		int buttonsHeight = prevButton.getPreferredSize().height + nextButton.getPreferredSize().height;
		// The +1 makes equal heights still pad by 1 pixel on each side; buttons of 12 + 11 = 23
		// over a 20-pixel editor give a difference of 4, so 3 pixels are added above and below.
		int heightDiff = buttonsHeight - editor.getPreferredSize().height + 1;

		if (heightDiff > 0) {
			editor.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(heightDiff / 2 + 1, 0, heightDiff / 2 + 1, 0), editor.getBorder()));
		}

		return editor;
      }
      throw new RuntimeException("Unexpected createEditor response.");
   }

   @Override
   protected Component createPreviousButton() {
      if (this.prevButton_ != null) {
         return this.prevButton_;
      }
      // Pointing SOUTH makes this the lower, decrementing half of the pair.
      Component prevButton = new GissHudSpinnerButton(spinner, SwingConstants.SOUTH);
      installPreviousButtonListeners(prevButton);
      return prevButton;
   }

   @Override
   protected Component createNextButton() {
      if (this.nextButton_ != null) {
         return this.nextButton_;
      }
      Component nextButton = new GissHudSpinnerButton(spinner, SwingConstants.NORTH);
      installNextButtonListeners(nextButton);
      return nextButton;
   }

}
