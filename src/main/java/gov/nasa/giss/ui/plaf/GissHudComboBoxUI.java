/*
 * Replaces the standard combo box look with one HUD-styled button that spans the whole control,
 * shows the selected item as its text and icon, and has up/down arrows painted over its right
 * margin. updateDisplayedItem copies the selection onto that button, and the action listeners
 * added in installListeners call it whenever the combo box fires an action event. A popup listener
 * and a custom button model keep the button drawn pressed while the list is open. getDisplaySize
 * measures the prototype value, the widest item or a default width, and the layout manager
 * stretches the button to the full width and centres it vertically.
 */
package gov.nasa.giss.ui.plaf;

import com.explodingpixels.macwidgets.plaf.HudButtonUI;
import com.explodingpixels.macwidgets.plaf.HudPaintingUtils;

import gov.nasa.giss.graphics.GraphicUtilities;
import gov.nasa.giss.ui.GuiUtilities;
import gov.nasa.giss.ui.HudUtilities;
import gov.nasa.giss.ui.color.ColorIcon;
import gov.nasa.giss.ui.color.ColorInfo;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.GeneralPath;

import javax.swing.BorderFactory;
import javax.swing.ButtonModel;
import javax.swing.DefaultButtonModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.ListCellRenderer;
import javax.swing.SwingConstants;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.plaf.basic.BasicComboBoxUI;
import javax.swing.plaf.basic.ComboPopup;

public class GissHudComboBoxUI extends BasicComboBoxUI {

	/**
	 * The right inset is wider so the arrows, centred in it by paintUpDownArrowsIcon, do not
	 * overlap the text; getDisplaySize adds both insets (7 + 19 = 26 pixels) to the item width.
	 */
	private static final int LEFT_MARGIN = 7;
	private static final int RIGHT_MARGIN = 19;

	/** Default width. */
	private static final int DEFAULT_WIDTH = 100;

	/**
	 * Both action listeners call updateDisplayedItem, so each action event refreshes the button
	 * twice; all three listeners are removed together in uninstallListeners.
	 */
	private ActionListener selectedItemChangedActionListener_;
	private ActionListener comboBoxListener_;
	private PopupMenuListener popupMenuListener_;

	/**
	 * The selection and popup listeners are built once per UI instance, while the combo listener
	 * is rebuilt on every installListeners call.
	 */
	public GissHudComboBoxUI() {
		this.selectedItemChangedActionListener_ = createSelectedItemChangedActionListener();
		this.popupMenuListener_ = createPopupMenuListener();
	}

	@Override
	protected JButton createArrowButton() {
      // This button is the whole visible control, not just an arrow; the single space gives it one
      // text line of height when nothing is shown.
      JButton button = new JButton(" ");
      button.setModel(createButtonModel());
      button.setUI(new HudButtonUI(HudPaintingUtils.Roundedness.COMBO_BUTTON));
      // When an arrow button already exists, its top and bottom insets are kept and only the
      // horizontal ones are reset; on first creation arrowButton is still null, so 1-pixel
      // vertical insets are used.
      if (arrowButton != null) {
         Insets insets = arrowButton.getInsets();
         button.setBorder(BorderFactory.createEmptyBorder(insets.top, LEFT_MARGIN,
             insets.bottom, RIGHT_MARGIN));
      } else {
         button.setBorder(BorderFactory.createEmptyBorder(1, LEFT_MARGIN, 1, RIGHT_MARGIN));
      }

      button.setHorizontalAlignment(SwingConstants.LEFT);

      return button;
	}

	@Override
	protected ComboPopup createPopup() {
		GissComboPopup popup = new GissComboPopup(comboBox);
		popup.setFont(HudUtilities.getFont().deriveFont(Font.PLAIN));

		return popup;
	}

   @Override
	protected void installDefaults() {
      super.installDefaults();
      HudUtilities.initComponent(comboBox);
   }

	@Override
	protected void installListeners() {
		super.installListeners();

		comboBoxListener_ = createComboBoxListener();
		comboBox.addActionListener(comboBoxListener_);
		comboBox.addActionListener(selectedItemChangedActionListener_);
		comboBox.addPopupMenuListener(popupMenuListener_);
	}

	@Override
	protected void uninstallListeners() {
		super.uninstallListeners();
		comboBox.removeActionListener(comboBoxListener_);
		comboBox.removeActionListener(selectedItemChangedActionListener_);
		comboBox.removePopupMenuListener(popupMenuListener_);
	}

	@Override
	protected void installComponents() {
		super.installComponents();
		updateDisplayedItem();
	}

	/**
	 * A Color shows only a swatch, a ColorInfo shows a swatch plus its name, and anything else
	 * shows its toString with no icon; a null selection blanks the button. Swatches are the font
	 * size minus 2, so a 13-point font gives an 11-pixel icon.
	 */
	protected void updateDisplayedItem() {
		Object item = comboBox.getSelectedItem();

		if (item == null) {
			arrowButton.setText(" ");
			arrowButton.setIcon(null);
		} else {
			if (item instanceof Color) {
				int iconSize = comboBox.getFont().getSize() -2;
				Color color = (Color)item;
				ColorIcon icon = new ColorIcon(color, iconSize);
				arrowButton.setText(" ");
				arrowButton.setIcon(icon);
			} else if (item instanceof ColorInfo) {
				ColorInfo colorInfo = (ColorInfo)item;
				int iconSize = comboBox.getFont().getSize() -2;
				Color color = colorInfo.getColor();
				ColorIcon icon = new ColorIcon(color, iconSize);
				arrowButton.setText(colorInfo.getName());
				arrowButton.setIcon(icon);
			} else {
				arrowButton.setText(item.toString());
				arrowButton.setIcon(null);
			}
		}
		// Places the text to the right of the swatch, vertically centred.
		arrowButton.setVerticalTextPosition(SwingConstants.CENTER);
		arrowButton.setHorizontalTextPosition(SwingConstants.RIGHT);
	}

	private ActionListener createSelectedItemChangedActionListener() {
		return new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				updateDisplayedItem();
			}
		};
	}

	private ActionListener createComboBoxListener() {
		return new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				updateDisplayedItem();
			}
		};
	}

	private PopupMenuListener createPopupMenuListener() {
		return new PopupMenuListener() {
			@Override
			public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
				// Drawn pressed for as long as the popup list is showing, and released when it
				// hides.
				arrowButton.getModel().setPressed(true);
			}

			@Override
			public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
				arrowButton.getModel().setPressed(false);
			}

			@Override
			public void popupMenuCanceled(PopupMenuEvent e) {}
		};
	}

	private ButtonModel createButtonModel() {
		return new DefaultButtonModel() {
			@Override
			public boolean isPressed() {
				// Reports pressed while the popup is visible even after the mouse is released, so
				// anything reading isPressed sees the open state.
				return super.isPressed() || isPopupVisible(comboBox);
			}
		};
	}

	@Override
	protected ListCellRenderer<Object> createRenderer() {
		// Takes the renderer of a fresh plain JComboBox, so popup list cells use the default
		// renderer rather than the swatches drawn on the button.
		return new JComboBox().getRenderer();
	}

   @Override
   public Dimension getMinimumSize(JComponent c) {
	   // The minimum width is the measured display width including insets, and the height is the
	   // button's preferred height.
	   int width = getDisplaySize().width;
      int height = arrowButton.getPreferredSize().height;
      return new Dimension(width, height);
	}

	@Override
	protected Dimension getDefaultSize() {

		// Default size is the height of a push button and width 100.
		JButton button = new JButton("Button");
		// The HUD button UI is set before measuring so the height matches a HUD push button, not
		// the platform one.
		button.setUI(new HudButtonUI());
		return new Dimension(DEFAULT_WIDTH, button.getPreferredSize().height);
	}

	@Override
	public void paint(Graphics g, JComponent c) {
		// The disabled adjustment is applied before super paints, and the arrows are painted
		// afterwards so they sit on top of the button.
		GuiUtilities.updateGraphicsIfDisabled((Graphics2D)g, c);
		super.paint(g, c);

		Graphics2D g2d = GraphicUtilities.createAntialiasedGfx(g);
		paintUpDownArrowsIcon(g2d);
		g2d.dispose();
	}

	/**
	 * Left empty: the selected value is shown only by the button's text and icon.
	 */
	@Override
	public void paintCurrentValue(Graphics g, Rectangle bounds, boolean hasFocus) {
	}

	@Override
	protected Dimension getDisplaySize() {

		int maxWidth;

		// Deal with prototype display value.
		if (comboBox.getPrototypeDisplayValue() != null) {
			// A prototype value takes priority over the items, and items take priority over the
			// 100-pixel default.
			maxWidth = getDisplayWidth(comboBox.getPrototypeDisplayValue());
		} else {
			if (comboBox.getItemCount() > 0) {
				maxWidth = getMaxComboBoxModelDisplayWidth();
			} else {

				// There are no prototype values and no items, so use the
				// default width.
				maxWidth = getDefaultSize().width;
			}
		}

		Insets arrowButtonInsets = arrowButton.getInsets();
		// The button's insets are the empty border from createArrowButton, so a widest item of 58
		// pixels gives 58 + 7 + 19 = 84.
		maxWidth += arrowButtonInsets.left + arrowButtonInsets.right;

		return new Dimension(maxWidth, arrowButton.getPreferredSize().height);
	}

	private int getMaxComboBoxModelDisplayWidth() {
		int maxWidth = 0;

		int modelSize = comboBox.getModel().getSize();
		for (int i = 0; i < modelSize; i++) {
			int itemWidth = getDisplayWidth(comboBox.getModel().getElementAt(i));
			maxWidth = Math.max(maxWidth, itemWidth);
		}

		return maxWidth;
	}

	private int getDisplayWidth(Object object) {
		// With assertions disabled, a null object reaches toString below and throws
		// NullPointerException.
		assert object != null : "The given object cannot be null";

		// A bare Color needs only a swatch: font size plus 8, so 21 pixels at 13 points.
		if (object instanceof Color) {
			return comboBox.getFont().getSize() + 8;
		}
		// Space reserved for the color swatch, if any.
		int px = 0;
		String text;
		if (object instanceof ColorInfo) {
			px = comboBox.getFont().getSize() + 8;
			ColorInfo colorInfo = (ColorInfo)object;
			text = colorInfo.getName();
		} else {
			text = object.toString();
		}
		FontMetrics fontMetrics = comboBox.getFontMetrics(comboBox.getFont());
		// For a ColorInfo at 13 points with a 40-pixel name: 21 + 8 + 40 = 69.
		return px + 8 + fontMetrics.stringWidth(text);
	}

	@Override
	protected LayoutManager createLayoutManager() {
		// Only arrowButton is positioned; registering or removing components through this layout
		// manager throws.
		return new LayoutManager() {

			@Override
			public void addLayoutComponent(String name, Component comp) {
				throw new UnsupportedOperationException(
						"Operation is not supported.");
			}

			@Override
			public void removeLayoutComponent(Component comp) {
				throw new UnsupportedOperationException(
						"Operation is not supported.");
			}

			@Override
			public Dimension preferredLayoutSize(Container parent) {
				return new Dimension(parent.getPreferredSize().width,
						arrowButton.getPreferredSize().height);
			}

			@Override
			public Dimension minimumLayoutSize(Container parent) {
				return parent.getMinimumSize();
			}

			@Override
			public void layoutContainer(Container parent) {
				int buttonHeight = arrowButton.getPreferredSize().height;
				// Centres the button vertically: a 30-pixel-tall combo box with a 22-pixel button
				// gives y = 15 - 11 = 4.
				int y = (parent.getHeight() / 2) - (buttonHeight / 2);
				arrowButton.setBounds(0, y, parent.getWidth(), buttonHeight);
			}
		};
	}

	/**
	 * A 24-pixel-tall combo box gives 11, one pixel above the true centre of 12.
	 */
	private int calculateArrowButtonVisualVerticalCenter() {
		// Offset slightly so the up/down arrows appear visually centered.
		return (comboBox.getHeight() - 2) / 2;
	}

	private void paintUpDownArrowsIcon(Graphics2D graphics) {
		Insets arrowButtonInsets = arrowButton.getInsets();
		int arrowButtonHeight = arrowButton.getHeight();

		// Calculate the position of the centered arrows icon.
		int centerX = arrowButton.getWidth() - arrowButtonInsets.right / 2;
		int centerY = calculateArrowButtonVisualVerticalCenter();

		// The int cast truncates: a 22-pixel button gives a spacing of 2 and a side length of 4.
		int verticalDistanceBetweenArrows = (int) (arrowButtonHeight * 0.125);

		int arrowSideLength = verticalDistanceBetweenArrows * 2;

		int upArrowX = centerX - arrowSideLength / 2;
		int upArrowY = centerY - (verticalDistanceBetweenArrows / 2);

		graphics.setColor(HudUtilities.FONT_COLOR);
		graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
		        RenderingHints.VALUE_ANTIALIAS_ON);

		// The translations add up: with centreY 11 and spacing 2, the up arrow's base is at y = 10
		// and its tip at 6, and the down arrow's base is at 12 and its tip at 16; the caller
		// disposes this graphics afterwards.
		graphics.translate(upArrowX, upArrowY);
		graphics.fill(createUpArrow(arrowSideLength));

		graphics.translate(0, verticalDistanceBetweenArrows);
		graphics.fill(createDownArrow(arrowSideLength));
	}

	/**
	 * Triangle with its base on y = 0 from 0 to the side length and its apex one side length above
	 * the base's midpoint.
	 */
	private static GeneralPath createUpArrow(int arrowSideLength) {
		GeneralPath path = new GeneralPath();
		path.moveTo(0, 0);
		path.lineTo(arrowSideLength, 0);
		path.lineTo(arrowSideLength / 2, -arrowSideLength);
		path.closePath();

		return path;
	}

	private static GeneralPath createDownArrow(int arrowSideLength) {
		GeneralPath path = new GeneralPath();
		path.moveTo(0, 0);
		path.lineTo(arrowSideLength, 0);
		path.lineTo(arrowSideLength / 2, arrowSideLength);
		path.closePath();

		return path;
	}
}
