package gov.nasa.giss.panoply.plot;

import gov.nasa.giss.graphics.GraphicUtilities;
import gov.nasa.giss.graphics.plot.PlotPieceMargins;
import gov.nasa.giss.text.TextUtilities;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
This component presents a notation within the plotting area.
*/
public class PanPlotNote extends PanPlotPiece {
  private static final Logger LOGGER = LoggerFactory.getLogger(PanPlotNote.class);

  /** Represents horizontal alignment of text within the note. */
  public enum HAlignment { LEFT, CENTER, RIGHT }

  /** Represents vertical alignment of text within the note. */
  public enum VAlignment { TOP, MIDDLE, BOTTOM }

  private String text_;
  private HAlignment hAlignment_ = HAlignment.CENTER;
  private VAlignment vAlignment_ = VAlignment.TOP;

  /** Creates a note with an empty string as its text. */
  public PanPlotNote(PanPlotMeta pmeta) {
    this(pmeta, "");
  }

  /** Creates a note with the specified text. */
  public PanPlotNote(PanPlotMeta pmeta, String text) {
    this(pmeta, text, HAlignment.CENTER, VAlignment.TOP);
  }

  /** Creates a note with the specified text and alignment. */
  public PanPlotNote(PanPlotMeta pmeta, String text, HAlignment hAlignment,
    VAlignment vAlignment) {
    super(pmeta);
    setText(text);
    setHorizontalAlignment(hAlignment);
    setVerticalAlignment(vAlignment);

    setOpaque(false);
    // If building a font from this name throws, SansSerif is used instead, still at 12 points.
    String fn = pmeta_.getString("font.master");
    try {
      setFont(new Font(fn, Font.PLAIN, 12));
    }
    catch(Exception exc) {
      setFont(new Font("SansSerif", Font.PLAIN, 12));
    }
    // "all" refreshes background and font. The font refresh keeps the 12-point size just set.
    localParameterChanged("all");
  }

  /** Returns the note's text. */
  public String getText() {
    return text_;
  }

  /** Sets the note's text. */
  public void setText(String text) {
    text_ = text;
  }

  /** Returns the horizontal alignment setting. */
  public HAlignment getHorizontalAlignment() {
    return hAlignment_;
  }

  /** Sets the horizontal alignment. */
  public void setHorizontalAlignment(HAlignment alignment) {
    hAlignment_ = alignment;
  }

  /** Returns the vertical alignment setting. */
  public VAlignment getVerticalAlignment() {
    return vAlignment_;
  }

  /** Sets the vertical alignment. */
  public void setVerticalAlignment(VAlignment alignment) {
    vAlignment_ = alignment;
  }

  /** Sets the note's font size. */
  public void setFontSize(float fontHeight) {
    // Changes only the size; family and style are kept.
    setFont(getFont().deriveFont(fontHeight));
  }

  /** Implementation of paintPiece(). */
  @Override
  protected synchronized void paintPiece(Graphics2D gx, boolean printing) {
    Graphics2D g2d = GraphicUtilities.createAntialiasedGfx(gx);
    PlotPieceMargins margins = getMargins();
    int width = getWidth();
    int height = getHeight();

    Font f = getFont();
    g2d.setFont(f);
    g2d.setColor(getForeground());
    FontMetrics fm = g2d.getFontMetrics(f);
    // Text is trimmed against the full component width, with margins not subtracted.
    String trimmed = TextUtilities.trimStringToFit(text_, fm, width);
    int textAscent = fm.getAscent();
    int textWidth = fm.stringWidth(trimmed);
    int textHeight = fm.getHeight();
    int x, y;

    // CENTER ignores the margins, while LEFT and RIGHT honor them. Width 200 and text 60 give x =
    // 70.
    if(hAlignment_ == HAlignment.CENTER) {
      x = (width - textWidth) / 2;
    } else if(hAlignment_ == HAlignment.RIGHT) {
      x = width - margins.right - textWidth;
    } else x = margins.left;

    // y is the baseline. MIDDLE centres the text's height, TOP puts the glyph tops on the top
    // margin, and BOTTOM puts the baseline on the bottom margin, so descenders fall inside it.
    if(vAlignment_ == VAlignment.MIDDLE) {
      y = (height - textHeight) / 2 + textAscent;
    } else if(vAlignment_ == VAlignment.BOTTOM) {
      y = height - margins.bottom;
    } else y = margins.top + textAscent;

    GraphicUtilities.drawString(g2d, trimmed, x, y);

    g2d.dispose();
  }

  /**
   * Lets the superclass handle the change first, then refreshes this note's own font and
   * background.
   */
  @Override
  protected void parameterChangedSelf(String pname) {
    super.parameterChangedSelf(pname);
    localParameterChanged(pname);
  }

  private void localParameterChanged(String pname) {
    // Null or "all" refreshes everything. Other names match by substring, so any name containing a
    // key triggers its refresh.
    boolean changeAll = (pname == null) || pname.equals("all");

    if(changeAll || pname.contains("color.background"))
      setBackground(pmeta_.getColor("color.background"));

    if(changeAll || pname.contains("font.master")) {
      String fn = pmeta_.getString("font.master");
      Font f = getFont();
      // Keeps the current size while switching family; the 8 passed to the constructor is replaced
      // by deriveFont. A 12-point note stays 12-point.
      float fHeight = f.getSize2D();
      try {
        setFont(new Font(fn, Font.PLAIN, 8).deriveFont(fHeight));
      }
      catch(Exception exc) {
        setFont(new Font("SansSerif", Font.PLAIN, 8).deriveFont(fHeight));
      }
    }

  }

}
