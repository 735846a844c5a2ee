/*
 * Toolbar button look: the icon sits above centred text with no gap, no border, no background and
 * no focus, in an 11-point font. The icon is drawn half transparent when disabled, darkened while
 * armed, and 65% opaque when its window is not focused. The text gets a white emphasis copy one
 * pixel lower, then the label in black or dark grey depending on focus and enabled state.
 */
package gov.nasa.giss.ui.plaf;

import gov.nasa.giss.graphics.GraphicUtilities;
import gov.nasa.giss.img.ImageUtilities;
import gov.nasa.giss.ui.GuiUtilities;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ButtonModel;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicButtonUI;
import javax.swing.plaf.basic.BasicGraphicsUtils;

public class GissToolbarButtonUI extends BasicButtonUI {

  private static final Color FOCUSED_TEXT_COLOR = Color.BLACK;
  private static final Color UNFOCUSED_TEXT_COLOR = new Color(0x3A, 0x3A, 0x3A);
  private static final Color TEXT_EMPHASIS_COLOR = new Color(0xFF, 0xFF, 0xFF, 0x6E);

  @Override
  protected void installDefaults(AbstractButton b) {
    super.installDefaults(b);

    b.setHorizontalTextPosition(SwingConstants.CENTER);
		b.setVerticalTextPosition(SwingConstants.BOTTOM);
		b.setIconTextGap(0);

		b.setBorder(BorderFactory.createEmptyBorder());

		b.setOpaque(false);
		b.setFocusable(false);

		// The font is derived from the look and feel's Button.font at 11 points.
		b.setFont(UIManager.getFont("Button.font").deriveFont(11f));
  }

  @Override
  protected void uninstallDefaults(AbstractButton b) {
    super.uninstallDefaults(b);
  }

  /**
   * Each call returns a new instance; the class holds no per-button state.
   */
  public static ComponentUI createUI(JComponent c) {
    return new GissToolbarButtonUI();
  }

	@Override
	protected void paintIcon(Graphics g, JComponent c, Rectangle iconRect) {
		AbstractButton button = (AbstractButton) c;
		ButtonModel model = button.getModel();
		Icon icon = button.getIcon();

		BufferedImage image = ImageUtilities.toBufferedImage(icon);

		Graphics2D g2d = GraphicUtilities.createAntialiasedGfx(g);

		// The first matching state wins: disabled over armed, and armed over an unfocused window;
		// an enabled, unarmed button in a focused window is drawn unchanged.
		if (!model.isEnabled()) {
			// Paint 50% opaque.
			g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5f));
		} else if (model.isArmed()) {
			// Paint with a dark tint.
			Graphics2D imageGraphics = (Graphics2D) image.getGraphics();
			// SrcAtop limits the 50% black tint to pixels the icon already covers, so its
			// transparent areas stay clear.
			imageGraphics.setComposite(AlphaComposite.SrcAtop);
			imageGraphics.setColor(new Color(0, 0, 0, 128));
			imageGraphics.fillRect(0, 0, iconRect.width, iconRect.height);
			imageGraphics.dispose();
		} else if (!GuiUtilities.isParentWindowFocused(c)) {
			// Paint 65% opaque.
			g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.65f));
		}
		g2d.drawImage(image, iconRect.x, iconRect.y, null);

		g2d.dispose();

    }

	@Override
	protected void paintText(Graphics g, JComponent c, Rectangle textRect, String text) {
		Graphics2D g2d = GraphicUtilities.createAntialiasedGfx(g);

		AbstractButton button = (AbstractButton) c;
		ButtonModel model = button.getModel();
		FontMetrics fontMetrics = c.getFontMetrics(c.getFont());

		boolean focused = GuiUtilities.isParentWindowFocused(c);

		// Paint the light emphasis text.
		if (focused && !model.isArmed()) {
			g2d.setColor(TEXT_EMPHASIS_COLOR);

			BasicGraphicsUtils.drawStringUnderlineCharAt(g2d, text, -1, textRect.x,
			        textRect.y + 1 + fontMetrics.getAscent());
		}
		// Paint the button label.
		if (focused && model.isEnabled()) {
			g2d.setColor(FOCUSED_TEXT_COLOR);
		} else {
			g2d.setColor(UNFOCUSED_TEXT_COLOR);
		}
		BasicGraphicsUtils.drawStringUnderlineCharAt(g2d, text, -1, textRect.x, textRect.y + fontMetrics.getAscent());

		g2d.dispose();
	}
}
