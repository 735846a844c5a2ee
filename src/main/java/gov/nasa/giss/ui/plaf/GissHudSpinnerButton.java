/*
 * Paints one half of a spinner's stacked arrow pair as a HUD button: a SOUTH button is the
 * decrement half with no top inset, and any other direction is the upper half with no bottom
 * inset. paint draws a rounded background twice the button height and shifts it so only this
 * button's half falls inside its bounds. The SOUTH half also gets a divider line, and each half
 * gets a 4-pixel triangle. The size is fixed at 10 by 10 plus insets, and the divider colour is a
 * static value shared by all instances.
 */
package gov.nasa.giss.ui.plaf;

import com.explodingpixels.macwidgets.plaf.HudPaintingUtils;

import gov.nasa.giss.graphics.GraphicUtilities;
import gov.nasa.giss.ui.GuiUtilities;
import gov.nasa.giss.ui.HudUtilities;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.geom.GeneralPath;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JSpinner;
import javax.swing.SwingConstants;

@SuppressWarnings("serial")
public class GissHudSpinnerButton extends JButton {

	private static final int TB_MARGIN = 1;
	private static final int LR_MARGIN = 3;

	private static final int BUTTON_WIDTH = 10;
	private static final int BUTTON_HEIGHT = 10;
	private static final int ARROW_WIDTH = 4;
	private static final int ARROW_HEIGHT = 4;

	private JSpinner spinner_;
	private int direction_;
	/**
	 * Created on the first construction from the HUD border colour with alpha 104 of 255, then
	 * reused by every later button.
	 */
	private static Color dividerColor_;

   public GissHudSpinnerButton(JSpinner spinner, int direction) {
      setOpaque(false);
      setRequestFocusEnabled(false);
      spinner_ = spinner;
      direction_ = direction;

      HudUtilities.initComponent(this);

      // A SOUTH button gets insets 0,3,2,3 and a preferred size of 16 by 12; a NORTH button gets
      // 1,3,0,3 and 16 by 11.
      int topMargin = direction_ == SwingConstants.SOUTH ? 0 : TB_MARGIN;
      int bottomMargin = direction_ == SwingConstants.SOUTH ? TB_MARGIN * 2 : 0;

      setBorder(BorderFactory.createEmptyBorder(topMargin, LR_MARGIN, bottomMargin, LR_MARGIN));

      if (dividerColor_ == null) {
	      int r = HudPaintingUtils.BORDER_COLOR.getRed();
	      int g = HudPaintingUtils.BORDER_COLOR.getGreen();
	      int b = HudPaintingUtils.BORDER_COLOR.getBlue();

	      dividerColor_ = new Color(r, g, b, 104);
      }
	}

	@Override
	public void paint(Graphics g) {
		Graphics2D g2d = GraphicUtilities.createAntialiasedGfx(g);
		GuiUtilities.updateGraphicsIfDisabled(g2d, spinner_);
		int width = BUTTON_WIDTH;
		int height = BUTTON_HEIGHT;

		Insets insets = getInsets();
		if (direction_ == SwingConstants.SOUTH) {
			// The SOUTH shift pushes the upper half of the 20-pixel background above the
			// component, and the NORTH shift to height minus 10 pushes its lower half below it, so
			// together they read as one split control.
			g2d.translate(insets.left, -BUTTON_HEIGHT);
		} else {
			g2d.translate(insets.left, getHeight() - BUTTON_HEIGHT);
		}

		HudPaintingUtils.paintHudControlBackground(g2d, this, BUTTON_WIDTH, 2 * BUTTON_HEIGHT,
	            HudPaintingUtils.Roundedness.COMBO_BUTTON);

		if (direction_ == SwingConstants.SOUTH) {
			// After moving back down 10 pixels, y = 0 is the component's top edge, where the
			// divider is drawn.
			g2d.translate(0, BUTTON_HEIGHT);
			g2d.setColor(dividerColor_);
			g2d.drawLine(0, 0, BUTTON_WIDTH - 1, 0);
		}

		g2d.setColor(HudUtilities.FONT_COLOR);
		GeneralPath path = new GeneralPath();
		path.moveTo(0, 0);
		if (direction_ == SwingConstants.SOUTH) {
			g2d.translate(LR_MARGIN, LR_MARGIN);
			path.lineTo(ARROW_WIDTH, 0);
			path.lineTo(ARROW_WIDTH / 2, ARROW_HEIGHT);
		} else {
			// For an 11-pixel-tall NORTH button, the origin ends at y = 1 + 3 + 4 + 1 = 9, so the
			// base is at 9 and the apex at 5; a SOUTH arrow runs from y = 3 down to 7.
			g2d.translate(LR_MARGIN, LR_MARGIN + ARROW_HEIGHT + 1);
			path.lineTo(ARROW_WIDTH, 0);
			path.lineTo(ARROW_WIDTH / 2, -ARROW_HEIGHT);
		}
		path.closePath();
		g2d.fill(path);
		g2d.dispose();
	}

	@Override
	public Dimension getPreferredSize() {
		Insets insets = getInsets();
		return new Dimension(BUTTON_WIDTH + insets.left + insets.right, BUTTON_HEIGHT + insets.top + insets.bottom);
	}

	@Override
	public Dimension getMinimumSize() {
		// Equal to the preferred size, so layouts cannot shrink the button below the painted 10 by
		// 10 area.
		return getPreferredSize();
	}

}
