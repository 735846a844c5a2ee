/*
 * Transparent overlay for a plot frame that paints one of two things, chosen by the content type.
 * It draws either a dashed, translucent rectangle while the user drags, or a small data box with a
 * cross-hair marker and lines of text. Callers set the content type together with the matching
 * rectangle, or the point and text, and then request a repaint. paintComponent reads only those
 * fields and paints nothing for NONE.
 */
package gov.nasa.giss.panoply.plotui;

import gov.nasa.giss.graphics.GraphicUtilities;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.StringTokenizer;

import javax.swing.JComponent;
import javax.swing.JFrame;

/**
 * A glass component for a plot frame.
 * It currently does *not* support user interaction.
 */
public class PanPlotGlass extends JComponent {

	public enum ContentType { NONE, TEXT_BOX, DRAG_FRAME };

	private static final Color      DRAG_FRAME_COLOR = Color.WHITE;
	private static final Color      DRAG_BACK_COLOR  = Color.WHITE;
	private static final Color      DATA_FRAME_COLOR = Color.GRAY;
	private static final Color      DATA_TEXT_COLOR  = Color.BLACK;
	private static final Color      DATA_BACK_COLOR  = new Color(0xff, 0xff, 0xdd);
	private static final BasicStroke DATA_STROKE     = new BasicStroke(1);
	private static final BasicStroke DRAG_STROKE     = GraphicUtilities.buttMiterStroke(100, new float[] {3,2,3,2});
	private static final AlphaComposite DRAG_ALPHA   = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.25f);

	private static final int        BOX_X_MARGIN     = 5;
	private static final int        BOX_Y_MARGIN     = 3;

	private ContentType contentType_;
	private Rectangle   rectangle_;
	private Point       point_;
	private String      text_;

	public PanPlotGlass() {
		super();

		contentType_ = ContentType.NONE;
		setOpaque(false);
		setFont(new Font("SansSerif", Font.PLAIN, 10));
	}

	public void setContentType(ContentType ct) {
		contentType_ = ct;
	}

	public void setPoint(Point point) { point_ = point; }
	public void setRectangle(Rectangle rectangle) { rectangle_ = rectangle; }
	public void setText(String text) { text_ = text; }

	@Override
	public void paintComponent(Graphics g) {
		if (contentType_ == ContentType.NONE)
			return;

		if (contentType_ == ContentType.TEXT_BOX)
			paintText(g);

		else if (contentType_ == ContentType.DRAG_FRAME)
			paintDrag(g);
	}

	// dragging frame
	private void paintDrag(Graphics g) {
		// A zero-width or zero-height drag, such as a click without movement, paints nothing.
		if (rectangle_.width == 0 || rectangle_.height == 0)
			return;

		Graphics2D g2d = GraphicUtilities.createAntialiasedGfx(g);
		g2d.setPaintMode();

		// draw
		g2d.setColor(DRAG_FRAME_COLOR);
		g2d.setStroke(DRAG_STROKE);
		GraphicUtilities.drawRect(g2d, rectangle_.x, rectangle_.y, rectangle_.width, rectangle_.height);

		// fill
		g2d.setComposite(DRAG_ALPHA);
		g2d.setColor(DRAG_BACK_COLOR);
		GraphicUtilities.fillRect(g2d, rectangle_.x, rectangle_.y, rectangle_.width, rectangle_.height);

		g2d.dispose();
	}

	// data text box
	private void paintText(Graphics g) {
		// A missing point or empty text leaves the overlay blank rather than drawing a bare
		// marker.
		if (point_ == null || text_ == null || text_.isEmpty())
			return;

		Graphics2D g2d = GraphicUtilities.createAntialiasedGfx(g);

		// pointer/target location
		int x = point_.x;
		int y = point_.y;

		// draw the point target
		g2d.setColor(DATA_TEXT_COLOR);
		g2d.setStroke(DATA_STROKE);
		g2d.drawLine(x-3, y, x+3, y);
		g2d.drawLine(x, y-3, x, y+3);

		// prepare for box
		g2d.setFont(getFont());
		FontMetrics fm = g2d.getFontMetrics(getFont());
		int lineHeight = fm.getHeight();
		int lineAscent = fm.getAscent();

		// get the lines of text for the data box
		StringTokenizer t = new StringTokenizer(text_, "\n");
		int numLines = t.countTokens();
		String[] lines = new String[numLines];
		for (int i=0; i<numLines; i++)
			lines[i] = t.nextToken();

		// box size
		int twidth = 0;
		for (String line : lines)
			twidth = Math.max(twidth, fm.stringWidth(line));
		twidth += (2 * BOX_X_MARGIN);

		// shift x to left or right of point, depending on available space
		int awidth = ((JFrame) getTopLevelAncestor()).getWidth() - 40;
		if (x < awidth / 2) {
			x += 2;
			if (x + twidth > awidth - 20)
				x -= ((x + twidth) - (awidth - 20));
		} else {
			x -= (2 + twidth);
			if (x < 20)
				x += 20 - x;
		}
		// The box drops 5 pixels below the point so that its top edge does not cover the marker.
		y += 5;

		int theight = (numLines * lineHeight) + (2 * BOX_Y_MARGIN);

		// draw the data box
		g2d.setColor(DATA_BACK_COLOR);
		GraphicUtilities.fillRect(g2d, x, y, twidth, theight);
		g2d.setColor(DATA_FRAME_COLOR);
		g2d.setStroke(DATA_STROKE);
		GraphicUtilities.drawRect(g2d, x, y, twidth, theight);

		// draw the data text
		x += BOX_X_MARGIN;
		// drawString takes the baseline, so the first line sits one ascent below the inner top
		// margin and each following line one line height lower.
		y += BOX_Y_MARGIN + lineAscent;
		g2d.setColor(DATA_TEXT_COLOR);
		for (int i=0; i<numLines; i++, y += lineHeight)
			g2d.drawString(lines[i], x, y);

		g2d.dispose();
	}

}
